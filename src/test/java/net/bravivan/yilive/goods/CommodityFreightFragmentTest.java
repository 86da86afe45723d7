/*
 * Opens the freight-template list in onlyShow mode by building the ContainerActivity intent
 * directly, then checks how one answered template is rendered. One template yields two adapter
 * items, with the answered template at index 1 after the free-shipping row.
 */
package net.bravivan.yilive.goods;

import android.os.Bundle;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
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

/** 卖家中心 → 运费模板 (onlyShow 1; the button is covered by CircleNewManageFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class CommodityFreightFragmentTest {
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

    @Test
    public void theTemplatesAreListedAfterTheFreeShippingOne() {
        // defaultFreightCondition is a JSON string nested in the JSON; its three values feed the
        // description checked at the end.
        server.answer("api.liveshop.example", "/freighttemplate/findFreighttemplate", "{\"totalCount\":1,\"data\":[{\"id\":3,\"name\":\"顺丰\",\"transportMode\":1,"
                + "\"defaultFreightCondition\":\"{\\\"freightOfOne\\\":\\\"10\\\",\\\"addPiece\\\":\\\"1\\\",\\\"addFreight\\\":\\\"5\\\"}\"}]}");
        Bundle bundle = new Bundle();
        bundle.putInt("onlyShow", 1);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("className", CommodityFreightFragment.class.getName()).putExtra("title", "运费模板").putExtra("bundle", bundle);
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        AppTest.run(600);
        // The list requests page 1 first.
        assertEquals("1", Until.request(server, "/freighttemplate/findFreighttemplate").param("pageNo"));
        RecyclerView rows = c.findViewById(R.id.refreshable_inner_recycler_view);
        // Measuring and laying out at 1080 by 2000 creates the row views; before layout a
        // RecyclerView has no children for getChildAt to return.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("顺丰", ((TextView) rows.getChildAt(1).findViewById(R.id.freight_name)).getText().toString());
        // transportMode 1 shows as 快递.
        assertEquals("快递", ((TextView) rows.getChildAt(1).findViewById(R.id.freight_type)).getText().toString());
        // freightOfOne 10, addPiece 1 and addFreight 5 fill the description's three numbers in
        // that order.
        assertEquals("首件10元，每增加1件，增加运费5元", ((TextView) rows.getChildAt(1).findViewById(R.id.freight_desc)).getText().toString());
    }
}
