/*
 * Tests the profile page of a logged-in user in Robolectric. setUp logs in user 7 and answers user
 * init with the profile, and openProfile waits until the nickname is shown. Edits go through child
 * pages opened for a result. The test feeds each page's result code and intent back to the profile
 * with receiveResult, then checks the setUserInfo parameters. Other tests cover the avatar chain
 * of pick, crop, upload and save, and the invite-code dialogs that check a code, then bind it.
 */
package net.bravivan.yilive.user;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.view.FormEditsView;
import net.bravivan.library.view.FormSelectView;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.dialog.ChooseImageDialog;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.user.info.EditUserInfoFragment;
import net.bravivan.yilive.user.info.SelectionFragment;
import net.bravivan.yilive.user.inviteCode.InviteCodeEditDialog;
import net.bravivan.yilive.user.inviteCode.InviteCodeInfoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoFragmentTest {
    /**
     * Fake backend, started in setUp and closed in tearDown for each test.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        // The user is logged in before any activity is built, so the avatar row opens the profile
        // instead of the login screen.
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
        server.answer("api.app.example", "/user/init",
                "{\"id\":7,\"realName\":\"小明\",\"sex\":\"男\",\"phone\":\"13800138000\",\"signature\":\"你好\"}");
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /** Mine tab -> avatar row -> the profile page. */
    private ContainerActivity openProfile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_mine).performClick();
        AppTest.run(300);
        main.findViewById(R.id.login_layout).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        assertNotNull(AppTest.shown(c, UserInfoFragment.class));
        // Waits until the init answer is shown, so every test starts from the server's profile.
        Until.until("小明", () -> ((FormSelectView) c.findViewById(R.id.user_info_name)).getValue());
        return c;
    }

    private static ContainerActivity tapOpen(ContainerActivity c, int id, ShadowActivity.IntentForResult[] started) {
        c.findViewById(id).performClick();
        // The click must start a page for a result, or started[0] is null and .intent throws.
        started[0] = shadowOf(c).getNextStartedActivityForResult();
        return Robolectric.buildActivity(ContainerActivity.class, started[0].intent).setup().get();
    }

    @Test
    public void profileShowsTheUserAndSavesANewNickname() {
        ContainerActivity c = openProfile();
        assertEquals("小明", ((FormSelectView) c.findViewById(R.id.user_info_name)).getValue());
        assertEquals("13800138000", ((FormSelectView) c.findViewById(R.id.user_info_change_phone)).getValueTextView().getText().toString());

        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        ContainerActivity edit = tapOpen(c, R.id.user_info_name, started);
        assertNotNull(AppTest.shown(edit, EditUserInfoFragment.class));
        ((FormEditsView) edit.findViewById(R.id.edit_input)).getValueEditText().setText("小红");
        // The first child of the action layout serves as the save button; the edit page must then
        // finish with code 19.
        edit.getActionLayout().getChildAt(0).performClick();
        assertEquals(19, shadowOf(edit).getResultCode());

        // Passing back the edit page's own result intent lets the profile read the new nickname
        // and send it as realName.
        shadowOf(c).receiveResult(started[0].intent, 19, shadowOf(edit).getResultIntent());
        AppTest.run(500);
        assertEquals("小红", Until.request(server, "/user/setUserInfo").param("realName"));
    }

    @Test
    public void sexIsPickedFromAListAndTheSignatureLengthIsChecked() {
        ContainerActivity c = openProfile();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        ContainerActivity pick = tapOpen(c, R.id.user_info_sex, started);
        assertNotNull(AppTest.shown(pick, SelectionFragment.class));
        RecyclerView list = (RecyclerView) pick.findViewById(R.id.recycler_view);
        // The list is measured and laid out by hand at 480x800 because no window lays it out,
        // which makes getChildAt(1), the second row, exist; that row must yield "女".
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();
        // The selection page's result is returned with code 20, unlike the 19 used after the edit
        // page.
        shadowOf(c).receiveResult(started[0].intent, 20, shadowOf(pick).getResultIntent());
        AppTest.run(500);
        assertEquals("女", Until.request(server, "/user/setUserInfo").param("sex"));

        // Reuses the same array; its earlier intent is overwritten.
        ContainerActivity sign = tapOpen(c, R.id.user_info_sign, started);
        ((FormEditsView) sign.findViewById(R.id.edit_input)).getValueEditText().setText("嗨");
        // A one-character signature is refused with a toast, and the page stays open.
        sign.getActionLayout().getChildAt(0).performClick();
        assertEquals("签名太短了", Until.toast("签名太短了"));
        assertFalse(sign.isFinishing());
    }

    @Test
    public void aNewAvatarIsPickedCroppedUploadedAndSaved() throws IOException {
        // Only the file's URI is passed through pick and crop; the three bytes just give the file
        // some content.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Read-storage permission is granted up front, so choosing a system image does not stop at
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The upload answer has its own shape, state SUCCESS with a saveurl, unlike the other
        // answers.
        server.answerRaw("upimg.payhub.liveshop.example", "/api/system/fileUpLoad", 200,
                "{\"state\":\"SUCCESS\",\"saveurl\":\"http://img.example/me.jpg\"}");
        ContainerActivity c = openProfile();
        c.findViewById(R.id.user_info_head).performClick();
        AppTest.run(100);
        AppTest.shown(c, ChooseImageDialog.class).getDialog().findViewById(R.id.choose_image_system).performClick();
        AppTest.run(100);
        ShadowActivity.IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked file's URI is returned as the pick result, after which the profile must start
        // a crop for a result.
        shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppTest.run(100);

        ShadowActivity.IntentForResult crop = shadowOf(c).getNextStartedActivityForResult();
        assertNotNull(crop);
        // The crop result carries the output URI in EXTRA_OUTPUT; 1000 ms leaves time for the
        // upload and then the save.
        shadowOf(c).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)));
        AppTest.run(1000);
        assertNotNull(Until.request(server, "/api/system/fileUpLoad"));
        // The saveurl from the upload answer is sent as head.
        assertEquals("http://img.example/me.jpg", Until.request(server, "/user/setUserInfo").param("head"));
    }

    @Test
    public void bindingAParentInviteCodeChecksItThenBindsIt() {
        // getmycode answers null, so the profile finds no bound code and the row opens the edit
        // dialog.
        server.answer("api.shop-app.example", "/user/recommendedcode/getmycode", "null");
        // A successful check carries the owner's name in message with null data; the info dialog
        // shows that name after a label.
        server.answerRaw("api.service.example", "/user/recommendedcode/checkcode", 200,
                "{\"state\":200,\"errcode\":0,\"message\":\"老王\",\"data\":null}");
        ContainerActivity c = openProfile();
        c.findViewById(R.id.user_info_invite_code).performClick();
        AppTest.run(100);
        Dialog edit = AppTest.shown(c, InviteCodeEditDialog.class).getDialog();
        // An empty code is refused with a toast before any request is made.
        edit.findViewById(R.id.invite_code_confirm).performClick();
        assertEquals("请输入上级邀请码", Until.toast("请输入上级邀请码"));
        ((EditText) edit.findViewById(R.id.invite_code)).setText("A123");
        edit.findViewById(R.id.invite_code_confirm).performClick();
        AppTest.run(500);
        assertEquals("A123", Until.request(server, "/user/recommendedcode/checkcode").param("code"));

        Until.until(true, () -> AppTest.shown(c, InviteCodeInfoDialog.class) != null);
        Dialog info = AppTest.shown(c, InviteCodeInfoDialog.class).getDialog();
        assertEquals("运营商名称：老王", ((TextView) info.findViewById(R.id.invite_code_owner)).getText().toString());
        info.findViewById(R.id.invite_code_confirm).performClick();
        AppTest.run(500);
        StandInServer.Request bind = Until.request(server, "/user/recommendedcode/setmycode");
        // The bind request sends the logged-in id 7 and the checked code.
        assertEquals("7", bind.param("userId"));
        assertEquals("A123", bind.param("code"));
        FormSelectView row = (FormSelectView) c.findViewById(R.id.user_info_invite_code);
        Until.until("A123", row::getValue);
        // Once bound, the row shows the code and is disabled, and the edit dialog is gone.
        assertFalse(row.isEnabled());
        assertNull(AppTest.shown(c, InviteCodeEditDialog.class));
    }
}
