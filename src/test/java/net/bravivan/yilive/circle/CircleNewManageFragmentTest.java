/*
 * Robolectric tests of the seller entry on MainActivity's mine tab and of the seller centre,
 * CircleNewManageFragment. setUp logs in a user whose circleInfo carries store 9, a refusal reason
 * and two fees, and answers the user and store-index requests. tapSellerEnter answers
 * personageAndType with one store state, opens the mine tab and taps the entry. A valid store
 * opens the centre, and a personal user gets a dialog. checkStatus 0, -1 and 2 lead to
 * VerifyIngFragment, VerifyFailedFragment and a toast, while checkStatus 1 for a store not yet
 * valid opens the fee screen, SubmitSuccessFragment.
 */
package net.bravivan.yilive.circle;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.comment.CommodityCommentFragment;
import net.bravivan.yilive.circle.fans.CircleFansFragment;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.goods.CommodityEditFragment;
import net.bravivan.yilive.goods.CommodityFreightFragment;
import net.bravivan.yilive.goods.CommodityManageFragment;
import net.bravivan.yilive.goods.circle.CommodityTypeFragment;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.main.mine.QualificationValidateFragment;
import net.bravivan.yilive.product.CommodityRecommendFragment;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 卖场入驻 on the mine tab: the seller centre for a valid store, otherwise the store-opening steps. */
@RunWith(RobolectricTestRunner.class)
public class CircleNewManageFragmentTest {
    /**
     * The reason 执照模糊 is the text the refused-store screen shows. cashDeposit 100 plus useFee 50
     * gives the 150 shown as ¥150.00 and sent as amount 150.00.
     */
    private static final String USER = "{\"id\":7,\"token\":\"t\",\"sn\":\"s\",\"circleInfo\":{\"id\":9,\"reason\":\"执照模糊\",\"cashDeposit\":100,\"useFee\":50}}";
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        // The user is logged in locally and /user/init answers with the same JSON, so both sources
        // agree on store 9 and its fees.
        AppUser.login(GsonUtil.newGson().fromJson(USER, User.class));
        server.answer("api.app.example", "/user/init", USER);
        // myring fills the seller centre: its name is 我的店 and fans 4 is shown as "粉丝:4".
        server.answer("api.circle-app.example", "/circle/index", "{\"myring\":{\"id\":9,\"name\":\"我的店\",\"fans\":4,\"authLive\":false}}");
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /** Mine tab -> 卖场入驻 with the given store state; returns MainActivity after the tap. */
    private MainActivity tapSellerEnter(String state) {
        // Registered before MainActivity is built, so the answer is ready whenever the mine tab
        // asks for it.
        server.answer("api.livemall.example", "/circle/store/personageAndType", state);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_mine).performClick();
        AppTest.run(800);
        // Drops the Intents started while the tab loaded, so getNextStartedActivity returns what
        // the entry tap started.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.seller_enter_view).performClick();
        AppTest.run(100);
        return main;
    }

    @Test
    public void aValidStoreOpensTheSellerCentreWhoseButtonsOpenTheirScreens() {
        MainActivity main = tapSellerEnter("{\"isPersonage\":false,\"isValidStore\":true,\"checkStatus\":1}");
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(CircleNewManageFragment.class.getName(), i.getStringExtra("className"));
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        AppTest.run(500);
        // The store index is requested as page 1.
        assertEquals("1", Until.request(server, "/circle/index").param("pageNo"));
        assertEquals("我的店", ((TextView) c.findViewById(R.id.fragment_circle_tv_name)).getText().toString());
        assertEquals("粉丝:4", ((TextView) c.findViewById(R.id.fragment_circle_tv_fans)).getText().toString());

        // buttons and screens are paired by index: a tap on buttons[k] must start an Intent naming
        // screens[k], so the two arrays must change together.
        int[] buttons = {R.id.fragment_circle_rel_user, R.id.fragment_circle_va_product_manage, R.id.fragment_circle_va_store_manage,
                R.id.fragment_circle_va_commodify_manage, R.id.fragment_circle_va_category_manage, R.id.fragment_circle_va_recommend_manage,
                R.id.fragment_circle_va_comment_manage, R.id.fragment_circle_va_fans, R.id.fragment_circle_va_fansgroup_chat};
        Class<?>[] screens = {CircleInfoFragment.class, CommodityEditFragment.class, CircleCreateNewFragment.class,
                CommodityManageFragment.class, CommodityTypeFragment.class, CommodityRecommendFragment.class,
                CommodityCommentFragment.class, CircleFansFragment.class, CommodityFreightFragment.class};
        for (int k = 0; k < buttons.length; k++) {
            c.findViewById(buttons[k]).performClick();
            assertEquals(screens[k].getName(), shadowOf(c).getNextStartedActivity().getStringExtra("className"));
        }
        // The live management entry opens nothing here and shows a toast instead.
        c.findViewById(R.id.fragment_circle_va_living_manage).performClick();
        assertEquals("直播功能暂不开放，详情咨询平台。", Until.toast("直播功能暂不开放，详情咨询平台。"));
    }

    @Test
    public void theStoreHomeAndLiveEntriesWaitForTheStoreToLoad() {
        // With the store index failing, the store never loads. The header row and the live entry
        // must then start nothing, which assertNull checks after earlier Intents are cleared.
        server.answerRaw("api.circle-app.example", "/circle/index", 500, "");
        // The centre is opened directly here, not through the mine tab.
        ContainerActivity c = AppTest.open(CircleNewManageFragment.class, "卖家中心", null);
        Until.request(server, "/circle/index");
        AppTest.run(300);
        shadowOf(c).clearNextStartedActivities();
        c.findViewById(R.id.fragment_circle_rel_user).performClick();
        c.findViewById(R.id.fragment_circle_va_endStart).performClick();
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    @Test
    public void aPersonalUserIsAskedToOpenAStoreAndGoesToTheQualificationForm() {
        MainActivity main = tapSellerEnter("{\"isPersonage\":true,\"isValidStore\":false,\"checkStatus\":0}");
        TwoButtonDialog dialog = AppTest.shown(main, TwoButtonDialog.class);
        // The dialog's negative button leads to the qualification form with getEnterpriseInfo 1 in
        // its bundle.
        dialog.getDialog().findViewById(R.id.dialog_negative_button).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(QualificationValidateFragment.class.getName(), i.getStringExtra("className"));
        assertEquals(1, i.getBundleExtra("bundle").getInt("getEnterpriseInfo"));
    }

    @Test
    public void aStoreInReviewShowsVerifyIng() {
        MainActivity main = tapSellerEnter("{\"isPersonage\":false,\"isValidStore\":false,\"checkStatus\":0}");
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(VerifyIngFragment.class.getName(), i.getStringExtra("className"));
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        assertNotNull(AppTest.shown(c, VerifyIngFragment.class));
    }

    @Test
    public void aRefusedStoreShowsTheReasonAndResubmits() {
        MainActivity main = tapSellerEnter("{\"isPersonage\":false,\"isValidStore\":false,\"checkStatus\":-1}");
        Intent i = shadowOf(main).getNextStartedActivity();
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        assertNotNull(AppTest.shown(c, VerifyFailedFragment.class));
        // The reason from the logged-in user's circleInfo appears in the refusal text, and sub_btn
        // leads back to the qualification form.
        assertEquals(true, ((TextView) c.findViewById(R.id.fail_info_view)).getText().toString().contains("执照模糊"));
        c.findViewById(R.id.sub_btn).performClick();
        assertEquals(QualificationValidateFragment.class.getName(), shadowOf(c).getNextStartedActivity().getStringExtra("className"));
    }

    @Test
    public void aStoreWithoutRightsIsToldSo() {
        tapSellerEnter("{\"isPersonage\":false,\"isValidStore\":false,\"checkStatus\":2}");
        assertEquals("店家功能暂不开放，详情咨询平台。", Until.toast("店家功能暂不开放，详情咨询平台。"));
    }

    @Test
    public void anAcceptedStorePaysItsFeesByWeChatAndOpensTheSellerCentre() {
        String pay = "pay.example";
        // The pay host answers three requests: a login, an order returning reqNumber R1, and a
        // state check reporting SUCCESS. The package install below makes the payment app's package
        // present for the page.
        server.answerRaw(pay, "/api/user/login", 200, "{\"state\":\"success\",\"databody\":{}}");
        server.answerRaw(pay, "/api/H5/unifiedOrder", 200, "{\"state\":\"success\",\"databody\":{\"h5Url\":\"http://h5.example/pay\","
                + "\"wxPayUrl\":\"weixin://wap/pay?x\",\"reqNumber\":\"R1\"}}");
        server.answerRaw(pay, "/api/H5/checkPayH5State", 200, "{\"state\":\"success\",\"databody\":{\"payState\":\"SUCCESS\"}}");
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);

        MainActivity main = tapSellerEnter("{\"isPersonage\":false,\"isValidStore\":false,\"checkStatus\":1}");
        Intent i = shadowOf(main).getNextStartedActivity();
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        SubmitSuccessFragment fees = AppTest.shown(c, SubmitSuccessFragment.class);
        assertEquals("¥150.00", ((TextView) c.findViewById(R.id.total_money)).getText().toString());
        c.findViewById(R.id.wx_pay).performClick();
        StandInServer.Request order = Until.request(server, "/api/H5/unifiedOrder");
        assertEquals("circleOpenStore", order.param("business"));
        assertEquals("150.00", order.param("amount"));
        AppTest.run(1000);

        fees.onActivityResult(544, 0, null); // back from the WeChat stand-in
        AppTest.run(100);
        // After returning, the page checks the payment state with the reqNumber R1 from the order
        // answer.
        assertEquals("R1", Until.request(server, "/api/H5/checkPayH5State").param("reqNumber"));
        AppTest.run(1000);
        // A SUCCESS state starts the seller centre and finishes the fee screen.
        assertEquals(CircleNewManageFragment.class.getName(), shadowOf(c).getNextStartedActivity().getStringExtra("className"));
        assertTrue(c.isFinishing());
    }

    @Test
    public void aFailedWeChatOrderLeavesThePayButtonUsable() {
        String pay = "pay.example";
        server.answerRaw(pay, "/api/user/login", 200, "{\"state\":\"success\",\"databody\":{}}");
        // The order fails with HTTP 500 and an empty body. The page must show 付款失败 and keep wx_pay
        // enabled so it can be tapped again.
        server.answerRaw(pay, "/api/H5/unifiedOrder", 500, "");
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);

        MainActivity main = tapSellerEnter("{\"isPersonage\":false,\"isValidStore\":false,\"checkStatus\":1}");
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        c.findViewById(R.id.wx_pay).performClick();
        assertEquals("circleOpenStore", Until.request(server, "/api/H5/unifiedOrder").param("business"));
        assertEquals("付款失败", Until.toast("付款失败"));
        assertTrue(c.findViewById(R.id.wx_pay).isEnabled());
    }
}
