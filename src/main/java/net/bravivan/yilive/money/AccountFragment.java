/*
 * Shows one wallet sub-account: its cash balance, a bank-card count and a paged, pull-to-refresh
 * list of trades, with buttons that open the charge, withdraw, transfer and card screens. Session
 * data is kept in the static WalletUser holder. On resume, a stored account reuses the cached
 * balance and rechecks the pay-password flag. Without a stored account, loginZFSys logs in and
 * then fetches the balance, the password state, the first trade page and the cards. getNextPage
 * appends each page to the trades list the adapter reads, and refresh bumps a generation counter
 * so replies from earlier loads are dropped.
 */
package net.bravivan.yilive.money;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.base.PageLoadView;
import net.bravivan.yilive.money.entity.Account;
import net.bravivan.yilive.money.entity.Balance;
import net.bravivan.yilive.money.entity.Card;
import net.bravivan.yilive.money.entity.PageData;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.Trade;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.ColorDivider;
import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 账户交易明细
 */
public class AccountFragment extends BaseNotifyFragment implements View.OnClickListener, PageLoadView {

    /**
     * Reads trades directly by position, so every change to trades must be followed by
     * notifyDataSetChanged.
     */
    private EasyAdapter adapter;
    private List<Trade> trades;
    /**
     * Set from the "accountType" argument. It is sent as accountName in every trade page request
     * and decides whether the bank-card row is shown.
     */
    private String accountType;
    private TextView cashBalanceTextView;
    private TextView tvEmpty;
    private TextView bankText;

    private RefreshableRecyclerView recyclerView;
    /**
     * The last result code received for request code 18. While it is 21 or 32, onResume skips its
     * own session check, because onActivityResult has already started a new login.
     */
    private int resultCodeSign;

    /**
     * When true, the bank row and the balance header are hidden and trade requests carry paytype
     * "0".
     */
    private boolean isAgent = false;
    /**
     * Created once in init and reused by the transfer and trade-detail launches, so keys written
     * for one launch are still present in the next.
     */
    private Bundle data;


    /**
     * Opens the page for a non-agent user.
     */
    public static void open(Context context, String title, String accountType) {
        open(context, title, accountType, false);
    }

