/*
 * Shows the wallet balance and a grid of recharge amounts, and hands the chosen amount to
 * PayFragment for payment. On creation it builds the list adapter, binds the views and logs into
 * the wallet service. The login response is stored in WalletUser and then triggers two independent
 * requests, one for the balance and one for the recharge options. The adapter, the click handler
 * and initialDiscount share chargeInfo and selection. Tapping a list item stores the chosen Charge
 * and redraws the grid to highlight it. A promotion state of "ing" turns on the bonus labels and
 * the promotion date rows.
 */
package net.bravivan.yilive.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.money.entity.Account;
import net.bravivan.yilive.money.entity.Balance;
import net.bravivan.yilive.money.entity.Charge;
import net.bravivan.yilive.money.entity.ChargeInfo;
import net.bravivan.yilive.money.entity.PayInfo;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.money.entity.WalletUser;
import net.bravivan.yilive.pay.PayFragment;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.FixedGridRecyclerView;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class ChargeFragment extends BaseNotifyFragment implements View.OnClickListener {
    private TextView totalAccount;
    private RecyclerView.Adapter adapter;
    /**
     * Null until the recharge list arrives. Until then getItemCount returns 0, so onBindViewHolder
     * and getDiscount only run once it is set.
     */
    private ChargeInfo chargeInfo;
    private LinearLayout mChargeLayout;
    /**
     * The Charge the user tapped, or null before any tap. Pressing pay with no selection only
     * shows a toast.
     */
    private Charge selection;
    private LinearLayout mDateStart;
    private LinearLayout mDateEnd;
    private TextView startDate;
    private TextView endDate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before it is set on the grid a few lines below, so init runs
        // first.
        init();
        setContentView(R.layout.fragment_money_charge);
        mChargeLayout = (LinearLayout) findView(R.id.money_charge_layout);
        // The recharge section and the two date rows start hidden. The section appears when the
        // list request succeeds; the dates appear only when the state is "ing".
        mChargeLayout.setVisibility(View.GONE);
        mDateStart = (LinearLayout) findView(R.id.account_start_date);
        mDateEnd = (LinearLayout) findView(R.id.account_end_date);
        mDateStart.setVisibility(View.GONE);
        mDateEnd.setVisibility(View.GONE);
        totalAccount = (TextView) findView(R.id.tv_account_total);
        startDate = (TextView) findView(R.id.tv_date_start);
        endDate = (TextView) findView(R.id.tv_date_end);
        TextView accountWeb = (TextView) findView(R.id.tv_account_web);
        accountWeb.setText(Html.fromHtml("点击确认，即表示同意<u><font color = \"#ff7200\">《充值协议》</font></u>"));
        accountWeb.setOnClickListener(this);
        findViewById(R.id.charge_pay).setOnClickListener(this);
        ((FixedGridRecyclerView) findView(R.id.charge_list)).setAdapter(adapter);
        // Starts the request chain: login, then the balance and the recharge list.
        login();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a payment that PayFragment reports as successful closes this screen, passing result
        // code 19 back. Any other result leaves the screen open.
        if (PayFragment.paySuccess(data)) {
            getActivity().setResult(19);
            getActivity().finish();
        }
    }

    private void init() {
        // Each item shows a recharge amount, an optional bonus label and a highlight when it is
        // the current selection.
        adapter = new EasyAdapter(getActivity()) {

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                Charge charge = chargeInfo.getAmounts().get(position);
                String value = Utils.getMoneyString(charge.getRechargeAmount()) + "元";
                holder.getTextView(R.id.charge_value).setText(value);
                // Outside the "ing" state getDiscount returns empty text, which hides the bonus
                // label and clears it for the recycled view. In that state a discount of 10
                // becomes a label built from Utils.getMoneyString(10).
                String sale = getDiscount(charge.getDiscountAmount());
                if (TextUtils.isEmpty(sale)) {
                    holder.getTextView(R.id.charge_sale).setVisibility(View.GONE);
                    holder.getTextView(R.id.charge_sale).setText("");
                } else {
                    holder.getTextView(R.id.charge_sale).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.charge_sale).setText(sale);
                }
                // Items are matched to the selection by id rather than position, so the highlight
                // follows the selected Charge.
                if (selection != null && selection.getId().equals(charge.getId())) {
                    holder.itemView.setBackgroundResource(R.drawable.shape_rec_main_corner_4dp);
                    holder.getTextView(R.id.charge_value).setTextColor(getContext().getResources().getColor(R.color.white));
                    holder.getTextView(R.id.charge_sale).setTextColor(getContext().getResources().getColor(R.color.white));
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.shape_rec_trans_stroke_d7d7d7_corner_4dp);
                    holder.getTextView(R.id.charge_value).setTextColor(getContext().getResources().getColor(R.color.common_title));
                    holder.getTextView(R.id.charge_sale).setTextColor(getContext().getResources().getColor(R.color.color_999999));
                }
                // onClick's default branch reads this position tag to find the tapped Charge.
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(ChargeFragment.this);
            }

            @Override
            public int getItemCount() {
                if (chargeInfo == null) return 0;
                return chargeInfo.getAmounts().size();
            }

            private String getDiscount(double discount) {
                if ("ing".equals(chargeInfo.getState())) {
                    return "送" + Utils.getMoneyString(discount) + "元";
                } else {
                    return "";
                }
            }

            @Override
            public int getItemLayout(int position) {
                return R.layout.item_money_charge;
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.charge_pay:
                if (selection == null) {
                    ToastUtil.show("请选择充值金额");
                } else {
                    // The daifu array holds three texts. The first and third are both the recharge
                    // amount. The second is the bonus: with a discount of 10 it is built from 10
                    // in the "ing" state and from 0.0 in any other state.
                    PayFragment.pay(this, PayInfo.newPayInfo(PayInfo.PAY_TYPE_CHARGE)
                            .setAmount(selection.getRechargeAmount())
                            .setDaifuInfo(new String[]{
                                    Utils.getMoneyString(selection.getRechargeAmount()) + "元",
                                    Utils.getMoneyString("ing".equals(chargeInfo.getState()) ? selection.getDiscountAmount() : 0.0) + "元",
                                    Utils.getMoneyString(selection.getRechargeAmount()) + "元"}), "");
                }
                break;
            case R.id.tv_account_web:
                WebViewFragment.openUrl(getContext(), "充值协议", "https://api.livestream.example/web/html/charge/charge.html", false);
                break;
            // Any click other than the two ids above is treated as a list item, and its tag is
            // cast to Integer.
            default:
                // list items carry their position as tag
                selection = chargeInfo.getAmounts().get((Integer) v.getTag());
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Logs in with the device sn and saves the session cookie for the wallet host. The other
     * requests in this class send that cookie through useCookie. Balance and list are requested
     * only after a successful login, since the balance needs the stored account.
     */
    private void login() {
        request(RequestBuilder.post()
                .url("https://pay.wallet.example/api/user/login")
                .saveCookie("https://pay.wallet.example")
                .addParameter("isStore", "4")
                .addParameter("sn", AppUser.getSn()), new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("网络异常，请稍后重试");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    WalletUser.setAccount(response.convert(Account.class));
                    getBalance();
                    getChargeList();
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

    /**
     * Failures only hide the loader. Success stores the Balance in WalletUser and shows its bail
     * value as the total.
     */
    private void getBalance() {
        request(RequestBuilder.post()
                .url("https://pay.wallet.example/user/bank/search/accountbalance")
                .useCookie("https://pay.wallet.example")
                .addParameter("payaccount", WalletUser.getAccount().getPayaccount())
                .addParameter("seckey", WalletUser.getAccount().getSeckey()), new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    WalletUser.setBalance(response.convert(Balance.class));
                    totalAccount.setText(Utils.getRMBMoneyString(WalletUser.getBalance().getBail()));
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

    /**
     * Sends no parameters beyond the saved cookie. Success reveals the recharge section, stores
     * chargeInfo, applies the promotion state and redraws the grid.
     */
    private void getChargeList() {
        request(RequestBuilder.post()
                .url("https://pay.wallet.example/user/live/rechargeConfig/getList")
                .useCookie("https://pay.wallet.example"), new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    mChargeLayout.setVisibility(View.VISIBLE);
                    chargeInfo = response.convert(ChargeInfo.class);
                    initialDiscount();
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

    /**
     * Shows the start and end dates only for state "ing". In any other state the rows stay hidden,
     * as onCreate left them.
     */
    private void initialDiscount() {
        if (chargeInfo == null) {
            return;
        }
        if ("ing".equals(chargeInfo.getState())) {
            mDateStart.setVisibility(View.VISIBLE);
            mDateEnd.setVisibility(View.VISIBLE);
            startDate.setText(chargeInfo.getStart());
            endDate.setText(chargeInfo.getEnd());
        }
    }
}
