/*
 * Settings screen that lists the account, address, security, feedback, cache, version, about and
 * logout rows and dispatches each tap. A tap without a session starts visitor login, and only the
 * cache, version and about rows then carry on. The cache size is computed through an RxMission on
 * creation and again after clearing, with the loading indicator shown while each task runs. Logout
 * calls the wallet service with its stored cookie and, on success, drops the token and closes the
 * activity.
 */
package net.bravivan.yilive.main.mine.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.tencent.bugly.beta.Beta;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RxMission;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.BravivanApp;
import net.bravivan.yilive.address.AddressMangeFragment;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.user.UserInfoFragment;
import net.bravivan.yilive.user.feedback.HistoryFragment;
import net.bravivan.yilive.utils.DataCleanManager;
import net.bravivan.yilive.utils.ToastUtil;

import rx.Subscriber;

public class SettingFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Shows the formatted cache size; showCacheSize writes it, and clearCache calls that method
     * again after deleting.
     */
    private TextView cacheSizeTextView;

    public SettingFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_setting);

        findView(R.id.setting_user_info).setOnClickListener(this);
        findView(R.id.setting_address).setOnClickListener(this);
        findView(R.id.setting_security_center).setOnClickListener(this);
        findView(R.id.setting_feedback).setOnClickListener(this);
        findView(R.id.setting_clear_cache).setOnClickListener(this);
        findView(R.id.setting_current_version).setOnClickListener(this);
        findView(R.id.setting_about).setOnClickListener(this);
        findView(R.id.setting_logout).setOnClickListener(this);

        cacheSizeTextView = (TextView) findView(R.id.cache_size);

        TextView versionTextView = (TextView) findView(R.id.current_version);
        // Stays empty if the package lookup throws, so the label then shows only its prefix.
        String versionName = "";
        try {
            versionName = BravivanApp.getInstance().getPackageManager().getPackageInfo(BravivanApp.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionTextView.setText("当前版本：" + versionName);
        // Computed once here; after that the label changes only when clearCache finishes.
        showCacheSize();
    }

    @Override
    public void onClick(View view) {
        // Without a session the login flow starts, and only cache, version and about still run.
        if (!AppUser.isLogin()) {
            // Login starts for every tap made while logged out, including the three rows that go
            // on to the switch.
            LoginFragment.loginVisitor(getActivity());
            if (view.getId() != R.id.setting_clear_cache && view.getId() != R.id.setting_current_version
                    && view.getId() != R.id.setting_about) {
                return;
            }
        }
        switch (view.getId()) {
            case R.id.setting_user_info:
                JumpUtil.jump(getContext(), UserInfoFragment.class.getName(), "用户信息");
                break;
            case R.id.setting_address:
                JumpUtil.jump(getContext(), AddressMangeFragment.class.getName(), "管理收货地址");
                break;
            case R.id.setting_security_center:
                JumpUtil.jump(getContext(), SecurityCenterFragment.class.getName(), "安全中心");
                break;
            case R.id.setting_feedback:
                JumpUtil.jump(getContext(), HistoryFragment.class.getName(), "意见反馈");
                break;
            case R.id.setting_current_version:
                // The version row opens no screen; it hands off to Bugly's upgrade check.
                Beta.checkUpgrade();
                break;
            case R.id.setting_about:
                JumpUtil.jump(getContext(), VersionInfoFragment.class.getName(), "关于示例商城");
                break;
            case R.id.setting_logout:
                logOut();
                break;
            case R.id.setting_clear_cache:
                clearCache();
                break;
        }
    }

    private void logOut() {
        // Sends the cookie stored for the wallet host, which SecurityCenterFragment.loginZFSys
        // saves; no wallet login request is made from this screen.
        RequestBuilder builder = RequestBuilder.post()
                .url("https://wallet.example/api/auth/user/loginOut")
                .useCookie("https://wallet.example");

        request(builder, new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    // The token is dropped and the activity finished only on a successful
                    // response; otherwise the message is shown or the loader hidden and the user
                    // stays logged in.
                    AppUser.tokenOut(getActivity());
                    getActivity().finish();
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }
        });
    }

    private void showCacheSize (){
        // Wraps the size lookup so it runs when subscribed; the Long it returns is turned into
        // display text by DataCleanManager.getFormatSize.
        RxMission<Long> mission = new RxMission<Long>() {
            @Override
            public Long doing() throws Exception {
                return DataCleanManager.getTotalCacheSize(getActivity());
            }
        };

        // The subscription is handed to the host activity through addSubscribe rather than kept in
        // a field here.
        getBaseActivity().addSubscribe(mission.subscribe(new Subscriber<Long>() {
            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
            }

            @Override
            public void onNext(Long aLong) {
                // onNext, onCompleted and onError all hide the loader, so it closes whichever
                // callback ends the task.
                hideLoading();
                cacheSizeTextView.setText(DataCleanManager.getFormatSize(aLong));
            }
        }));
    }

    private void clearCache() {

        // The empty string exists only to give onNext a value; the work is the clearAllCache side
        // effect.
        RxMission<String> mission = new RxMission<String>() {
            @Override
            public String doing() throws Exception {
                DataCleanManager.clearAllCache(getActivity());
                return "";
            }
        };

        getBaseActivity().addSubscribe(mission.subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
            }

            @Override
            public void onNext(String s) {
                hideLoading();
                // Re-runs the size task so the label shows what is left after clearing instead of
                // an assumed zero.
                showCacheSize();
            }
        }));
    }
}
