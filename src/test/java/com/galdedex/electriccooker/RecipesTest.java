/*
 * Drives the recipe screens under Robolectric against the CookerServer held in the inherited
 * server field. It covers the paged grid of RecipesActivity, its search box, and the
 * RecipesDetailActivity opened from a grid cell. It also covers downloading a recipe into
 * RecipesDao and RecipesStepDao, and sending ticked ingredients to the shopping list. Helpers
 * reach the server's private seed JSON and the grid's private refresh listener by reflection. That
 * lets a test add recipes before the list loads and fire pull-up or pull-down without touch
 * gestures. Language and server address are set before an activity is built, so its first load
 * already sees them.
 */
package com.galdedex.electriccooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdedex.electriccooker.activity.LoginActivity;
import com.galdedex.electriccooker.activity.RecipesActivity;
import com.galdedex.electriccooker.activity.RecipesDetailActivity;
import com.galdedex.electriccooker.dao.RecipesDao;
import com.galdedex.electriccooker.dao.RecipesStepDao;
import com.galdedex.electriccooker.utils.WzhSpUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.CookerServer;

public class RecipesTest extends AppTest {
    /**
     * Set by openList, or directly by searchAfterAFailedFirstLoad; grid is the GridView wrapped
     * inside the PullToRefreshGridView held in pull.
     */
    private RecipesActivity list;
    private PullToRefreshGridView pull;
    private GridView grid;

    /**
     * Builds and starts RecipesActivity through setup(), then waits for an adapter and at least
     * one laid-out child, so cell() reads real row views. An empty first result would never meet
     * this condition, which is why the failed-load test builds the activity itself.
     */
    private void openList() throws Exception {
        list = Robolectric.buildActivity(RecipesActivity.class).setup().get();
        pull = list.findViewById(R.id.gv_recipes);
        grid = pull.getRefreshableView();
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
    }

    /**
     * i is the index of a laid-out child view, not an adapter position, so only rows on screen can
     * be read this way.
     */
    private String cell(int i, int id) {
        return text(grid.getChildAt(i), id);
    }


