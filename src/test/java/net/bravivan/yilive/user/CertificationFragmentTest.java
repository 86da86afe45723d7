/*
 * Drives the real-name verification pages in Robolectric, with a StandInServer answering each
 * backend call. Each test logs in a user with a chosen authentication code and certification
 * record, then reaches the choice page through settings. It then opens the personal or company
 * page for a result and checks the prefilled fields, the validation toasts, or the parameters of
 * the commit request. setUp and tearDown reset the shared app state and start and close the server
 * around every test. The personal-refusal test also hands the page's result back to the choice
 * page and expects a fresh user init request.
 */
package net.bravivan.yilive.user;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.view.FormEditsView;
import net.bravivan.library.view.FormSelectView;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.dialog.TwoButtonDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import standin.StandInServer;

import static net.bravivan.yilive.main.mine.setting.SettingFragmentTest.openSettings;
import static net.bravivan.yilive.main.mine.setting.SettingFragmentTest.tapOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 设置 -> 安全中心 -> 实名认证: personal and company verification. */
@RunWith(RobolectricTestRunner.class)
public class CertificationFragmentTest {
    /**
     * Fake backend, new for each test; answers are registered per host and path, and the requests
     * it records are read back through Until.request and requests().
     */
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        // Every test starts with this login path answered by a failure state with an empty
        // message, before it adds its own answers.
        server.answerRaw("wallet.example", "/api/user/login", 200, "{\"state\":\"fail\",\"msg\":\"\"}");
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /** Logs in with that authentication code and opens the choice of verification, answering its init with info. */
    private ContainerActivity openCertification(int authentication, String info) {
        // The authentication code is spliced in unquoted, so Gson reads it as a number. The tests
        // use -1 for a refused record, 0 for a new one and 1 for a pending one. The same JSON is
        // logged in locally and returned by user init, so a refresh keeps the same code.
        String user = "{\"id\":7,\"token\":\"t\",\"sn\":\"s\",\"authentication\":" + authentication + "}";
        AppUser.login(GsonUtil.newGson().fromJson(user, User.class));
        server.answer("api.app.example", "/user/init", user);
        // The certification record is answered on two hosts, so the page receives it whichever
        // host its init call uses.
        server.answer("api.service.example", "/certification/init", info);
        server.answer("api.demo-app.example", "/certification/init", info);
        // Settings, then security center, then the verification row, using the helpers from
        // SettingFragmentTest.
        ContainerActivity c = tapOpen(tapOpen(openSettings(), R.id.setting_security_center), R.id.setting_certification);
        assertNotNull(AppTest.shown(c, CertificationFragment.class));
        // Lets the queued init calls and their callbacks run before the test taps a row.
        AppTest.run(500);
        return c;
    }

    /** Taps the row until the verification state has come back and the page opens for a result. */
    private static ContainerActivity tapOpenForResult(ContainerActivity c, int id, ShadowActivity.IntentForResult[] started) {
        // Repeats the tap until it starts a page, since the row only opens once the verification
        // state has come back. Each round drains every intent started for a result and keeps the
        // first one that carries a className extra, skipping any others.
        Until.until(true, () -> {
            c.findViewById(id).performClick();
            for (ShadowActivity.IntentForResult r; (r = shadowOf(c).getNextStartedActivityForResult()) != null; ) {
                if (r.intent.hasExtra("className")) {
                    // Stores the intent in the caller's one-element array, so the test can later
                    // hand a result back for this same intent with receiveResult.
                    started[0] = r;
                    return true;
                }
            }
            return false;
        });
        // Builds and sets up a new ContainerActivity from the captured intent, in place of the
        // page the app would start.
        return Robolectric.buildActivity(ContainerActivity.class, started[0].intent).setup().get();
    }

    @Test
    public void aRefusedPersonalVerificationIsCorrectedAndSentAgain() {
        // Refused personal record of type 0, with both photo URLs and a refusal reason; the page
        // must prefill its form from it.
        ContainerActivity c = openCertification(-1, "{\"type\":0,\"realName\":\"张三\",\"idCard\":\"110101199001011234\","
                + "\"cardPic\":\"http://img.example/f.jpg\",\"cardBackPic\":\"http://img.example/b.jpg\",\"reason\":\"照片模糊\"}");
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        ContainerActivity p = tapOpenForResult(c, R.id.certify_per_layout, started);
        assertNotNull(AppTest.shown(p, PersonalValidateFragment.class));
        // Waits until the refusal reason appears after its label prefix, which shows that the
        // record has reached the form.
        Until.until("审核未通过原因：照片模糊", () -> ((TextView) p.findViewById(R.id.certification_fail_reason)).getText().toString());

        ((FormEditsView) p.findViewById(R.id.certification_id_pername)).setValue("张叁");
        // Only the name was changed, so the commit must carry the edited name together with the ID
        // number and both photo URLs taken from the record.
        p.findViewById(R.id.certification_submit).performClick();
        AppTest.run(500);
        StandInServer.Request sent = Until.request(server, "/certification/personalcommit");
        assertEquals("张叁", sent.param("userName"));
        assertEquals("110101199001011234", sent.param("idCard"));
        assertEquals("http://img.example/f.jpg", sent.param("cardPic"));
        assertEquals("http://img.example/b.jpg", sent.param("cardBackPic"));
        assertEquals("提交成功", Until.toast("提交成功"));
        // The page reports RESULT_OK to its caller after the success toast.
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());

