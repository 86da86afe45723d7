/*
 * One Robolectric test of the store's fans page, CircleFansFragment, opened with a logged-in user
 * through CommodityTypeFragmentTest.open. It checks the first load and a name search. It also
 * checks the phone dialog from a row's more icon and the fan detail screen opened by tapping a
 * row.
 */
package net.bravivan.yilive.circle.fans;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.dialog.CirclePhoneDialog;
import net.bravivan.yilive.goods.circle.CommodityTypeFragmentTest;
import net.bravivan.yilive.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** 卖家中心 → 粉丝 (the button is covered by CircleNewManageFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class CircleFansFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
        // A bare JSON array with one fan, whose phone 13800000001 is what the first row shows.
        server.answer("api.app.example", "/circle/fans", "[{\"id\":31,\"nickName\":\"王五\",\"phone\":\"13800000001\"}]");
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    @Test
    public void fansAreListedSearchedOpenedAndCalled() {
        ContainerActivity c = CommodityTypeFragmentTest.open(CircleFansFragment.class, "粉丝管理");
        // The first load sends name as an empty string, while the search below sends the typed
        // text.
        assertEquals("", Until.request(server, "/circle/fans").param("name"));
        AppTest.run(1000);
        RecyclerView rows = c.findViewById(R.id.refreshable_inner_recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
        assertEquals("13800000001", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_user_item_phone)).getText().toString());

        // Tapping search_bar_click first, then firing IME_ACTION_SEARCH on the input, makes the
        // page request the fans again with name 王.
        c.findViewById(R.id.search_bar_click).performClick();
        EditText input = c.findViewById(R.id.search_bar_input);
        input.setText("王");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTest.run(1000);
        assertNotNull(Until.request(server, "/circle/fans", "name", "王"));

        // The list is laid out again after the reload, so the rows read below belong to the search
        // result.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
        rows.getChildAt(0).findViewById(R.id.iv_client_more).performClick();
        AppTest.run(100);
        assertNotNull(AppTest.shown(c, CirclePhoneDialog.class));

        rows.getChildAt(0).performClick();
        // Robolectric only records the started Intent, so the detail activity is built from it to
        // check that CircleFansDetailFragment is shown.
        Intent detail = shadowOf(c).getNextStartedActivity();
        assertEquals(CircleFansDetailFragment.class.getName(), detail.getStringExtra("className"));
        ContainerActivity d = Robolectric.buildActivity(ContainerActivity.class, detail).setup().get();
        assertNotNull(AppTest.shown(d, CircleFansDetailFragment.class));
    }
}
