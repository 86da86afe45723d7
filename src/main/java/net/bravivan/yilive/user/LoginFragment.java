/*
 * Presents a login screen whose buttons open phone registration, SMS login, password login, the
 * registration agreement page, or a WeChat login chain, and it reports a finished login to its
 * host activity. The WeChat chain runs as nested callbacks: SDK authorization, an existence check
 * on the union id, avatar download, avatar upload, the login request that stores the user and
 * token, then a profile fetch. That fetch decides between success and a bind-phone prompt. Every
 * child screen opened here uses request code 18, and onActivityResult turns their results into the
 * same finishing path. Navigation afterward depends on the bind, entrance and origin values that
 * init reads from the arguments.
 */
package net.bravivan.yilive.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.base.OnKeyDownListener;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.main.mine.setting.BindPhoneFragment;
import net.bravivan.yilive.user.entity.ModelWeiChat;
import net.bravivan.yilive.user.info.UserInfoUtil;
import net.bravivan.yilive.utils.DownloadFileUtil;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.utils.UploadImageUtil;
import net.bravivan.yilive.utils.WeChatLogUtil;

import rx.Subscriber;

/**
 * Serves as the click handler for its six views and the key listener for its container; the fields
 * below carry state across the asynchronous WeChat steps.
 */
public class LoginFragment extends BaseNotifyFragment implements View.OnClickListener, OnKeyDownListener {

    /**
     * Set from the "fromEntrance" argument; when true, a successful login starts MainActivity
     * directly.
     */
    private boolean fromEntrance = false;
    /**
     * Set from the "bind" argument; when true, both back and login success send the user to the
     * main screen's "mine" tab.
     */
    private boolean isBind = false;
    /**
     * Holds the uploaded avatar's saved URL. uploadImage writes it just before loginWeChat reads
     * it as the "head" parameter.
     */
    private String imageUrl = "";
    private boolean isClick = false; // 防止微信登录被重复点击

    /**
     * Opens the login screen with fromEntrance false, so a successful login does not start
     * MainActivity by itself.
     */
    public static void loginVisitor(FragmentActivity activity) {
        login(activity, false);
    }

