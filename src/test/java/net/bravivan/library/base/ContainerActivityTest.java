package net.bravivan.library.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import net.bravivan.library.utils.JumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContainerActivityTest {

    /** A page as the app writes them: it shows a layout and reads its arguments. */
    public static class ShownFragment extends BaseNotifyFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(android.R.layout.simple_list_item_1);
        }

        /** Picks a value and hands it back to whoever opened this page for a result. */
        void choose(String value) {
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("value", value));
            finish();
        }
    }

    /** The page that asks for a result. */
    public static class CallerFragment extends Fragment {
        int requestCode;
        String value;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.value = resultCode == Activity.RESULT_OK ? data.getStringExtra("value") : null;
        }
    }

    private static ContainerActivity open(Intent intent) {
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    @Test
    public void jumpShowsTheNamedFragmentWithItsTitleAndArguments() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle bundle = JumpUtil.BundleBuilder.newBuilder().putString("id", "12").getBundle();

        JumpUtil.jump(host, ShownFragment.class.getName(), "订单详情", bundle);

        ContainerActivity container = open(shadowOf(host).getNextStartedActivity());
        assertEquals("订单详情", container.getTitleText());
        Fragment shown = container.getSupportFragmentManager().getFragments().get(0);
        assertTrue(shown instanceof ShownFragment);
        assertEquals("12", shown.getArguments().getString("id"));
        assertTrue(shown.getView().isShown());
    }

    @Test
    public void jumpForResultReturnsTheFragmentsResultToTheCaller() {
        ActivityController<FragmentActivity> hostController = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = hostController.get();
        CallerFragment caller = new CallerFragment();
        host.getSupportFragmentManager().beginTransaction().add(caller, "caller").commitNow();

        JumpUtil.jumpForResult(caller, ShownFragment.class.getName(), "选择", 7);

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        ContainerActivity container = open(started.intent);
        ((ShownFragment) container.getSupportFragmentManager().getFragments().get(0)).choose("红色");
        assertTrue(container.isFinishing());
        ShadowActivity result = shadowOf(container);
        shadowOf(host).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());

        assertEquals(7, caller.requestCode);
        assertEquals("红色", caller.value);
    }

    @Test
    public void backKeyAsksTheKeyListenerFirst() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JumpUtil.jump(host, ShownFragment.class.getName(), "发布");
        ContainerActivity container = open(shadowOf(host).getNextStartedActivity());
        container.setOnKeyDownListener((keyCode, event) -> true);

        container.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertFalse(container.isFinishing());
    }
}
