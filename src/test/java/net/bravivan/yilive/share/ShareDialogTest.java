/*
 * Exercises ShareDialog from four entry points: the Mine tab's app share, the goods detail page, a
 * store (circle) share, and live and local-event shares. channels finds the shown dialog and
 * forces its RecyclerView through measure and layout so that its rows exist as children;
 * tapChannel clicks one row. WeChat rows end in the "未安装微信" toast and a closed sheet. The store
 * sheet adds a link row that opens CopyDialog and a QR row that opens CircleInviteCodeFragment.
 * Each test gets a new StandInServer and reset shared state.
 */
package net.bravivan.yilive.share;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.circle.CircleInviteCodeFragment;
import net.bravivan.yilive.dialog.CopyDialog;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.main.local.entity.Event;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Umeng share sheet: each share runs up to the share SDK stand-in, which has no client installed. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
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

    /** The shown share sheet's channel rows, laid out. */
    private static RecyclerView channels(FragmentActivity host) {
        // Lets the dialog's show transaction finish before the dialog is looked up.
        AppTest.run(100);
        Dialog d = AppTest.shown(host, ShareDialog.class).getDialog();
        RecyclerView list = (RecyclerView) d.findViewById(R.id.share_channel);
        // Without an explicit measure and layout, the RecyclerView has no child rows and
        // getChildAt returns null. A raw 0 height spec means UNSPECIFIED.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 480, 400);
        return list;
    }

    private static String name(RecyclerView list, int i) {
        // Child index i matches adapter position i only because every row fits in the 400-pixel
        // layout and none is scrolled off.
        return ((TextView) list.getChildAt(i).findViewById(R.id.share_platform_name)).getText().toString();
    }

    private static void tapChannel(FragmentActivity host, RecyclerView list, int i) {
        list.getChildAt(i).performClick();
        // Lets the click's follow-up, such as a toast, a dialog or an activity start, happen
        // before the caller asserts.
        AppTest.run(100);
    }

    @Test
    public void shareTheAppFromMineStopsAtTheMissingWeChatClient() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_mine).performClick();
        AppTest.run(300);
        main.findViewById(R.id.share_layout).performClick();
        RecyclerView list = channels(main);
        // The app share offers just the two WeChat channels, friends first, then moments.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("微信好友", name(list, 0));
        assertEquals("微信朋友圈", name(list, 1));
        tapChannel(main, list, 0);
        assertEquals("未安装微信", Until.toast("未安装微信"));
        // The sheet dismisses itself after a channel is chosen, even though the share failed.
        assertNull(AppTest.shown(main, ShareDialog.class));
    }

    @Test
    public void shareGoodsFromTheGoodsPage() {
        server.answer("api.shop.example", "/commodity/findCommodityInfoForUserById",
                "{\"id\":\"g1\",\"name\":\"苹果\",\"circleId\":\"c1\",\"images\":\"http://img.example/a.jpg,http://img.example/b.jpg\"}");
        // Opens the goods page as ContainerActivity hosting GoodsDetailFragment, with goodsId g1
        // in the bundle extra.
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("className", GoodsDetailFragment.class.getName())
                .putExtra("title", "商品详情")
                .putExtra("bundle", new android.os.Bundle());
        i.getBundleExtra("bundle").putString("goodsId", "g1");
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        AppTest.run(800);
        // The page sends the goodsId as commodityId.
        assertEquals("g1", Until.request(server, "/commodity/findCommodityInfoForUserById").param("commodityId"));
        // Repeats the tap and a short run until a ShareDialog is shown, so the test does not
        // depend on when the share button starts to respond.
        Until.until(true, () -> {
            c.findViewById(R.id.goods_detail_share).performClick();
            AppTest.run(100);
            return AppTest.shown(c, ShareDialog.class) != null;
        });
        RecyclerView list = channels(c);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1, moments, fails the same way as friends.
        tapChannel(c, list, 1);
        assertEquals("未安装微信", Until.toast("未安装微信"));
    }

    @Test
    public void shareAStoreCopiesItsLinkAndShowsItsQrCode() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String circle = "{\"id\":15,\"name\":\"果园\",\"nickName\":\"老王\"}";
        // The circle JSON's nickName and name are combined later on the QR page.
        ShareDialog.shareCircle(host.getSupportFragmentManager(), circle, "果园", "15");
        RecyclerView list = channels(host);
        // Store shares list four rows; rows 2 and 3 are the link and QR channels.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("分享链接", name(list, 2));
        tapChannel(host, list, 2);
        Dialog copy = AppTest.shown(host, CopyDialog.class).getDialog();
        // The copied link ends with type=3 and the circle id 15.
        assertTrue(((TextView) copy.findViewById(R.id.dialog_content)).getText().toString().endsWith("type=3&circleId=15"));
        copy.findViewById(R.id.dialog_copy_sure).performClick();
        assertEquals("复制成功", Until.toast("复制成功"));
        ClipboardManager clip = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        // Confirming the copy puts the link on the system clipboard.
        assertTrue(clip.getText().toString().endsWith("circleId=15"));

        // The sheet closed after the link tap, so a new one is opened for the QR row.
        ShareDialog.shareCircle(host.getSupportFragmentManager(), circle, "果园", "15");
        tapChannel(host, channels(host), 3);
        Intent qr = shadowOf(host).getNextStartedActivity();
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, qr).setup().get();
        assertNotNull(AppTest.shown(c, CircleInviteCodeFragment.class));
        // The label joins nickName, "的" and the store name: 老王 + 的 + 果园.
        assertEquals("老王的果园", ((TextView) c.findViewById(R.id.invite_code)).getText().toString());
    }

    @Test
    public void shareALiveAndAPostOfferWeChat() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareDialog.shareLive(host.getSupportFragmentManager(), "老王", "15", "99", "春茶直播");
        RecyclerView list = channels(host);
        assertEquals(2, list.getAdapter().getItemCount());
        tapChannel(host, list, 1);
        assertEquals("未安装微信", Until.toast("未安装微信"));

        Event post = GsonUtil.newGson().fromJson("{\"id\":\"5\",\"title\":\"赶集\",\"type\":2}", Event.class);
        // A local event post also gets only the two WeChat rows.
        ShareDialog.shareLocalEvent(host.getSupportFragmentManager(), "5", post);
        list = channels(host);
        assertEquals(2, list.getAdapter().getItemCount());
        // Cancel closes the sheet without choosing a channel.
        AppTest.shown(host, ShareDialog.class).getDialog().findViewById(R.id.share_cancel).performClick();
        AppTest.run(100);
        assertNull(AppTest.shown(host, ShareDialog.class));
    }
}
