/*
 * Robolectric tests of SetPriceFragment hosted in ContainerActivity. The first test opens it with
 * a "prices" bundle holding one SKU, types rows into the list's last child, and checks each
 * validation toast. It then checks the grown item count and the GetPriceModel returned when
 * saving. The second opens an empty editor and expects saving to be refused with a toast. Each
 * test starts its own StandInServer after AppTest.reset and closes it before resetting again.
 */
package net.bravivan.yilive.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.goods.circle.CommodityTypeFragmentTest;
import net.bravivan.yilive.product.model.GetPriceModel;
import net.bravivan.yilive.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared SKU editor (opened by CommodityManageFragmentTest's 改价 and by the commodity editor). */
@RunWith(RobolectricTestRunner.class)
public class SetPriceFragmentTest {
    /**
     * Created in setUp and closed in tearDown, so no test sees another test's answers or request
     * log.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /**
     * The RecyclerView is measured and laid out by hand at 1080×2000 so its children exist without
     * a real window; the last laid-out child is then taken as the row for entering a new SKU.
     */
    private static View footer(ContainerActivity c) {
        RecyclerView rows = c.findViewById(R.id.recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
        return rows.getChildAt(rows.getChildCount() - 1);
    }

    /**
     * Writes spec, price and stock into the row and presses its add button, so each call is one
     * attempt to add a SKU, valid or not.
     */
    private static void fill(View row, String spec, String price, String stock) {
        ((EditText) row.findViewById(R.id.ed_spec)).setText(spec);
        ((EditText) row.findViewById(R.id.ed_price)).setText(price);
        ((EditText) row.findViewById(R.id.ed_stock)).setText(stock);
        row.findViewById(R.id.ll_btn_add).performClick();
    }

    @Test
    public void aSkuIsCheckedAddedAndReturnedOnSave() {
        Bundle bundle = new Bundle();
        // One preloaded SKU; after one valid add the adapter is expected to report 3 items, so its
        // count holds one item beyond the two SKUs.
        bundle.putString("prices", "[{\"id\":1,\"specification\":\"小果\",\"price\":3.0,\"stock\":4}]");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("className", SetPriceFragment.class.getName()).putExtra("title", "设置商品售价").putExtra("bundle", bundle);
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        AppTest.run(200);
        // An empty price is tried first, then a stock of "0", each refused with its own toast,
        // before the valid row with price 5 and stock 8 goes in.
        fill(footer(c), "大果", "", "");
        assertEquals("请输入此规格单价", Until.toast("请输入此规格单价"));
        fill(footer(c), "大果", "5", "0");
        assertEquals("此规格库存不能小于0", Until.toast("此规格库存不能小于0"));
        fill(footer(c), "大果", "5", "8");
        assertEquals(3, ((RecyclerView) c.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // Saving is expected to set RESULT_OK, put a GetPriceModel under "setPrice" whose JSON
        // holds both the preloaded 小果 and the added 大果, and finish the activity.
        CommodityTypeFragmentTest.clickText(c, "保存");
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        GetPriceModel result = shadowOf(c).getResultIntent().getParcelableExtra("setPrice");
        assertTrue(result.getJson().contains("小果"));
        assertTrue(result.getJson().contains("大果"));
        assertTrue(c.isFinishing());
    }

    @Test
    public void savingWithoutAnySkuIsRefused() {
        // Opened with no prices bundle, so the editor has no SKU when 保存 is pressed.
        ContainerActivity c = CommodityTypeFragmentTest.open(SetPriceFragment.class, "设置商品售价");
        CommodityTypeFragmentTest.clickText(c, "保存");
        assertEquals("请至少设置一组规格", Until.toast("请至少设置一组规格"));
    }
}
