/*
 * Drives ReleaseCommodityFragment, where a commodity given as JSON is shared as a post; the first
 * child of the action layout is the publish button. Each test runs with user id 7 logged in, and
 * that id comes back as the request's userId. The first test walks the checks in order (a short
 * title, then empty text) before a valid publish posts /article/addarticle and starts MainActivity
 * on its local tab. The second test checks that text typed into a row field that still has focus
 * is still sent in meetingGoodBase.
 */
package net.bravivan.yilive.local.release;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReleaseCommodityFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        // realName is sent along with id, token and sn; the userId of 7 asserted below comes from
        // this login.
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\",\"realName\":\"张三\"}", User.class));
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    @Test
    public void aShelfCommodityIsSharedWithATitleAndText() {
        // The shelf list's 分享 button starts ReleaseSelector in commodity mode, which opens this page with the commodity as JSON.
        ContainerActivity page = open();
        EditText title = page.findViewById(R.id.fragment_local_title);

        // "脐橙" (two characters) is rejected as too short, while "赣南脐橙上市" (six characters) passes.
        // The title-length limit lies somewhere between those two.
        title.setText("脐橙");
        // The first child of the action layout is the publish button; each click runs the checks
        // again from the start.
        page.getActionLayout().getChildAt(0).performClick();
        assertEquals("标题太短了", Until.toast("标题太短了"));
        title.setText("赣南脐橙上市");
        page.getActionLayout().getChildAt(0).performClick();
        assertEquals("还是写一些内容吧~", Until.toast("还是写一些内容吧~"));

        ((EditText) page.findViewById(R.id.fragment_local_desc)).setText("新鲜到货");
        page.getActionLayout().getChildAt(0).performClick();
        AppTest.run(1000);
        StandInServer.Request sent = Until.request(server, "/article/addarticle");
        assertEquals("赣南脐橙上市", sent.param("title"));
        // type "1" marks the post as a shared commodity, compared with the other types the same
        // endpoint takes.
        assertEquals("1", sent.param("type"));
        assertEquals("7", sent.param("userId"));
        // meetingGoodBase carries the commodity, so it contains the id c1 from the JSON that
        // open() passes in.
        assertTrue(sent.param("meetingGoodBase").contains("c1"));
        assertTrue(sent.param("content").contains("新鲜到货"));
        assertEquals("发布成功", Until.toast("发布成功"));
        // After success the page starts MainActivity with the extra tab=local, so the user lands
        // where the new post appears.
        Intent main = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("local", main.getStringExtra("tab"));
    }

    @Test
    public void theCommodityTextTypedLastIsSentWhileItsFieldStillHasFocus() {
        ContainerActivity page = open();
        ((EditText) page.findViewById(R.id.fragment_local_title)).setText("赣南脐橙上市");

        // Row 0 of the release list holds the commodity's editable text field, item_release_title.
        EditText describe = AppTest.row(page.findViewById(R.id.fragment_ry_release), 0).findViewById(R.id.item_release_title);
        // Focus is left on the field while publishing. A value that was stored only when the field
        // loses focus would never reach meetingGoodBase.
        assertTrue(describe.requestFocus());
        describe.setText("果园直发");
        page.getActionLayout().getChildAt(0).performClick();
        AppTest.run(1000);
        assertTrue(Until.request(server, "/article/addarticle").param("meetingGoodBase").contains("果园直发"));
    }

    /** Opens this page the way ReleaseSelector does in commodity mode, with the commodity as JSON. */
    private static ContainerActivity open() {
        Bundle bundle = new Bundle();
        // EXTRA_COMMODITY holds the commodity JSON: id, name, comma-separated images and minPrice.
        bundle.putString(ReleaseSelector.EXTRA_COMMODITY, "{\"id\":\"c1\",\"name\":\"脐橙\",\"images\":\"a.jpg,b.jpg\",\"minPrice\":39.9}");
        // setClassName with the app's package name builds the intent without needing a Context.
        Intent intent = new Intent().setClassName("net.bravivan.yilive", ContainerActivity.class.getName())
                .putExtra("className", ReleaseCommodityFragment.class.getName()).putExtra("title", "发布周边事").putExtra("bundle", bundle);
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }
}
