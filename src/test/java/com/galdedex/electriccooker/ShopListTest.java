/*
 * Exercises the shopping-list screens. Two lists are created through the server API;
 * ShopListActivity shows both, and deleting one leaves one on the server. Opening the remaining
 * list shows its rows in ShopListDetailActivity. A row is then removed directly from the server's
 * private data, and a simulated pull-down on the XListView must reload the detail without it.
 */
package com.galdedex.electriccooker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdedex.electriccooker.activity.ShopListActivity;
import com.galdedex.electriccooker.activity.ShopListDetailActivity;
import com.galdedex.electriccooker.utils.WzhSpUtil;
import com.galdedex.electriccooker.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import stubserver.CookerServer;

public class ShopListTest extends AppTest {


    /**
     * Feeds a down, a 290-pixel downward move (y from 10 to 300) and an up, with event times 0, 10
     * and 20 ms. The test expects this drag to trigger the XListView refresh.
     */
    private static void pullDown(XListView l) {
        l.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        l.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
        l.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 300, 0));
    }

    @Test
    public void listsDeleteOneOpenOneAndRefreshIt() throws Exception {
        logIn("Ann", "13800138000", "secret1");
        String mac = WzhSpUtil.getSp().getString("mac", "");
        call("electriccookerUser/addShopList", "token", mac, "menuId", "R001", "materialIds", "M101");
        call("electriccookerUser/addShopList", "token", mac, "menuId", "R002", "materialIds", "M201,M202,M203");

        ShopListActivity shop = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        ListView lists = shop.findViewById(R.id.lv_shop_list);
        waitFor(() -> lists.getChildCount() == 2);
        assertEquals("白米饭", text(lists.getChildAt(0), R.id.tv_shop_list_name));
        lists.getChildAt(0).findViewById(R.id.tv_shop_list_delete).performClick();
        waitFor(() -> lists.getChildCount() == 1);
        assertEquals("红枣小米粥", text(lists.getChildAt(0), R.id.tv_shop_list_name));
        assertEquals(1, com.google.gson.JsonParser.parseString(call("electriccookerMenu/showShopList", "token", mac)).getAsJsonArray().size());

        shadowOf(lists).performItemClick(0);
        Intent open = shadowOf(shop).getNextStartedActivity();
        ShopListDetailActivity d = Robolectric.buildActivity(ShopListDetailActivity.class, open).setup().get();
        XListView rows = d.findViewById(R.id.lv_shop_detail);
        // The count is one more than the three ingredient ids, and row 1, not row 0, holds the
        // first ingredient.
        waitFor(() -> rows.getCount() == 4 && rows.getChildCount() == 4);
        assertEquals("红枣小米粥", ((TextView) d.findViewById(R.id.tv_shop_detail_name)).getText().toString());
        assertEquals("小米", text(rows.getChildAt(1), R.id.tv_shop_detail_component));
        assertEquals("100克", text(rows.getChildAt(1), R.id.tv_shop_detail_num));

        // Removes the first item of the remaining list on the server; after the refresh the count
        // drops to 3 and row 1 shows the next item.
        itemsOnServer().remove(0);
        pullDown(rows);
        waitFor(() -> rows.getCount() == 3);
        ShadowLooper.idleMainLooper();
        assertEquals("水", text(rows.getChildAt(1), R.id.tv_shop_detail_component));
    }

    /** The stand-in has no call to change a list, so the test edits the one left in place. */
    private List<?> itemsOnServer() throws Exception {
        // Reaches the server's private lists map and the items field of its first value by
        // reflection. This depends on exactly one list remaining after the delete; with more,
        // iteration order would decide which list is edited.
        Field f = CookerServer.class.getDeclaredField("lists");
        f.setAccessible(true);
        Object list = ((Map<?, ?>) f.get(server)).values().iterator().next();
        Field items = list.getClass().getDeclaredField("items");
        items.setAccessible(true);
        return (List<?>) items.get(list);
    }
}
