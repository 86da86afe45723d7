/*
 * Both group info screens, the member's and the admin's, are checked to report the group by its
 * own id. The report helper opens a screen with groupId g5 and waits for the title-bar view tagged
 * 举报. It then picks the report item in ChatReportDialog and checks both the request and the toast.
 * The group and report answers are registered under two hosts, so either screen gets an answer
 * from either one.
 */
package net.bravivan.yilive.chat.group;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.chat.dialog.ChatReportDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GroupChatInfoReportTest {
    /**
     * Describes a group with isfound false and no members; the same JSON answers both hosts.
     */
    private static final String GROUP = "{\"groupid\":\"g5\",\"groupName\":\"果友群\",\"isfound\":false,\"groupUser\":[]}";
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
        server = StandInServer.start();
        server.answer("api.ytlive.cn", "/usergroup/findGroupById", GROUP);
        server.answer("api.chatservice.example", "/usergroup/findGroupById", GROUP);
        server.answer("api.ytlive.cn", "/usergroup/reportGroup", "{}");
        server.answer("api.chatservice.example", "/usergroup/reportGroup", "{}");
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    /** Opens the group's info screen as the group chat's detail button does, and reports the group from the title bar. */
    private void report(Class<? extends Fragment> screen) {
        Bundle bundle = new Bundle();
        bundle.putString("groupId", "g5");
        ContainerActivity page = AppTest.open(screen, "群信息", bundle);
        // The report button is found by its tag once the screen has loaded, so the test waits for
        // it to appear.
        Until.until(() -> page.getWindow().getDecorView().findViewWithTag("举报") != null);
        page.getWindow().getDecorView().findViewWithTag("举报").performClick();
        AppTest.run(200);
        AppTest.shown(page, ChatReportDialog.class).getDialog().findViewById(R.id.tv_chat_report).performClick();
        // The group id g5 from the bundle must be sent as groupid.
        assertEquals("g5", Until.request(server, "/usergroup/reportGroup").param("groupid"));
        assertEquals("举报成功", Until.toast("举报成功"));
    }

    @Test
    public void aMemberReportingTheGroupNamesTheGroup() {
        report(GroupUserChatInfoFragment.class);
    }

    @Test
    public void anAdminReportingTheGroupNamesTheGroup() {
        report(GroupAdChatInfoFragment.class);
    }
}