    /**
     * Packs the arguments under the keys "accountType" and "isAgent", which init reads back by the
     * same names.
     */
    public static void open(Context context, String title, String accountType, boolean isAgent) {
        Bundle data = new Bundle();
        data.putString("accountType", accountType);
        data.putBoolean("isAgent", isAgent);
        JumpUtil.jump(context, AccountFragment.class.getName(), title, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideNavigationBar();
        setContentView(R.layout.fragment_money_business_account);
        init();
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        switch (resultCodeSign) {
            case 21:
            case 32:
                break;
            default:
                checkCookieInvalidate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 18) {
            switch (resultCode) {
                case 21:
                    getActivity().setResult(resultCode);
                    loginZFSys();
                    break;
                case 32:
                    getActivity().setResult(21);
                    loginZFSys();
                    break;
            }
            resultCodeSign = resultCode;
        }
    }

    /**
     * Reads the launch arguments, which may also seed payPwdState. On KitKat and later it makes
     * the status bar translucent, then builds the empty trade list and its adapter.
     */
    private void init() {
        data = new Bundle();
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("accountType")) {
                accountType = arguments.getString("accountType");
            }
            if (arguments.containsKey("isAgent")) {
                isAgent = arguments.getBoolean("isAgent");
            }
            if (arguments.containsKey("payPwdState")) {
                payPwdState = arguments.getString("payPwdState");
            }
        }
        // 沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ContainerActivity activity = getContainerActivity();
            if (activity != null) {
                Window window = activity.getWindow();
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        }
        initAdapter();
    }

    private void initAdapter() {
        trades = new ArrayList<>();
        // Every row uses one layout. The sign and colour come from isAmountFlow: for an amount of
        // 12.5, true shows "+" before the formatted money string in dark grey, and false shows "-"
        // in red.
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public int getItemLayout(int type) {
                return R.layout.item_money_trade_history;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                Trade trade = trades.get(position);
                holder.getTextView(R.id.trade_time).setText(trade.getDatatime());
                holder.getTextView(R.id.trade_type).setText(trade.getTrantype());
                String amount = Utils.getMoneyString(trade.getAmount());

                if (trade.isAmountFlow()) {
                    amount = "+" + amount;
                    holder.getTextView(R.id.trade_amount).setTextColor(Color.parseColor("#333333"));
                    holder.getTextView(R.id.trade_amount).setText(amount);
                } else {
                    amount = "-" + amount;
                    holder.getTextView(R.id.trade_amount).setTextColor(Color.parseColor("#E6231B"));
                    holder.getTextView(R.id.trade_amount).setText(amount);
                }

                // The row's tag holds its adapter position, which the default branch of onClick
                // reads to open that trade's detail.
                holder.itemView.setOnClickListener(AccountFragment.this);
                holder.itemView.setTag(position);
            }

            @Override
            public int getItemCount() {
                return trades.size();
            }
        };
    }

    @Override
    protected void findViews() {
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        cashBalanceTextView = (TextView) findViewById(R.id.cash_balance_content);
        ImageView czView = (ImageView) findViewById(R.id.cash_balance_cz);
        ImageView txView = (ImageView) findViewById(R.id.cash_balance_tx);
        ImageView zzView = (ImageView) findViewById(R.id.cash_balance_zz);
        // 银行卡布局和文本框
        LinearLayout bankLayout = (LinearLayout) findView(R.id.cash_bank_layout);
        bankText = (TextView) findView(R.id.cash_bank_text);
        if ("现金账户".equals(accountType)) {
            bankLayout.setVisibility(View.VISIBLE);
        }
        // 代理用户 不需要显示银行卡
        if (isAgent) {
            bankLayout.setVisibility(View.GONE);
            findView(R.id.cash_balance_header).setVisibility(View.GONE);
        }
        czView.setOnClickListener(this);
        txView.setOnClickListener(this);
        zzView.setOnClickListener(this);
        bankLayout.setOnClickListener(this);
        findView(R.id.container_navigation_bar_back).setOnClickListener(this);
        findView(R.id.container_navigation_bar_desc).setOnClickListener(this);
        // 分割线
        recyclerView = (RefreshableRecyclerView) findView(R.id.refreshable_recycler_view);
        recyclerView.getRecyclerView().addItemDecoration(new ColorDivider(getResources().getColor(R.color.divider), 1));
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AccountFragment.this.refresh();
            }
        });
        recyclerView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                AccountFragment.this.getNextPage();
            }
        });
        recyclerView.getRecyclerView().setAdapter(adapter);
        // On first open there is often no stored wallet account yet, and then refresh's
        // getNextPage returns without a request. The list is filled later, when loginZFSys
        // succeeds and calls refresh again.
        getMyCards();
        refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cash_balance_cz:
                accountCharge();
                break;
            case R.id.cash_balance_tx:
                accountTakeOut();
                break;
            case R.id.cash_balance_zz:
                accountTakeOutOther();
                break;
            case R.id.cash_bank_layout:
                // Uses request code 18 so the card screen's result comes back through
                // onActivityResult.
                JumpUtil.jumpForResult(this, MyCardFragment.class.getName(), "我的银行卡", 18);
                break;
            case R.id.container_navigation_bar_back:
                clickToBack();
                break;
            case R.id.container_navigation_bar_desc:
                WebViewFragment.openUrl(getContext(), "钱袋子说明",
                        "https://api.live.example/web/html/rules/rules.html", false);
                break;
            default: {
                sendTradeDetail((int) v.getTag());
                break;
            }
        }
    }

    /**
     * Only updates the bank row's title with the number of bound cards; three cards give a count
     * of 3 in the parentheses. A failed or unsuccessful reply leaves the text unchanged.
     */
    private void getMyCards() {
        RequestBuilder builder = RequestBuilder.post()
                .url("https://pay.wallet.example/user/bank/listbindbankcard")
                .useCookie("https://pay.wallet.example")
                .addParameter("v", "3.0.01");
        request(builder, new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    List<Card> cardList = response.convertList(Card.class);
                    String bankTitle = "我的银行卡(" + cardList.size() + ")";
                    bankText.setText(bankTitle);
                }
            }
        });
    }

    /**
     * Only the value "yes" unlocks charge, withdraw and transfer. It stays empty until
     * checkPwdState answers or a "payPwdState" argument provides it.
     */
    private String payPwdState = "";

    /**
     * 登录钱袋子系统
     */
    private void loginZFSys() {
        RequestBuilder builder = RequestBuilder.post()
                .url("https://pay.wallet.example/api/user/login")
                .saveCookie("https://pay.wallet.example")
                .addParameter("isStore", "4")
                .addParameter("sn", AppUser.getSn());
        request(builder, new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    WalletUser.setAccount(response.convert(Account.class));
                    // 首先刷新现金账户余额
                    getBalance();
                    checkPwdState();
                    refresh();
                    getMyCards();
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

    /**
     * 银行取账户余额
     */
    private void getBalance() {
        RequestBuilder builder = RequestBuilder.post()
                .url("https://pay.wallet.example/user/bank/search/accountbalance")
                .useCookie("https://pay.wallet.example")
                .addParameter("payaccount", WalletUser.getAccount().getPayaccount())
                .addParameter("seckey", WalletUser.getAccount().getSeckey());
        request(builder, new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    WalletUser.setBalance(response.convert(Balance.class));
                    Balance balance = WalletUser.getBalance();
                    showCashBalance(balance);
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

    /**
     * Copies the "isSet" field of the reply's data object into payPwdState as a string; an
     * unsuccessful reply leaves the old value.
     */
    private void checkPwdState() {
        RequestBuilder builder = RequestBuilder.post()
                .url("https://pay.wallet.example/user/account/isAreadySetPayPwd")
                .useCookie("https://pay.wallet.example");
        request(builder, new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    payPwdState = response.getDatabody().getAsJsonObject().get("isSet").getAsString();
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

    /**
     * 账户充值
     */
    private void accountCharge() {
        // Without a pay password, this opens password setup with a plain jump, so nothing comes
        // back to onActivityResult. The flag is requested again on a later resume that has a
        // stored account.
        if (!TextUtils.isEmpty(payPwdState) && "yes".equals(payPwdState)) {
            JumpUtil.jumpForResult(this, AccountChargeFragment.class.getName(), "充值", 18);
        } else {
            JumpUtil.jump(getContext(), SetPayPwdFragment.class.getName(), "设置支付密码");
        }
    }

    /**
     * 余额提现
     */
    private void accountTakeOut() {
        if (!TextUtils.isEmpty(payPwdState) && "yes".equals(payPwdState)) {
            JumpUtil.jumpForResult(this, TakeOutFragment.class.getName(), "余额提现", 18);
        } else {
            JumpUtil.jump(getContext(), SetPayPwdFragment.class.getName(), "设置支付密码");
        }
    }

    /**
     * 转到他人现金账户
     */
    private void accountTakeOutOther() {
        if (!TextUtils.isEmpty(payPwdState) && "yes".equals(payPwdState)) {
            // Marks the shared bundle with takeOutOther = 1 before launching with request code 18.
            data.putInt("takeOutOther", 1);
            JumpUtil.jumpForResult(this, TakeOutOtherFragment.class.getName(), "转到他人现金账户", data, 18);
        } else {
            JumpUtil.jump(getContext(), SetPayPwdFragment.class.getName(), "设置支付密码");
        }
    }


    /**
     * 交易明细
     */
    private void sendTradeDetail(int position) {
        String urderNumber = trades.get(position).getSourceid();
        String tranType = trades.get(position).getTrantype();
        double amount = trades.get(position).getAmount();
        String adTime = trades.get(position).getDatatime();
        String description = trades.get(position).getDescription();
        data.putString("orderNumber", urderNumber);
        data.putString("tranType", tranType);
        data.putDouble("amount", amount);
        data.putString("addTime", adTime);
        data.putString("description", description);
        JumpUtil.jump(getContext(), TradeDetailFragment.class.getName(), "交易详情", data);

    }

    /**
     * 检查帐户登录状态是否还在
     */
    private void checkCookieInvalidate() {
        if (WalletUser.getAccount() != null) {
            showCashBalance(WalletUser.getBalance());
            checkPwdState();
        } else {
            loginZFSys();
        }
    }

    /**
     * 显示现金账户的余额
     */
    private void showCashBalance(Balance balance) {
        if (balance != null) {
            String amount = Utils.getMoneyString(balance.getAmount());
            cashBalanceTextView.setText(amount);
        }
    }

    // 分页加载

    private int pageNo = 0;
    /**
     * Incremented on each refresh. Each page request captures it and ignores its reply if it has
     * changed, so a slow reply from before a refresh cannot append old rows to the cleared list.
     */
    private int loadGeneration = 0;

    @Override
    public void refresh() {
        pageNo = 0;
        loadGeneration++;
        trades.clear();
        adapter.notifyDataSetChanged();
        recyclerView.setCanLoadMore(true);
        getNextPage();
    }

    @Override
    public void getNextPage() {
        Account account = WalletUser.getAccount();
        if (account == null) {
            return;
        }
        final String userAccount = account.getPayaccount();
        pageNo++;
        final int generation = loadGeneration;
        RequestBuilder builder = RequestBuilder.post()
                .url("https://pay.wallet.example/user/bank/search/subaccountlist")
                .useCookie("https://pay.wallet.example")
                .addParameter("account", userAccount)
                .addParameter("accountName", accountType)
                .addParameter("pageindex", String.valueOf(pageNo))
                .addParameter("pagecount", "20");
        if (isAgent) {
            builder.addParameter("paytype", "0");
        }
        request(builder, new QDZRequestListener() {
            @Override
            public void onStart() {
                startLoading();
            }

            @Override
            public void onFail(Throwable error) {
                // A reply from before the latest refresh is dropped, so it neither stops the
                // current spinner nor disables load-more.
                if (generation != loadGeneration) {
                    return;
                }
                finishLoading();
                recyclerView.setCanLoadMore(false);
            }

            @Override
            public void onSuccess(Response response) {
                if (generation != loadGeneration) {
                    return;
                }
                finishLoading();
                if (response.isSuccess()) {
                    PageData data = response.convert(PageData.class);
                    trades.addAll(data.convertList(Trade.class));
                    adapter.notifyDataSetChanged();
                    // A page reporting no next page ends loading more until the next refresh.
                    if (!data.isHasNextPage()) {
                        recyclerView.setCanLoadMore(false);
                    }
                    // 有交易数据才会显示
                    if (data.getTotalCount() == 0) {
                        tvEmpty.setVisibility(View.VISIBLE);
                    } else {
                        tvEmpty.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.show(response.getMsg());
                    recyclerView.setCanLoadMore(false);
                }
            }
        });
    }

    @Override
    public void startLoading() {
        if (pageNo == 1) {
            recyclerView.getSwipeRefreshLayout().setRefreshing(true);
        }
    }

    @Override
    public void finishLoading() {
        // Called only for replies of the current generation, whether they succeed or fail.
        recyclerView.complete();
    }
}
