/*
 * Shows the QR-code collection account: its balance, a discount notice and a paged list of
 * transactions, with buttons that lead to the withdrawal and transfer screens. The data comes from
 * a wallet service. Its login stores a cookie and an Account in WalletUser, and the balance,
 * password-state, discount and history requests send that cookie back. onResume either shows the
 * cached balance or logs in again, and a successful login then starts the other requests together.
 * Paging keeps pageNo and pageGeneration in the fragment, so a refresh causes replies to pages
 * requested before it to be ignored. Results from the withdrawal and transfer screens come back
 * through onActivityResult under request code 18.
 */
package net.bravivan.yilive.shouqianbao;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.agents.AgentUserInfoFragment;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.money.SetPayPwdFragment;
import net.bravivan.yilive.money.entity.Account;
import net.bravivan.yilive.money.entity.Balance;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 收款码账户
 */
public class ShoukuanmaAccountFragment extends BaseNotifyFragment implements PageLoadView {

    /**
     * Holds the discount text set by getFeeRatio, or the message saying no discount applies.
     */
    private TextView sqmNoticeTextView;
    private TextView sqmBalanceTextView;
    /**
     * Empty-state view, shown only when no history item has been loaded at all and hidden again by
     * each refresh.
     */
    private View noneView;
    private RefreshableRecyclerView recyclerView;
    private EasyAdapter adapter;
    /**
     * Rows shown by the adapter; refresh clears it and each successful page appends up to 20
     * entries.
     */
    private List<History.Item> items;
    /**
     * Index of the last page requested, counted from 1; refresh sets it to 0 so the following
     * getNextPage asks for page 1, and startLoading checks for the value 1 to recognise the first
     * page.
     */
    private int pageNo;
    /**
     * Last result code received for request code 18. While it equals 21, onResume skips the cookie
     * check because onActivityResult has already started a fresh login, and it keeps that value
     * until another result for request 18 arrives.
     */
    private int resultCodeSign;
    /**
     * Whether a payment password exists, taken first from the fragment arguments and later
     * overwritten by checkPwdState; only the exact text "yes" lets the two balance buttons open
     * their screens.
     */
    private String payPwdState;
    /**
     * Counter raised by every refresh. Each page request remembers the value it started with, and
     * a reply whose value no longer matches is ignored, so a late page from before a refresh is
     * not appended to the new list.
     */
    private int pageGeneration;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before findViews, because findViews attaches the adapter that init creates
        // and then requests the first page.
        init();
        setContentView(R.layout.fragment_shoukuanma_account);
        findViews();
        // The discount notice is requested here and again after each successful login.
        getFeeRatio();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 收款码提现退出，不再执行此操作
        if (resultCodeSign != 21) {
            // Android delivers onActivityResult before onResume, so a 21 from the withdrawal flow
            // is already stored when this check runs; in every other case the cached balance is
            // shown or login is redone.
            checkCookieInvalidate();
        }
    }

    /**
     * 获取结果码
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 18, used by both balance buttons, is handled. Result 21 is passed on
        // to the hosting activity and triggers a new login that reloads every figure, and any
        // result code is then stored for onResume.
        switch (requestCode) {
            case 18:
                switch (resultCode) {
                    case 21:
                        getActivity().setResult(resultCode);
                        loginZFSys();
                        break;
                }
                resultCodeSign = resultCode;
                break;
        }
    }

    private void init() {
        // Arguments are optional; without them payPwdState stays null until checkPwdState answers,
        // and in the meantime the buttons send the user to set a password.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("payPwdState")) {
                payPwdState = bundle.getString("payPwdState");
            }
        }

        items = new ArrayList<>();
        adapter = new EasyAdapter(getActivity()) {

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_shoukuanma_history;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                History.Item item = items.get(position);
                String amount;
                // amountFlow true marks money coming in and is drawn green with a plus sign; false
                // is drawn red with a minus sign put in front of amount as received.
                if (item.amountFlow) {
                    holder.getTextView(R.id.history_amount).setTextColor(Color.parseColor("#43c959"));
                    amount = "+" + item.amount;
                } else {
                    holder.getTextView(R.id.history_amount).setTextColor(Color.parseColor("#ff3f3f"));
                    amount = "-" + item.amount;
                }
                holder.getTextView(R.id.history_amount).setText(amount);
                String tranType = item.tranType;
                // A null tranType is mapped to the empty string because switching on a null String
                // throws NullPointerException; the empty string then takes the default branch.
                if (TextUtils.isEmpty(tranType)) {
                    tranType = "";
                }
                switch (tranType) {
                    case "提现":
                        ImageLoadUtils.loadCircleImage(getContext(), item.headImg, R.mipmap.icon_default_head_v3, R.mipmap.icon_default_head_v3, holder.getImageView(R.id.history_head));
                        holder.getTextView(R.id.history_name).setText("账户提现");
                        holder.getTextView(R.id.history_from).setText(item.bankName);
                        break;
                    case "手续费":
                        holder.getImageView(R.id.history_head).setImageResource(R.mipmap.trade_history_fee);
                        holder.getTextView(R.id.history_name).setText("提现手续费");
                        holder.getTextView(R.id.history_from).setText("");
                        break;
                    case "提现退还":
                        holder.getImageView(R.id.history_head).setImageResource(R.mipmap.trade_history_back);
                        holder.getTextView(R.id.history_name).setText("提现退还");
                        holder.getTextView(R.id.history_from).setText("");
                        break;
                    case "提现手续费退还":
                        holder.getImageView(R.id.history_head).setImageResource(R.mipmap.trade_history_back);
                        holder.getTextView(R.id.history_name).setText("提现手续费退还");
                        holder.getTextView(R.id.history_from).setText("");
                        break;
                    case "转账":
                        // For transfers the avatar comes from headImg when money came in and from
                        // payHeadImg when it went out.
                        if (item.amountFlow) {
                            ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(item.headImg), holder.getImageView(R.id.history_head));
                        } else {
                            ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(item.payHeadImg), holder.getImageView(R.id.history_head));
                        }
                        holder.getTextView(R.id.history_name).setText(item.payOrgName);
                        holder.getTextView(R.id.history_from).setText(item.payUserType);
                        break;
                    default:
                        // The remaining types are sorted by payer kind, and a null payUserType
                        // falls to the innermost default. Each branch here sets the date itself
                        // and returns, so the shared date line below is reached only by the named
                        // transaction types above.
                        switch (item.payUserType == null ? "" : item.payUserType) {
                            case "支付宝用户":
                                holder.getImageView(R.id.history_head).setImageResource(R.mipmap.trade_history_alipay);
                                holder.getTextView(R.id.history_name).setText(item.payUserType);
                                holder.getTextView(R.id.history_from).setText("");
                                holder.getTextView(R.id.history_date).setText(item.addTime);
                                return;
                            case "微信用户":
                                holder.getImageView(R.id.history_head).setImageResource(R.mipmap.trade_history_wechat);
                                holder.getTextView(R.id.history_name).setText(item.payUserType);
                                holder.getTextView(R.id.history_from).setText("");
                                holder.getTextView(R.id.history_date).setText(item.addTime);
                                return;
                            default:
                                ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(item.headImg), holder.getImageView(R.id.history_head));
                                holder.getTextView(R.id.history_name).setText(item.payOrgName);
                                holder.getTextView(R.id.history_from).setText(item.payUserType);
                                holder.getTextView(R.id.history_date).setText(item.addTime);
                                return;
                        }
                }
                holder.getTextView(R.id.history_date).setText(item.addTime);
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
    }

    @Override
    protected void findViews() {
        sqmNoticeTextView = (TextView) findViewById(R.id.sqm_notice);
        sqmBalanceTextView = (TextView) findViewById(R.id.sqm_balance_content);
        noneView = findViewById(R.id.sqm_trade_history_none);
        recyclerView = (RefreshableRecyclerView) findViewById(R.id.refreshable_recycler_view);

        // Draws a one-pixel light grey line between rows.
        recyclerView.getRecyclerView().addItemDecoration(new ColorDivider(Color.parseColor("#eeeeee"), 1));
        recyclerView.getRecyclerView().setAdapter(adapter);

        // Listeners are attached and the first page is requested only after every view has been
        // found.
        registerViews();
        refresh();
    }

    @Override
    protected void registerViews() {
        findView(R.id.sqm_balance_tx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Withdrawal opens with request code 18 so its result comes back to
                // onActivityResult; without a confirmed password the user is sent to the password
                // setup screen instead, which returns no result.
                if (!TextUtils.isEmpty(payPwdState) && "yes".equals(payPwdState)) {
                    JumpUtil.jumpForResult(ShoukuanmaAccountFragment.this, TakeOutFragment.class.getName(), "收款码提现", 18);
                } else {
                    JumpUtil.jump(getContext(), SetPayPwdFragment.class.getName(), "设置支付密码");
                }
            }
        });
        findView(R.id.sqm_balance_zz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(payPwdState) && "yes".equals(payPwdState)) {
                    // Transfer shares request code 18 and the same password check as withdrawal.
                    JumpUtil.jumpForResult(ShoukuanmaAccountFragment.this, TakeOutMineOrOtherFragment.class.getName(), "收款码账户", 18);
                } else {
                    JumpUtil.jump(getContext(), SetPayPwdFragment.class.getName(), "设置支付密码");
                }
            }
        });

        // Pull-to-refresh restarts the list from page 1, and reaching the end of the list asks for
        // the next page.
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNextPage();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The extra title-bar button is added only when getContainerActivity returns a host.
        final ContainerActivity containerActivity = getContainerActivity();
        if (containerActivity != null) {
            containerActivity.addTextButton("收款码", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JumpUtil.jump(containerActivity, MyShouqianbaoFragment.class.getName(),"我的收款码");
                }
            });
        }
    }

    /**
     * 登录收钱宝 获取数据
     */
    private void loginZFSys() {
        // Login saves the service cookie that the other requests in this class send back through
        // useCookie.
        request(RequestBuilder.post()
                        .url("https://pay.wallet-service.example/api/user/login")
                        .saveCookie("https://pay.wallet-service.example")
                        .addParameter("isStore", "4")
                        .addParameter("sn", AppUser.getSn())
                , new QDZRequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Response result) {
                        hideLoading();
                        if (result.isSuccess()) {
                            // The account is kept in WalletUser, so later onResume calls find it
                            // and skip logging in.
                            WalletUser.setAccount(result.convert(Account.class));
                            // 获取账户余额
                            getBalance();
                            // These requests are sent only after login has saved the cookie they
                            // reuse. All of them are started at once, so their completion order is
                            // not fixed.
                            refresh();
                            checkPwdState();
                            getFeeRatio();
                        } else {
                            ToastUtil.show(result.getMsg());
                        }
                    }
                });
    }

    /**
     * 获取余额
     */
    private void getBalance() {
        // Reads payaccount and seckey from the Account stored by login; this method is called only
        // from the login success path, after that Account has been set.
        request(RequestBuilder.post()
                .url("https://pay.wallet-service.example/user/bank/search/accountbalance")
                .useCookie("https://pay.wallet-service.example")
                .addParameter("payaccount", WalletUser.getAccount().getPayaccount())
                .addParameter("seckey", WalletUser.getAccount().getSeckey())

                , new QDZRequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Response result) {
                        hideLoading();
                        if (result.isSuccess()) {
                            // The fetched balance is cached in WalletUser and then shown, so
                            // checkCookieInvalidate can display it later without a request.
                            WalletUser.setBalance(result.convert(Balance.class));
                            Balance balance = WalletUser.getBalance();
                            showSqmBalance(balance);
                        } else {
                            ToastUtil.show(result.getMsg());
                        }
                    }
                });
    }

    /**
     * 检查支付密码是否设置
     */
    private void checkPwdState() {
        request(RequestBuilder.post()
                        .url("https://pay.wallet-service.example/user/account/isAreadySetPayPwd")
                        .useCookie("https://pay.wallet-service.example")
                , new QDZRequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Response result) {
                        hideLoading();
                        if (result.isSuccess()) {
                            // The isSet value replaces payPwdState as a string, and the balance
                            // buttons compare it with "yes".
                            payPwdState = result.getDatabody().getAsJsonObject().get("isSet").getAsString();
                        } else {
                            ToastUtil.show(result.getMsg());
                        }
                    }
                });
    }

    /**
     * 获取代理商折扣数
     */
    private void getFeeRatio() {
        request(RequestBuilder.post()
                        .url("https://pay.wallet-service.example/user/liveUserRatio/findLiveUserRatioByUser")
                        .useCookie("https://pay.wallet-service.example")
                        .addParameter("orgId", AppUser.getUser().getNumber())

                , new QDZRequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Response result) {
                        hideLoading();
                        if (result.isSuccess()) {
                            AgentUserInfoFragment.FeeRatio ratio = result.convert(AgentUserInfoFragment.FeeRatio.class);
                            // A failed request, an error answer or a null ratio leaves the notice
                            // text unchanged.
                            if (ratio != null) {
                                if (ratio.isHave()) {
                                    DecimalFormat df = new DecimalFormat("#.#");
                                    // The ratio is scaled by ten and shown with at most one
                                    // decimal: 0.85 gives 8.5 and "8.5折", 0.9 gives 9.0 and "9折".
                                    // A product with more than one decimal place, such as 0.855
                                    // giving 8.55, is rounded half up to 8.6.
                                    sqmNoticeTextView.setText(String.format("当前折扣值：%s折！", df.format(ratio.getNumber().multiply(new BigDecimal(10)).setScale(1, RoundingMode.HALF_UP))));
                                } else {
                                    sqmNoticeTextView.setText("您尚未参与收款码折扣，请联系上级运营商或平台设置");
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 检查Cookie是否失效
     */
    private void checkCookieInvalidate() {
        // 保存着账户则直接取值
        Account account = WalletUser.getAccount();
        // With a stored account, the cached balance is shown without a new balance request and
        // only the password state is checked again. Without one, login is redone, which also
        // fetches the balance, reloads the list and refreshes the discount.
        if (account != null) {
            Balance balance = WalletUser.getBalance();
            showSqmBalance(balance);
            checkPwdState();
        } else {
            loginZFSys();
        }
    }

    /**
     * 收款码中的账户余额
     */
    private void showSqmBalance(Balance balance) {
        // A null balance leaves the previous text in place; otherwise the QR-code amount is
        // formatted by Utils.getMoneyString.
        if (null != balance) {
            String sqmTotalAmount = Utils.getMoneyString(balance.getQrCodePrice());
            sqmBalanceTextView.setText(sqmTotalAmount);
        }
    }

    @Override
    public void refresh() {
        // Resetting pageNo to 0 lets getNextPage advance it to 1, and raising the generation makes
        // replies to older page requests be ignored.
        pageNo = 0;
        pageGeneration++;
        items.clear();
        adapter.notifyDataSetChanged();
        // Load more is turned back on, because a previous short page or failure may have switched
        // it off.
        recyclerView.setCanLoadMore(true);
        resetLoading();
        noneView.setVisibility(View.GONE);
        getNextPage();
    }

    @Override
    public void getNextPage() {
        // pageNo is advanced before the request, so it names the page now being fetched, and it
        // stays advanced even if the request fails.
        pageNo++;
        // Captured so the callbacks can tell whether a refresh happened while this page was in
        // flight.
        final int generation = pageGeneration;
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://pay.wallet-service.example/user/QRCodeTransaction/findQRCodeTransactionByPage")
                .useCookie("https://pay.wallet-service.example")
                .addParameter("pageindex", "" + pageNo)
                .addParameter("pagecount", "20");

        request(requestBuilder, new QDZRequestListener() {
            @Override
            public void onStart() {
                // onStart has no generation check; startLoading shows the spinner only for page 1.
                startLoading();
            }

            @Override
            public void onFail(Throwable e) {
                if (generation != pageGeneration) {
                    return;
                }
                finishLoading();
                // A failed page stops further load-more calls until the next refresh.
                recyclerView.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(Response result) {
                if (generation != pageGeneration) {
                    return;
                }
                finishLoading();
                if (result.isSuccess()) {
                    History history = result.convert(History.class);

                    // A body that converts to null ends paging, while a missing data list returns
                    // without changing load-more or the empty view.
                    if (null == history) {
                        recyclerView.setCanLoadMore(false);
                        return;
                    }

                    if (history.data == null) {
                        return;
                    }
                    items.addAll(history.data);
                    adapter.notifyDataSetChanged();

                    // A short page is taken as the last one: with 20 per page, a reply of 13 items
                    // turns load more off, while exactly 20 leaves it on and the next request may
                    // come back empty.
                    if (history.data.size() < 20) {
                        recyclerView.setCanLoadMore(false);
                    }
                    // items holds every page loaded so far, so the empty view appears only when
                    // nothing has been loaded at all, for example a first page with 0 items.
                    if (items.isEmpty()) {
                        recyclerView.setCanLoadMore(false);
                        noneView.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.show(result.getMsg());
                    recyclerView.setCanLoadMore(false);
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // Only the first page shows the swipe spinner; later pages are requested through the
        // load-more listener.
        if (pageNo == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // Called for every reply of the current generation, success or error, to end the list's
        // loading state.
        recyclerView.complete();
    }

    /**
     * Shape of the history reply, filled by result.convert; data holds one page of rows.
     */
    private static class History {

        private List<Item> data;
        private AddOns addOns;

        /**
         * One transaction row: tranType and payUserType choose the icon and labels in the adapter,
         * and amount is shown with a sign taken from amountFlow.
         */
        private static class Item {
            private String id;
            private String amount;
            private boolean amountFlow;
            private String account;
            private String payUserType;
            private String headImg;
            private String orgName;
            private String addTime;
            private String orgId;
            private String bankName;
            private String payOrgName;
            private String payHeadImg;
            private String orderNumber;
            private String tranType;
        }

        private static class AddOns {
            private int ct;
            private String totalAmount;
        }

    }
}
