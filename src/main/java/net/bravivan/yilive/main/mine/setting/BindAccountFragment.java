/*
 * Shows a two-row list of the user's phone and WeChat bindings and runs the flows that change
 * them. Bound state lives in bindTypeStates, keyed by the row labels; each row also carries its
 * label as a view tag, so onClick can pick a branch. The states are recomputed from fresh user
 * info on every resume. Binding WeChat goes weChatLogin, then bindWeChat; on a conflict it
 * branches to the dialogs and may go through userAccount and bindOffNet, which retries bindWeChat,
 * or loginWeChat, which switches the session. The phone screens return a number through setPhone,
 * which makes onActivityResult log the user out and reopen login.
 */
package net.bravivan.yilive.main.mine.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.TwoButtonWrapDialog;
import net.bravivan.yilive.main.mine.entity.BindEntity;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.user.entity.ModelWeiChat;
import net.bravivan.yilive.user.info.UserInfoUtil;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.utils.WeChatLogUtil;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class BindAccountFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Request code passed to both phone screens; onActivityResult acts only on a result carrying
     * this code together with RESULT_OK.
     */
    public static final int RE_LOGIN = 18;
    /**
     * These labels are also the keys of bindTypeStates and the tags read in onClick, so the
     * literals here, in refreshStates and in the switch cases must stay identical.
     */
    private static final String[] bindTypeNames = {"手机", "微信"};
    /**
     * Must keep the same length and order as bindTypeNames, because onBindViewHolder reads both
     * arrays by the same position.
     */
    private static final int[] bindTypeIcons = {R.mipmap.bind_phone, R.mipmap.bind_wx};
    private RecyclerView recyclerView;
    /**
     * Holds nothing until the first user-info response arrives; until then isBind returns false
     * and every row shows as unbound.
     */
    private HashMap<String, Boolean> bindTypeStates;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recycler_view);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The divider height is 1dp converted to pixels and truncated by the cast; at a display
        // density of 3.0 it is 3 px.
        recyclerView.addItemDecoration(new ColorDivider(Color.parseColor("#ededed"),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics())));
        // Created before the adapter is attached so the first bind pass can already query it
        // through isBind.
        bindTypeStates = new HashMap<>();
        recyclerView.setAdapter(new EasyAdapter(getActivity()) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.fragment_account_bind;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                holder.getImageView(R.id.bind_account_icon).setImageResource(bindTypeIcons[position]);
                holder.getTextView(R.id.bind_account_name).setText(bindTypeNames[position]);
                // A bound row shows the state icon; an unbound row hides it with GONE, so the icon
                // takes no layout space.
                if (isBind(bindTypeNames[position])) {
                    holder.getView(R.id.bind_account_state_icon).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.bind_account_state).setText("已绑定");
                } else {
                    holder.getView(R.id.bind_account_state_icon).setVisibility(View.GONE);
                    holder.getTextView(R.id.bind_account_state).setText("未绑定");
                }
                // The label stored as the tag is what onClick switches on; the fragment itself
                // handles clicks for every row.
                holder.itemView.setTag(bindTypeNames[position]);
                holder.itemView.setOnClickListener(BindAccountFragment.this);
            }

            @Override
            public int getItemCount() {
                return bindTypeNames.length;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the rows are recomputed after returning from the phone screens
        // or the WeChat authorization.
        getUserInfo();
    }

    /**
     * Fetches the current user, stores it in AppUser and then recomputes the rows. On a failure or
     * an unsuccessful response the loading view is hidden and the existing states stay as they
     * were.
     */
    private void getUserInfo() {
        UserInfoUtil.getUserInfo(getBaseActivity(), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    AppUser.setUserInfo(response.convertDataToObject(User.class));
                    refreshStates();
                }
            }
        });


    }

    /**
     * A channel counts as bound when its field on the stored user is non-empty: the phone number
     * for the phone, the unionid for WeChat. Both null and "" count as unbound.
     */
    private void refreshStates() {
        bindTypeStates.put("手机", !TextUtils.isEmpty(AppUser.getUser().getPhone()));
        bindTypeStates.put("微信", !TextUtils.isEmpty(AppUser.getUser().getUnionid()));
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * The containsKey check stops a missing key from unboxing a null Boolean; any label never put
     * counts as unbound.
     */
    private boolean isBind(String key) {
        return bindTypeStates.containsKey(key) && bindTypeStates.get(key);
    }

    @Override
    public void onClick(View view) {
        // Casts the tag to String, so it depends on onBindViewHolder having tagged the row; a tag
        // matching no case falls through to default.
        switch ((String) view.getTag()) {
            case "手机":
                // A bound phone opens BoundPhoneFragment and an unbound one opens
                // BindPhoneFragment. Both use RE_LOGIN, so a returned number leads to the re-login
                // in onActivityResult.
                if (isBind("手机")) {
                    JumpUtil.jumpForResult(this, BoundPhoneFragment.class.getName(), "登录手机号码", RE_LOGIN);
                } else {
                    JumpUtil.jumpForResult(this, BindPhoneFragment.class.getName(), "绑定手机号码", RE_LOGIN);
                }
                break;
            case "微信":
                // An unbound WeChat starts authorization. In the bound branch WeChat is already
                // known to be bound, so the combined check reduces to the phone check; with no
                // phone bound the click does nothing.
                if (!isBind("微信")) {
                    weChatLogin();
                } else {
                    if (isBind("手机") && isBind("微信"))
                        weChatBound();
                    break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 微信解绑
     */
    private void weChatBound() {
        // Only the positive button sends the unbind request; the negative button just closes the
        // dialog.
        TwoButtonWrapDialog dialog = TwoButtonWrapDialog.newInstance("确定解除该微信绑定？", "确定解除", "点错了");
        dialog.setOperator(new TwoButtonWrapDialog.Operator() {
            @Override
            public void clickPositiveButton() {
                weChatUnBind();
            }

            @Override
            public void clickNegativeButton() {

            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * The request carries no parameters. On success only the local map is set to unbound; AppUser
     * keeps its old unionid until the next getUserInfo on resume.
     */
    private void weChatUnBind() {
        request(RequestBuilder.post()
                .url("https://api.app.example/user/account/unbindwechat"),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            ToastUtil.show("微信解除绑定成功!");
                            bindTypeStates.put("微信", false);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        } else {
                            ToastUtil.show(response.getMessage());

                        }
                    }
                });
    }


    private void weChatLogin() {
        // Loading is shown before the SDK call and both callbacks hide it. A null throwable in
        // onError hides the loading view without a toast.
        showLoading();
        WeChatLogUtil.getInstance(getActivity()).WeChatLogin(new WeChatLogUtil.Callback() {
            @Override
            public void onComplete(final ModelWeiChat modelWeiChat) {
                hideLoading();
                bindWeChat(modelWeiChat);
            }

            @Override
            public void onError(Throwable throwable) {
                hideLoading();
                if (throwable != null) {
                    ToastUtil.show("微信登录失败");
                }
            }
        });
    }

    /**
     * 微信绑定
     */
    private void bindWeChat(final ModelWeiChat mModelWeChat) {


        // Sends the unionid, openid, nickname and avatar URL taken from the authorized WeChat
        // profile.
        request(RequestBuilder.post()
                .url("https://api.app.example/user/account/bindwechat")
                .addParameter("unionid", mModelWeChat.getUnionid())
                .addParameter("openid", mModelWeChat.getOpenid())
                .addParameter("weChatName", mModelWeChat.getNickname())
                .addParameter("weChatImg", mModelWeChat.getHeadimgurl()),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            ToastUtil.show("绑定成功，可以使用新绑定账号登录了");
                            // Marks WeChat as bound in the local map only, without reloading the
                            // user; the next resume recomputes it from the server.
                            bindTypeStates.put("微信", true);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        } else {
                            // Only state 500 is split by errcode: 5003 opens the bindRegister
                            // dialog and 5002 opens bindOther. Any other errcode under state 500
                            // shows the message.
                            if (response.getState() == 500) {
                                if (response.getErrcode() == 5003) {
                                    bindRegister(mModelWeChat);
                                } else if (response.getErrcode() == 5002) {
                                    bindOther(mModelWeChat);
                                } else {
                                    ToastUtil.show(response.getMessage());
                                }
                            } else {
                                ToastUtil.show(response.getMessage());
                            }
                        }
                    }


                });
    }

    /**
     * Reached on errcode 5003. The positive button checks the other account's data through
     * userAccount; the negative button logs into that WeChat account instead, replacing the
     * current session.
     */
    private void bindRegister(final ModelWeiChat mModelWeChat) {
        TwoButtonWrapDialog dialog = TwoButtonWrapDialog.newInstance("该微信已注册其他账号，绑定需要将此微信账号注销，您还要继续绑定吗？", "继续绑定", "登录微信账号");
        dialog.setOperator(new TwoButtonWrapDialog.Operator() {
            @Override
            public void clickPositiveButton() {
                //绑定 判断 获取用户信息
                userAccount(mModelWeChat);
            }

            @Override
            public void clickNegativeButton() {
                //登录该微信
                loginWeChat(mModelWeChat);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * 微信账号无数据时，确认注销并绑定
     */
    private void bindEmptyOff(ModelWeiChat modelWeiChat) {
        TwoButtonWrapDialog dialog = TwoButtonWrapDialog.newInstance("注销账号后此账号信息将被清除,请谨慎操作！", "注销并绑定", "登录微信账号");
        dialog.setOperator(new TwoButtonWrapDialog.Operator() {
            @Override
            public void clickPositiveButton() {
                //绑定注销接口
                bindOffNet(modelWeiChat);
            }

            @Override
            public void clickNegativeButton() {
                //登录该微信
                loginWeChat(modelWeiChat);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * 该微信已注册其他账号且账号里有数据，不允许绑定
     */
    private void bindFullOff(ModelWeiChat modelWeiChat) {
        TwoButtonWrapDialog dialog = TwoButtonWrapDialog.newInstance("该微信已注册其他账号，且账号里有个人数据，不允许被绑定。如要处理，请拨打热线：4000000000", "", "登录微信账号");
        dialog.setOperator(new TwoButtonWrapDialog.Operator() {
            @Override
            public void clickPositiveButton() {

            }

            @Override
            public void clickNegativeButton() {
                //登录该微信
                loginWeChat(modelWeiChat);

            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * 判断用户信息
     */
    private void userAccount(final ModelWeiChat modelWeiChat) {
        //微信数据接口
        request(RequestBuilder.post()
                .url("https://api.app.example/user/account/amounts")
                .addParameter("unionid", modelWeiChat.getUnionid()),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        hideLoading();
                        // An unsuccessful response hides the loading view and shows its message.
                        if (response.isSuccess()) {
                            BindEntity bindEntity = response.convertDataToObject(BindEntity.class);
//                            判断账号数据是否为全为空
                            if (bindEntity.isCircle() ||
                                    bindEntity.isOperator() ||
                                    bindEntity.getBlocked() > 0 ||
                                    bindEntity.getCash() > 0 ||
                                    bindEntity.getLive() > 0 ||
                                    bindEntity.getOrderCount() > 0 ||
                                    bindEntity.getPacket() > 0
                                    ) {
                                bindFullOff(modelWeiChat);
                            } else {
                                bindEmptyOff(modelWeiChat);
                            }
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }
                });
    }

    /**
     * 后台注销微信
     */
    private void bindOffNet(final ModelWeiChat mModelWeChat) {
        request(RequestBuilder.post()
                .url("https://api.app.example/user/account/logoffwechat")
                .addParameter("unionid", mModelWeChat.getUnionid()),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            bindWeChat(mModelWeChat);

                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }

                });
    }

    /**
     * Reached on errcode 5002. As in bindFullOff, the positive button does nothing and only the
     * negative button acts, by logging into the WeChat account.
     */
    private void bindOther(final ModelWeiChat mModelWeChat) {
        TwoButtonWrapDialog dialog = TwoButtonWrapDialog.newInstance("该微信已绑定其他账号，若要绑定,请登录该微信账号解除绑定或注销.", "", "登录微信账号", true);

        dialog.setOperator(new TwoButtonWrapDialog.Operator() {
            @Override
            public void clickPositiveButton() {

            }

            @Override
            public void clickNegativeButton() {
                //登录该微信
                loginWeChat(mModelWeChat);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * A GET login request built from the WeChat profile fields; on success the whole app session
     * moves to that WeChat account.
     */
    private void loginWeChat(final ModelWeiChat mModelWeChat) {
        request(RequestBuilder.get()
                .url("https://api.app.example/wxuser/weixinlogin")
                .addParameter("nickName", mModelWeChat.getNickname())
                .addParameter("head", mModelWeChat.getHeadimgurl())
                .addParameter("openid", mModelWeChat.getOpenid())
                .addParameter("unionid", mModelWeChat.getUnionid())
                .addParameter("v", "280"),
                new RequestListener() {

                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Response response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            loginSuccess(response);
                            ToastUtil.show("微信登录成功");
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }

                });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //微信登录用到
        UMShareAPI.get(getActivity()).release();
    }

    /**
     * The order matters. The wallet user is logged out first, then AppUser is replaced, and only
     * then does refreshStates recompute the rows from the new user. Last, the broadcast lets other
     * receivers refresh.
     */
    private void loginSuccess(Response response) {
        WalletUser.logout();
        AppUser.login(response.convertDataToObject(User.class));
        refreshStates();
        //通知其他fragment刷新
        getActivity().sendBroadcast(new Intent("net.bravivan.yilive.action_login_success"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears the current user, opens the login screen with the returned phone number and
        // finishes the host activity, so the user does not come back to this screen.
        if (requestCode == RE_LOGIN && resultCode == Activity.RESULT_OK) {
            String phoneNumber = data.getStringExtra("PHONE");
            AppUser.clear();
            LoginFragment.login(getContext(), true, phoneNumber);
            getActivity().finish();

        }
    }

    /**
     * Called by a phone screen to report a number. A null fragment is ignored. Otherwise it sets
     * RESULT_OK with the "PHONE" extra on the fragment's host activity and finishes that activity,
     * which delivers the result to whoever started it for a result.
     */
    public static void setPhone(Fragment fragment, String phoneNumber) {
        if (fragment == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("PHONE", phoneNumber);
        fragment.getActivity().setResult(Activity.RESULT_OK, data);
        fragment.getActivity().finish();
    }
}