    /**
     * Each launcher packs its options into a Bundle and opens this fragment through JumpUtil under
     * the title shown.
     */
    public static void login(Context context, boolean fromEntrance) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromEntrance", fromEntrance);
        JumpUtil.jump(context, LoginFragment.class.getName(), "登录", bundle);
    }

    /**
     * Login tagged with the screen it was opened from (read back as "from").
     */
    public static void loginFrom(Context context, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        JumpUtil.jump(context, LoginFragment.class.getName(), "登录", bundle);
    }

    public static void login(Context context, String phone, boolean fromEntrance) {
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putBoolean("fromEntrance", fromEntrance);
        JumpUtil.jump(context, LoginFragment.class.getName(), "登录", bundle);
    }

    /**
     * Watch the parameter order: a leading boolean here marks a bind launch, while the overload
     * above takes the entrance flag after the phone.
     */
    public static void login(Context context, boolean isBind, String phone) {
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putBoolean("bind", isBind);
        JumpUtil.jump(context, LoginFragment.class.getName(), "登录", bundle);
    }

    /**
     * 微信登录解决多次点击发生多次弹窗问题
     */
    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the WeChat button. onClick clears the flag after starting an attempt, so each
        // resume allows one more WeChat attempt.
        isClick = true;
        // Runs on every resume, including the return from another app or from a child screen.
        // Unless a phone number is already on record, any token set so far is dropped, so
        // half-finished logins never stay active. A screen already closing after a finished login
        // keeps its token.
        if (!getActivity().isFinishing() && (bindPhoneUser == null || TextUtils.isEmpty(bindPhoneUser.getPhone()))) {
            AppUser.setToken(null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments and caches the container activity before the layout is inflated and
        // the views are bound.
        init();
        setContentView(R.layout.fragment_user_login);
        findViews();
    }

    /**
     * Origin tag set by loginFrom; loginSuccess acts on it only when it equals
     * "DescriptionFragment".
     */
    private String from;

    private void init() {
        hideNavigationBar();
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("fromEntrance")) {
                fromEntrance = bundle.getBoolean("fromEntrance");
            }
            if (bundle.containsKey("from")) {
                from = bundle.getString("from");
            }
            if (bundle.containsKey("bind")) {
                isBind = bundle.getBoolean("bind");
            }
        }
        // Cached once here. Every later navigation, broadcast and SDK call is skipped while it is
        // null.
        containerActivity = getContainerActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event counts; repeats from a held key are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // On a bind launch, back sends the user to the "mine" tab and closes the container.
            if (isBind && containerActivity != null) {
                MainActivity.goMain(containerActivity, "mine");
                containerActivity.finish();
            }
        }
        // Returns false for every key, including back.
        return false;
    }

    private ImageView closeBtn;

    private TextView phoneLogonBtn;

    private LinearLayout wxLoginBtn;

    private TextView messageLogin;

    private TextView passwordLogin;

    private TextView protocolTextView;

    @Override
    protected void findViews() {
        closeBtn = (ImageView) findViewById(R.id.login_close);
        phoneLogonBtn = (TextView) findViewById(R.id.logon_phone);
        wxLoginBtn = (LinearLayout) findViewById(R.id.login_wx);
        messageLogin = (TextView) findViewById(R.id.login_message);
        passwordLogin = (TextView) findViewById(R.id.login_password);
        protocolTextView = (TextView) findViewById(R.id.login_protocol);
        // Builds two colored segments rendered through Html.fromHtml; tapping anywhere on the text
        // opens the agreement page.
        String span = "<font color = \"#9e9e9e\">创建账户，代表我同意</font>" +
                "<font color = \"#e6231b\">《注册协议》</font>";
        protocolTextView.setText(Html.fromHtml(span));
        registerViews();
    }

    @Override
    protected void registerViews() {
        closeBtn.setOnClickListener(this);
        phoneLogonBtn.setOnClickListener(this);
        wxLoginBtn.setOnClickListener(this);
        messageLogin.setOnClickListener(this);
        passwordLogin.setOnClickListener(this);
        protocolTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_close:
                // Closing keeps the token only when the profile fetched after a WeChat login
                // already has a phone number.
                if (bindPhoneUser == null || TextUtils.isEmpty(bindPhoneUser.getPhone())) {
                    AppUser.setToken(null);
                }
                getActivity().finish();
                break;
            case R.id.logon_phone:
                // All child screens share request code 18, which onActivityResult checks before it
                // looks at their result codes.
                JumpUtil.jumpForResult(this, LogonFragment.class.getName(), "手机注册", 18);
                break;
            case R.id.login_wx:
                // Stops a second tap from starting another WeChat authorization before the screen
                // resumes again.
                if (isClick) {
                    weChatLogin();
                    isClick = false;
                }
                break;
            case R.id.login_message:
                JumpUtil.jumpForResult(this, QuickLoginFragment.class.getName(), "短信登录", 18);
                break;
            case R.id.login_password:
                JumpUtil.jumpForResult(this, PasswordLoginFragment.class.getName(), "密码登录", 18);
                break;
            case R.id.login_protocol:
                WebViewFragment.openUrl(getContext(), "注册协议", "https://api.liveapp.example/web/html/registerAgreement.html", false);
                break;
        }
    }

    /**
     * 微信登录判断账号是否已注册
     */
    private void weChatIsRegister(final ModelWeiChat modelWeiChat) {
        // Asks the server whether the union id already has an account; the response's data field
        // is read as a boolean.
        request(RequestBuilder.get().url("https://api.liveapp.example/wxuser/checkexist")
                .addParameter("unionid", modelWeiChat.getUnionid()), new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    // Both branches can reach getCaptcha: an existing account goes straight on,
                    // while a new one first passes through the registration dialog.
                    if (response.getData().getAsBoolean()) {
                        getCaptcha(modelWeiChat);
                    } else {
                        notRegisterTip(modelWeiChat);
                    }
                } else {
                    hideLoading();
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * 微信登录操作
     */
    private void weChatLogin() {
        // With no container this does nothing, and isClick stays false until the next resume.
        if (containerActivity != null) {
            showLoading();
            // The loading indicator stays up across the whole chain, and each failure branch below
            // hides it.
            WeChatLogUtil.getInstance(containerActivity).WeChatLogin(new WeChatLogUtil.Callback() {
                @Override
                public void onComplete(ModelWeiChat modelWeiChat) {
                    weChatIsRegister(modelWeiChat);
                }

                @Override
                public void onError(Throwable t) {
                    hideLoading();
                    // A null throwable hides the loader without showing a toast.
                    if (t != null) {
                        ToastUtil.show("微信登录失败");
                    }
                }
            });
        }
    }

    /**
     * 微信登录时，账号未被注册
     */
    private void notRegisterTip(final ModelWeiChat modelWeiChat) {
        // The positive button continues the same chain an existing account takes; the negative
        // button only hides the loader and ends the attempt.
        final TwoButtonDialog dialog = TwoButtonDialog.newInstance("该账号未注册过示例应用，现在开始", "注册", "取消");
        dialog.setOperator(new TwoButtonDialog.Operator() {

            @Override
            public void clickPositiveButton() {
                getCaptcha(modelWeiChat);
            }

            @Override
            public void clickNegativeButton() {
                hideLoading();
            }

        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * 微信登录请求接口
     */
    private void loginWeChat(final ModelWeiChat modelWeiChat) {
        // Sends the ids, the nickname and the uploaded avatar URL, with "v" fixed at "280".
        request(RequestBuilder.get().url("https://api.liveapp.example/wxuser/weixinlogin")
                .addParameter("openid", modelWeiChat.getOpenid())
                .addParameter("unionid", modelWeiChat.getUnionid())
                .addParameter("head", imageUrl)
                .addParameter("nickName", modelWeiChat.getNickname())
                .addParameter("v", "280"), new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
                ToastUtil.show("微信登录失败");
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    User user = response.convertDataToObject(User.class);
                    // The user and token are stored before checkBindPhone fetches the profile.
                    AppUser.setUser(user);
                    AppUser.setToken(user.getToken());
                    checkBindPhone(response);
                } else {
                    hideLoading();
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Profile loaded by checkBindPhone. onResume and the close button keep the token only when
     * this profile has a non-empty phone.
     */
    private User bindPhoneUser;

    /**
     * 检查是否绑定了手机号码
     */
    private void checkBindPhone(final Response res) {
        BaseActivity activity = getBaseActivity();
        // Without a BaseActivity nothing runs, and the loader is not hidden here.
        if (activity != null) {
            UserInfoUtil.getUserInfo(activity, new RequestListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFail(Throwable t) {
                    hideLoading();
                }

                @Override
                public void onSuccess(Response response) {
                    hideLoading();
                    if (response.isSuccess()) {
                        bindPhoneUser = response.convertDataToObject(User.class);
                        // A missing phone blocks completion. The dialog's positive callback clears
                        // the token, and its negative callback opens BindPhoneFragment, whose
                        // result comes back through onActivityResult.
                        if (TextUtils.isEmpty(bindPhoneUser.getPhone())) {
                            final TwoButtonDialog dialog = TwoButtonDialog.newInstance("请先绑定手机号", "取消", "确定");
                            dialog.setOperator(new TwoButtonDialog.Operator() {
                                @Override
                                public void clickPositiveButton() {
                                    AppUser.setToken(null);
                                }

                                @Override
                                public void clickNegativeButton() {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 1);
                                    // Passes type 1 to BindPhoneFragment; request code 18 routes
                                    // its RESULTCODE to loginSuccess(null).
                                    JumpUtil.jumpForResult(LoginFragment.this, BindPhoneFragment.class.getName(), "绑定手机号码", bundle, 18);
                                }

                            });
                            dialog.show(getFragmentManager(), null);
                        } else {
                            // Passes on the earlier WeChat login response, so loginSuccess stores
                            // the user from that response rather than from the profile.
                            loginSuccess(res);
                        }
                    } else {
                        hideLoading();
                        ToastUtil.show(response.getMessage());
                    }
                }
            });
        }
    }

    private ContainerActivity containerActivity;

    /**
     * Finishes a login in this order: it stores the user when a response is given, broadcasts the
     * success action, navigates by the launch flags, starts the chat-user request, then returns
     * result 19 and closes the container.
     */
    private void loginSuccess(Response res) {
        if (containerActivity != null) {
            hideLoading();
            ToastUtil.show("登录成功");
            if (res != null) {
                // res is null when this runs after phone binding; loginWeChat has already stored
                // the user in that case.
                AppUser.login(res.convertDataToObject(User.class));
            }
            Intent intent = new Intent("net.bravivan.yilive.action_login_success");
            containerActivity.sendBroadcast(intent);
            // isBind takes priority over fromEntrance. With neither set, navigation happens only
            // for the "DescriptionFragment" origin; otherwise the container just finishes.
            if (isBind) {
                MainActivity.goMain(containerActivity, "mine");
            } else if (fromEntrance) {
                //从入口进入时，登录成功后跳转到首页
                Intent mainIntent = new Intent(containerActivity, MainActivity.class);
                startActivity(mainIntent);
            } else {
                //从详情页进入时，登录成功后回到首页
                if (!TextUtils.isEmpty(from) && "DescriptionFragment".equals(from)) {
                    MainActivity.goMain(containerActivity, "mine");
                }
            }
            registerHx();
            // The opener receives 19 as the result code for a completed login.
            containerActivity.setResult(19);
            containerActivity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (containerActivity != null) {
            // Every child opened here uses request code 18. BindPhoneFragment's RESULTCODE runs the
            // full success path.
            if (18 == requestCode && BindPhoneFragment.RESULTCODE == resultCode) {
                loginSuccess(null);
            } else {
                // Results other than the bind success are also handed to UMShareAPI, which
                // receives the social SDK's callbacks.
                UMShareAPI.get(containerActivity).onActivityResult(requestCode, resultCode, data);
                // Result 40 with code 18 skips loginSuccess: there is no toast, no user storage
                // and no navigation, only the broadcast, the chat-user request and finishing with
                // 19.
                if (requestCode == 18 && resultCode == 40) {
                    Intent intent = new Intent("net.bravivan.yilive.action_login_success");
                    containerActivity.sendBroadcast(intent);
                    registerHx();
                    containerActivity.setResult(19);
                    containerActivity.finish();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (containerActivity != null) {
            // Sends the exit broadcast on every destroy, including the one after a successful
            // login.
            containerActivity.sendBroadcast(new Intent("net.bravivan.yilive.action_login_exit"));
            UMShareAPI.get(containerActivity).release();
        }
    }

    /**
     * Downloads the WeChat avatar so it can be uploaded before the login request. If the download
     * yields a null bitmap, nothing further runs.
     */
    private void getCaptcha(final ModelWeiChat modelWeiChat) {
        String headImageUrl = modelWeiChat.getHeadimgurl();
        DownloadFileUtil.downloadImage(headImageUrl, new Subscriber<Bitmap>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A download error ends the attempt here, before any login request is sent.
                hideLoading();
                ToastUtil.show("微信登录失败");
            }

            @Override
            public void onNext(Bitmap bitmap) {
                // When the bitmap is null, the loader stays visible, because onCompleted hides
                // nothing.
                if (bitmap != null) {
                    uploadImage(bitmap, modelWeiChat);
                }
            }
        });
    }

    /**
     * 上传头像图片
     */
    private void uploadImage(Bitmap bitmap, final ModelWeiChat modelWeiChat) {

        UploadImageUtil.uploadImage(bitmap, new Subscriber<UploadImageUtil.Response>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                ToastUtil.show("微信登录失败");
            }

            @Override
            public void onNext(UploadImageUtil.Response response) {
                // Stores the saved URL in the shared imageUrl field rather than passing it along,
                // so loginWeChat has to run after this assignment.
                imageUrl = response.getSaveurl();
                loginWeChat(modelWeiChat);
            }
        });
    }

    /**
     * 登录成功后注册环信
     */
    private void registerHx() {
        // Fire-and-forget POST: all three callbacks are empty, so its outcome never changes the
        // login flow.
        request(RequestBuilder.post().url("https://api.liveapp.example/user/initchatuser"), new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable t) {
            }

            @Override
            public void onSuccess(Response response) {
            }
        });
    }
}