        // Returning that result to the choice page makes it reload the user, which the test sees
        // as a new /user/init request.
        shadowOf(c).receiveResult(started[0].intent, Activity.RESULT_OK, null);
        AppTest.run(300);
        assertNotNull(Until.request(server, "/user/init"));
    }

    @Test
    public void aNewPersonalVerificationChecksItsFields() {
        // New record: each submit stops at the first failing check, in this order: name, then ID
        // length, then front photo.
        ContainerActivity c = openCertification(0, "{\"type\":0}");
        ContainerActivity p = tapOpenForResult(c, R.id.certify_per_layout, new ShadowActivity.IntentForResult[1]);
        p.findViewById(R.id.certification_submit).performClick();
        assertEquals("请输入正确的真实姓名", Until.toast("请输入正确的真实姓名"));
        ((FormEditsView) p.findViewById(R.id.certification_id_pername)).setValue("张三");
        ((FormEditsView) p.findViewById(R.id.certification_id_card)).setValue("1101");
        p.findViewById(R.id.certification_submit).performClick();
        // "1101" has only 4 digits, so the 18-digit check refuses it.
        assertEquals("请输入18位身份证号码", Until.toast("请输入18位身份证号码"));
        ((FormEditsView) p.findViewById(R.id.certification_id_card)).setValue("110101199001011234");
        p.findViewById(R.id.certification_submit).performClick();
        // With a valid name and an 18-digit number, the next check that fails is the missing front
        // photo.
        assertEquals("请选择身份证正面图片", Until.toast("请选择身份证正面图片"));
    }

    @Test
    public void aRefusedCompanyVerificationIsSentAgain() {
        // Refused company record; the area row should show companyAddr, while county is the value
        // sent as the area id.
        ContainerActivity c = openCertification(-1, "{\"type\":1,\"companyName\":\"果园公司\",\"legalName\":\"张三\","
                + "\"companyAddr\":\"东城区\",\"county\":\"110101\",\"idCard\":\"110101199001011234\",\"licensePic\":\"http://img.example/l.jpg\","
                + "\"cardPic\":\"http://img.example/f.jpg\",\"cardBackPic\":\"http://img.example/b.jpg\",\"reason\":\"执照过期\"}");
        ContainerActivity e = tapOpenForResult(c, R.id.certify_enter_layout, new ShadowActivity.IntentForResult[1]);
        assertNotNull(AppTest.shown(e, CompanyValidateFragment.class));
        // Submits only after the area row shows the address, which means the record has been
        // applied to the form.
        Until.until("东城区", () -> ((FormSelectView) e.findViewById(R.id.certification_area)).getValue());
        e.findViewById(R.id.certification_submit).performClick();
        AppTest.run(500);
        StandInServer.Request sent = Until.request(server, "/certification/commit");
        assertEquals("果园公司", sent.param("companyName"));
        // The record's county, 110101, is sent under the name companyAreaId.
        assertEquals("110101", sent.param("companyAreaId"));
        assertEquals("张三", sent.param("legalName"));
        assertEquals("http://img.example/l.jpg", sent.param("licensePic"));
        assertEquals("提交成功", Until.toast("提交成功"));
    }

    @Test
    public void aPendingPersonalVerificationBlocksTheCompanyOne() {
        // Code 1 with a personal record: tapping the company row must show a dialog instead of
        // opening a page.
        ContainerActivity c = openCertification(1, "{\"type\":0}");
        // Taps and runs 100 ms, repeating until the two-button dialog is shown.
        Until.until(true, () -> {
            c.findViewById(R.id.certify_enter_layout).performClick();
            AppTest.run(100);
            return AppTest.shown(c, TwoButtonDialog.class) != null;
        });
        TextView tip = (TextView) AppTest.shown(c, TwoButtonDialog.class).getDialog().findViewById(R.id.dialog_content);
        assertEquals("当前已提交个人认证，不能进行企业认证", tip.getText().toString());
    }

    @Test
    public void aRecordWithoutPhotosStillAsksForThem() {
        // Type 2 record with a name and ID number but no photo URLs; the page must still ask for
        // the front photo.
        ContainerActivity c = openCertification(-1, "{\"type\":2,\"realName\":\"张三\",\"idCard\":\"110101199001011234\"}");
        ContainerActivity p = tapOpenForResult(c, R.id.certify_per_layout, new ShadowActivity.IntentForResult[1]);
        // Waits for the loading view to be gone before typing into the form.
        Until.until(View.GONE, () -> p.findViewById(R.id.base_notify_loading).getVisibility());
        ((FormEditsView) p.findViewById(R.id.certification_id_pername)).setValue("张三");
        ((FormEditsView) p.findViewById(R.id.certification_id_card)).setValue("110101199001011234");
        p.findViewById(R.id.certification_submit).performClick();
        assertEquals("请选择身份证正面图片", Until.toast("请选择身份证正面图片"));
        // No personalcommit request reached the server, so the photo check stopped the submit
        // inside the app.
        assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("/certification/personalcommit")));
    }
}
