/*
 * Tests the feedback flow reached from settings under Robolectric. setUp clears app state, starts
 * a StandInServer, logs in user 7 and queues one feedback dialogue entry with one reply; tearDown
 * closes the server and clears state again. openFeedback opens HistoryFragment, lays its list out
 * by hand so rows get views, checks the first row's question text, clicks the row at position 1
 * and builds the activity that click asked for, which must show FeedbackFragment. Both tests start
 * from that screen and press the first action view: one after typing text, one with the field
 * empty.
 */
package net.bravivan.yilive.user.feedback;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.Until;
import net.bravivan.yilive.main.mine.setting.SettingFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 设置 -> 意见反馈: the history with replies, then a new feedback. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFlowTest {
    private StandInServer server;

    @Before
    public void setUp() {
        AppTest.reset();
        server = StandInServer.start();
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\"}", User.class));
        // One submitted entry with one reply; openFeedback waits for two adapter items built from
        // it.
        server.answer("api.app.example", "/feedback/findfeedbackdialogue",
                "[{\"submitDate\":0,\"content\":\"闪退了\",\"imgs\":\"\",\"list\":[{\"replyDate\":0,\"content\":\"已修复\"}]}]");
    }

    @After
    public void tearDown() {
        server.close();
        AppTest.reset();
    }

    private ContainerActivity openFeedback() {
        ContainerActivity history = SettingFragmentTest.tapOpen(SettingFragmentTest.openSettings(), R.id.setting_feedback);
        assertNotNull(AppTest.shown(history, HistoryFragment.class));
        AppTest.run(500);
        RecyclerView rv = ((RefreshableRecyclerView) history.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        // An exact width of 480 with an unspecified height lets the list measure to its content,
        // and the layout after the wait creates the child views read next.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        Until.until(2, () -> rv.getAdapter().getItemCount());
        rv.layout(0, 0, 480, 800);
        assertEquals("闪退了", ((TextView) rv.getChildAt(0).findViewById(R.id.ask_content)).getText().toString());
        // findViewHolderForAdapterPosition only finds laid-out rows, so after scrolling the list
        // is measured to a fixed 480 by 800 and laid out again before position 1 is clicked.
        rv.scrollToPosition(1);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent i = shadowOf(history).getNextStartedActivity();
        // The click only records the intent under Robolectric, so the activity it names is built
        // and set up here by hand.
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        assertNotNull(AppTest.shown(c, FeedbackFragment.class));
        return c;
    }

    @Test
    public void historyShowsRepliesAndANewFeedbackIsSent() {
        ContainerActivity c = openFeedback();
        ((EditText) c.findViewById(R.id.feedback_edit)).setText("希望加夜间模式");
        // The counter shows the text length over 200: the seven characters of the typed text give
        // 7/200.
        assertEquals("7/200", ((TextView) c.findViewById(R.id.feedback_edit_count)).getText().toString());
        // The first child of the action layout is the submit action; both tests press it.
        c.getActionLayout().getChildAt(0).performClick();
        AppTest.run(500);
        StandInServer.Request sent = Until.request(server, "/feedback/add");
        assertEquals("希望加夜间模式", sent.param("content"));
        // No image was picked, so imgs goes out as an empty string.
        assertEquals("", sent.param("imgs"));
        assertEquals("提交成功", Until.toast("提交成功"));
        assertTrue(c.isFinishing());
    }

    @Test
    public void anEmptyFeedbackIsRefused() {
        ContainerActivity c = openFeedback();
        // Nothing was typed; the refusal toast is checked without AppTest.run, and the screen must
        // stay open.
        c.getActionLayout().getChildAt(0).performClick();
        assertEquals("请输入你的反馈意见（200字以内）", Until.toast("请输入你的反馈意见（200字以内）"));
        assertFalse(c.isFinishing());
    }
}
