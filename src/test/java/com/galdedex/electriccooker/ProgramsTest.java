/*
 * Tests the programs screen's two lists: the built-in programs and the recipes stored on the phone
 * through RecipesDao and RecipesStepDao. A drag reorders the rows, and the order survives
 * destroying the screen and opening it again. A swipe deletes a phone recipe and its steps and
 * lowers the count header by one, and a tap starts ProgramsDetailActivity with the row's extras.
 * The drag and swipe helpers call the list's ItemTouchHelper callback directly instead of
 * simulating gestures.
 */
package com.galdedex.electriccooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;

import com.galdedex.electriccooker.activity.ProgramsActivity;
import com.galdedex.electriccooker.activity.ProgramsDetailActivity;
import com.galdedex.electriccooker.dao.RecipesDao;
import com.galdedex.electriccooker.dao.RecipesStepDao;
import com.galdedex.electriccooker.utils.WzhSpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

public class ProgramsTest extends AppTest {
    /**
     * Reassigned by each call to open, so tap and the assertions read the most recently opened
     * screen.
     */
    private ActivityController<ProgramsActivity> screen;
    private RecyclerView programs, recipes;

    private void open(int phoneRows) throws Exception {
        screen = Robolectric.buildActivity(ProgramsActivity.class).setup();
        programs = screen.get().findViewById(R.id.lv_ready_install);
        recipes = screen.get().findViewById(R.id.lv_recipes_phone);
        // phoneRows must equal the number of stored recipes, or the wait never ends.
        waitFor(() -> programs.getChildCount() > 0 && recipes.getAdapter() != null && recipes.getChildCount() == phoneRows);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that has no bound view, so this
     * expects row i to be laid out.
     */
    private static String row(RecyclerView rv, int i) {
        return ((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_programs_name)).getText().toString();
    }

    /** The ItemTouchHelper callback the screen attached to the list, fed real ViewHolders as a drag or swipe would. */
    private static ItemTouchHelper.Callback touch(RecyclerView rv) throws Exception {
        // Reads ItemTouchHelper's private callback field by reflection, because the library
        // exposes no getter for it.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        // ItemTouchHelper attaches itself as an item decoration, and this assumes it is the list's
        // first one.
        return (ItemTouchHelper.Callback) f.get(rv.getItemDecorationAt(0));
    }

    private static void drag(RecyclerView rv, int from, int to) throws Exception {
        // Passes the view holders at from and to, as a drag over the target row would; the idle
        // then lets the adapter's posted updates run.
        touch(rv).onMove(rv, rv.findViewHolderForAdapterPosition(from), rv.findViewHolderForAdapterPosition(to));
        ShadowLooper.idleMainLooper();
    }

    private Intent tap(RecyclerView rv, int i) throws Exception {
        rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_programs_name).performClick();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand out the intent, because a lambda can only
        // capture effectively final locals.
        waitFor(() -> (started[0] = shadowOf(screen.get()).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * timeTemp holds pairs of step time and temperature, so an odd count throws at i + 1;
     * store(id, n, "10", "40", "20", "100") saves two steps, 10/40 and 20/100.
     */
    private static void store(String id, String name, String... timeTemp) {
        RecipesDao recipesDao = new RecipesDao(RuntimeEnvironment.getApplication());
        // name + " en" is the English name that the English-language test expects to see in the
        // list.
        recipesDao.saveRecipes(id, name, "30", "", "", name + " en", "", "", "", "");
        for (int i = 0; i < timeTemp.length; i += 2)
            new RecipesStepDao(RuntimeEnvironment.getApplication()).saveStep(id, timeTemp[i], timeTemp[i + 1]);
    }

    @Test
    public void builtInProgramsAreReorderedAndKept() throws Exception {
        open(0);
        // The header is the install_recipes string followed directly by the count 18, with no
        // separator.
        assertEquals(screen.get().getString(R.string.install_recipes) + 18,
                ((TextView) screen.get().findViewById(R.id.tv_ready_install)).getText().toString());
        assertEquals("精煮饭", row(programs, 0));
        // Dragging row 0 onto row 1 swaps the first two built-in programs.
        drag(programs, 0, 1);
        assertEquals("白米饭", row(programs, 0));
        assertEquals("精煮饭", row(programs, 1));
        Intent detail = tap(programs, 1);
        assertEquals(ProgramsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The program dragged to row 1 keeps programsId 2, and after the reopen row 0 carries 3,
        // so the id follows the program and not its position.
        assertEquals(2, detail.getIntExtra("programsId", 0));
        assertEquals("精煮饭", detail.getStringExtra("titleName"));
        // Tearing the screen down and opening it again checks that the dragged order was saved.
        screen.pause().stop().destroy();

        open(0);
        assertEquals("白米饭", row(programs, 0));
        assertEquals(3, tap(programs, 0).getIntExtra("programsId", 0));
    }

    @Test
    public void phoneRecipesAreReorderedSwipedAwayAndOpened() throws Exception {
        store("R001", "白米饭", "10", "40", "20", "100");
        store("R004", "蒸鸡蛋羹", "5", "100");
        open(2);
        // Unlike the built-in header, the phone header puts a space between the label and the
        // count.
        String count = screen.get().getString(R.string.phone_recipes) + " ";
        TextView header = screen.get().findViewById(R.id.tv_phone_install);
        assertEquals(count + 2, header.getText().toString());
        drag(recipes, 0, 1);
        assertEquals("蒸鸡蛋羹", row(recipes, 0));
        screen.pause().stop().destroy();

        open(2);
        assertEquals("蒸鸡蛋羹", row(recipes, 0));
        assertEquals("白米饭", row(recipes, 1));
        // After the drag, row 1 holds R001, so the swipe must remove R001 while R004 stays.
        touch(recipes).onSwiped(recipes.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        TextView now = screen.get().findViewById(R.id.tv_phone_install);
        waitFor(() -> now.getText().toString().equals(count + 1) && recipes.getChildCount() == 1);
        RecipesDao dao = new RecipesDao(screen.get());
        assertFalse(dao.findSame("R001"));
        // Deleting the recipe also removes its stored steps.
        assertTrue(new RecipesStepDao(screen.get()).findRecipesSteps("R001").isEmpty());
        assertTrue(dao.findSame("R004"));

        Intent detail = tap(recipes, 0);
        assertEquals(ProgramsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Phone recipes open with programsId 13 and isFromRecipes set. Time and temperature come
        // from R004's single stored step, 5 and 100.
        assertEquals(13, detail.getIntExtra("programsId", 0));
        assertTrue(detail.getBooleanExtra("isFromRecipes", false));
        assertEquals("蒸鸡蛋羹", detail.getStringExtra("titleName"));
        assertEquals("5", detail.getStringExtra("recipesTime"));
        assertEquals("100", detail.getStringExtra("recipesTemperature"));
    }

    @Test
    public void namesInTheAppLanguageOnlyPhoneRecipesSwipeSavedOrderOnlyForTheSameCount() throws Exception {
        // With the English flag set, built-in programs show English names and phone recipes show
        // their English name field.
        WzhSpUtil.putSp("english", true);
        store("R001", "白米饭", "10", "40");
        store("R004", "蒸鸡蛋羹", "5", "100");
        open(2);
        assertEquals("Fine rice", row(programs, 0));
        assertEquals("白米饭 en", row(recipes, 0));
        assertEquals("白米饭 en", tap(recipes, 0).getStringExtra("titleName"));
        // Only the phone list can be swiped; the built-in programs can only be dragged.
        assertFalse(touch(programs).isItemViewSwipeEnabled());
        assertTrue(touch(recipes).isItemViewSwipeEnabled());
        // This drag's order is saved, but a third recipe is stored before the reopen. The rows
        // then come back in stored order, R001 first and R002 third, so a saved order applies only
        // while the count is unchanged.
        drag(recipes, 0, 1);
        screen.pause().stop().destroy();

        store("R002", "红枣小米粥", "15", "50");
        open(3);
        assertEquals("白米饭 en", row(recipes, 0));
        assertEquals("红枣小米粥 en", row(recipes, 2));
    }
}