    /**
     * Reads the private mOnRefreshListener2 field of PullToRefreshBase, the two-way listener the
     * activity registered, so tests can call its pull-up and pull-down callbacks directly. The
     * suppression covers the cast from Object to the generic listener type; if the field name
     * changes, getDeclaredField throws NoSuchFieldException.
     */
    @SuppressWarnings("unchecked")
    private PullToRefreshBase.OnRefreshListener2<GridView> pullListener() throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        return (PullToRefreshBase.OnRefreshListener2<GridView>) f.get(pull);
    }

    /**
     * Returns the "recipes" array that lives inside the server's private seed object, not a copy,
     * so edits change what later requests return; twelveRecipes and detailRules rely on this.
     */
    private JsonArray recipesOnServer() throws Exception {
        Field f = CookerServer.class.getDeclaredField("seed");
        f.setAccessible(true);
        return ((JsonObject) f.get(server)).getAsJsonArray("recipes");
    }

    /** Twelve recipes on the stand-in: a full first page of ten and a second page of two. */
    private void twelveRecipes() throws Exception {
        JsonArray rs = recipesOnServer();
        // Runs for i = 5 through 12, eight additions; with the four seeded recipes (searchByName
        // sees 4 after clearing) that makes twelve. The ids follow "R0" + i, so i = 10 gives
        // "R010".
        for (int i = 5; i <= 12; i++) {
            // deepCopy keeps the other fields of recipe index 3 while the three properties below
            // make each copy distinct; adding the same object eight times would alias one element.
            JsonObject r = rs.get(3).getAsJsonObject().deepCopy();
            r.addProperty("id", "R0" + i);
            r.addProperty("menuName", "菜" + i);
            r.addProperty("enMenuName", "Dish " + i);
            rs.add(r);
        }
    }

    /**
     * Page one shows ten cells with Mode.BOTH; pulling up appends the other two (10 + 2 = 12) and
     * the mode stays BOTH; pulling down reloads page one alone, back to 10. setRefreshing() comes
     * first each time so the test can check that the activity clears the refreshing state when the
     * load ends.
     */
    @Test
    public void browsePageByPage() throws Exception {
        twelveRecipes();
        openList();
        assertEquals(10, grid.getCount());
        assertEquals("白米饭", cell(0, R.id.tv_item_name));
        assertEquals("40" + list.getString(R.string.minute), cell(0, R.id.tv_item_time));
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());

        pull.setRefreshing();
        pullListener().onPullUpToRefresh(pull);
        waitFor(() -> grid.getCount() == 12);
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
        assertFalse(pull.isRefreshing());

        pull.setRefreshing();
        pullListener().onPullDownToRefresh(pull);
        waitFor(() -> grid.getCount() == 10 && !pull.isRefreshing());
    }

    @Test
    public void searchByName() throws Exception {
        openList();
        EditText box = list.findViewById(R.id.et_recipes);
        box.setText("porridge");
        list.findViewById(R.id.btn_recipes_search).performClick();
        waitFor(() -> grid.getCount() == 1 && grid.getChildCount() == 1);
        assertEquals("红枣小米粥", cell(0, R.id.tv_item_name));

        // No click follows: emptying the box by itself brings back all four seeded recipes.
        box.setText("");
        waitFor(() -> grid.getCount() == 4);
    }

    @Test
    public void searchAfterAFailedFirstLoad() throws Exception {
        // Port 1 on the loopback address makes the first list request fail, so a toast appears and
        // no page ever arrives.
        System.setProperty("electriccooker.server", "http://127.0.0.1:1");
        list = Robolectric.buildActivity(RecipesActivity.class).setup().get();
        grid = ((PullToRefreshGridView) list.findViewById(R.id.gv_recipes)).getRefreshableView();
        waitFor(() -> !toast().isEmpty());
        // Restored before the search, so only the first load fails; the search must still install
        // an adapter, and here it holds zero rows.
        System.setProperty("electriccooker.server", server.url());
        ((EditText) list.findViewById(R.id.et_recipes)).setText("nothing like it");
        list.findViewById(R.id.btn_recipes_search).performClick();
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(0, grid.getCount());
    }

    /**
     * Clicks the i-th cell, takes the Intent the list recorded on its shadow and builds
     * RecipesDetailActivity from it, since Robolectric does not launch started activities by
     * itself.
     */
    private RecipesDetailActivity openDetail(int i) throws Exception {
        openList();
        grid.performItemClick(grid.getChildAt(i), i, i);
        return Robolectric.buildActivity(RecipesDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /**
     * Switches the detail screen to its ingredient tab and waits until both ListViews lay out the
     * expected row counts; returns them as {main, more}.
     */
    private ListView[] ingredients(RecipesDetailActivity d, int mainRows, int moreRows) throws Exception {
        d.findViewById(R.id.btn_recipes_component).performClick();
        ListView main = d.findViewById(R.id.lv_recipes_component), more = d.findViewById(R.id.lv_recipes_material);
        waitFor(() -> main.getChildCount() == mainRows && more.getChildCount() == moreRows);
        return new ListView[]{main, more};
    }

    /**
     * row is a child index, so the row must be laid out.
     */
    private static void tick(ListView l, int row) {
        l.getChildAt(row).findViewById(R.id.cb_component_1).performClick();
    }

    /**
     * Gives "" instead of null before any toast, so waitFor conditions and equals checks never
     * meet null.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void recipeDetailWithStepsAndIngredients() throws Exception {
        RecipesDetailActivity d = openDetail(1);
        View v = d.getWindow().getDecorView();
        assertEquals("红枣小米粥", text(v, R.id.tv_recipes_name));
        assertEquals(d.getString(R.string.need) + "60" + d.getString(R.string.minute), text(v, R.id.tv_recipes_time));
        ViewGroup steps = d.findViewById(R.id.ll_step_content);
        // Recipe index 1 has three step rows; each holds a number TextView such as "3." followed
        // by the step text.
        assertEquals(3, steps.getChildCount());
        ViewGroup row = (ViewGroup) steps.getChildAt(2);
        assertEquals("3.", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("小火慢熬", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals(2, ((ViewGroup) d.findViewById(R.id.ll_step_ready)).getChildCount());
        ImageView image = d.findViewById(R.id.iv_recipes_detail);
        ImageView dImg = d.findViewById(R.id.iv_step_img);
        // Both images arrive asynchronously, so the test waits for bitmap drawables; the step
        // image is then sized to the display width.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && dImg.getDrawable() instanceof BitmapDrawable);
        waitFor(() -> dImg.getLayoutParams().width == d.getWindowManager().getDefaultDisplay().getWidth());

        // Opening the ingredient tab, with two rows in each list, also shows the shopping-list
        // button.
        ListView[] l = ingredients(d, 2, 2);
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_shoplist).getVisibility());
        assertEquals("小米", text(l[0].getChildAt(0), R.id.tv_component_name));
        assertEquals("100克", text(l[0].getChildAt(0), R.id.tv_component_num));
        assertEquals("红枣", text(l[1].getChildAt(0), R.id.tv_component_name));
    }

    @Test
    public void tickedIngredientsGoToTheShoppingList() throws Exception {
        logIn("Ann", "13800138000", "secret1");
        RecipesDetailActivity d = openDetail(1);
        ListView[] l = ingredients(d, 2, 2);
        tick(l[0], 1);
        // Pressing the tab button again clears the ticks, so row 1 of the first list starts the
        // real selection unchecked.
        d.findViewById(R.id.btn_recipes_component).performClick();
        CheckBox second = l[0].getChildAt(1).findViewById(R.id.cb_component_1);
        waitFor(() -> !second.isChecked());
        tick(l[0], 0);
        // cb_bccl_all ticks every row of the second list; idling the main looper lets the rows
        // redraw before a checkbox is read.
        d.findViewById(R.id.cb_bccl_all).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(((CheckBox) l[1].getChildAt(1).findViewById(R.id.cb_component_1)).isChecked());
        d.findViewById(R.id.btn_shoplist).performClick();
        // The add finishes the detail screen once the server has answered, and a success toast
        // follows.
        waitFor(d::isFinishing);
        assertEquals(d.getString(R.string.shop_list_add_sc), toast());
        // The stored "mac" preference is passed as the token for the direct server calls.
        String mac = WzhSpUtil.getSp().getString("mac", "");
        JsonArray lists = JsonParser.parseString(call("electriccookerMenu/showShopList", "token", mac)).getAsJsonArray();
        assertEquals(1, lists.size());
        String items = call("electriccookerUser/shopListDetial", "token", mac, "inventoryId",
                lists.get(0).getAsJsonObject().get("id").getAsString());
        // The selection was row 0 of the first list plus both rows of the second. The saved list
        // therefore holds M201, M203 and M204, but not M202, whose tick was cleared.
        assertTrue(items.contains("M201") && !items.contains("M202") && items.contains("M203") && items.contains("M204"));
    }

    @Test
    public void downloadStoresTheRecipeOnce() throws Exception {
        logIn("Ann", "13800138000", "secret1");
        RecipesDetailActivity d = openDetail(0);
        d.findViewById(R.id.tv_function).performClick();
        // Up to ten 500 ms steps of the main looper, 5 s in all, stopping as soon as the finish
        // toast shows.
        for (int i = 0; i < 10 && !toast().equals(d.getString(R.string.recipes_load_finish)); i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(d.getString(R.string.recipes_load_finish), toast());
        RecipesStepDao steps = new RecipesStepDao(d);
        // The step rows are awaited separately rather than assumed present once the toast shows;
        // R001 is the recipe behind grid cell 0.
        waitFor(() -> steps.findRecipesSteps("R001").size() == 3);
        assertTrue(new RecipesDao(d).findSame("R001"));
        assertEquals("100", steps.findRecipesSteps("R001").get(1).temperature);

        // A second download finds R001 already stored: it shows the already-loaded toast, and the
        // table still holds one recipe.
        d.findViewById(R.id.tv_function).performClick();
        assertEquals(d.getString(R.string.recipes_load_already), toast());
        assertEquals(1, new RecipesDao(d).findRecipes().size());
    }

    @Test
    public void listRules() throws Exception {
        // Set before openList, so names come from enMenuName. The grid offers only PULL_FROM_START
        // here, against BOTH in browsePageByPage after twelveRecipes.
        WzhSpUtil.putSp("english", true);
        openList();
        assertEquals("Steamed Rice", cell(0, R.id.tv_item_name));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
        EditText box = list.findViewById(R.id.et_recipes);
        // A query of only spaces counts as empty and is refused with a toast; an unmatched query
        // then empties the grid.
        box.setText("  ");
        list.findViewById(R.id.btn_recipes_search).performClick();
        assertEquals(list.getString(R.string.search_no_null), toast());
        box.setText("nothing like it");
        list.findViewById(R.id.btn_recipes_search).performClick();
        waitFor(() -> grid.getCount() == 0);
    }

    @Test
    public void detailRules() throws Exception {
        WzhSpUtil.putSp("english", true);
        // The enStep text uses "1." and "2." as step markers but also contains "1.5". The first
        // row must hold the whole first sentence, so splitting must not break inside the decimal.
        recipesOnServer().get(2).getAsJsonObject().addProperty("enStep", "1.Sear the beef. Add 1.5 l of water\n2.Stew");
        RecipesDetailActivity d = openDetail(2);
        assertEquals("Beef and Potato Stew", text(d.getWindow().getDecorView(), R.id.tv_recipes_name));
        ViewGroup first = (ViewGroup) ((ViewGroup) d.findViewById(R.id.ll_step_content)).getChildAt(0);
        assertEquals("Sear the beef. Add 1.5 l of water", ((TextView) first.getChildAt(1)).getText().toString());
        // Logged out, both the download and the shopping-list button redirect to LoginActivity,
        // and nothing is stored locally.
        d.findViewById(R.id.tv_function).performClick();
        assertEquals(d.getString(R.string.login_str), toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new RecipesDao(d).findRecipes().isEmpty());
        ListView[] l = ingredients(d, 2, 2);
        assertEquals("Beef", text(l[0].getChildAt(0), R.id.tv_component_name));
        tick(l[0], 1);
        d.findViewById(R.id.btn_shoplist).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        // After login, tick(l[0], 1) unticks row 1, which was ticked before. With nothing
        // selected, the button shows the select prompt, the screen stays open and the server holds
        // no list.
        logIn("Ann", "13800138000", "secret1");
        tick(l[0], 1);
        d.findViewById(R.id.btn_shoplist).performClick();
        assertEquals(d.getString(R.string.select_cl), toast());
        assertFalse(d.isFinishing());
        assertEquals("[]", call("electriccookerMenu/showShopList", "token", WzhSpUtil.getSp().getString("mac", "")));
    }
}
