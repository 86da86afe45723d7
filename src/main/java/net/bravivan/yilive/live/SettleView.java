/*
 * Fills a settlement summary view from a SettleInfo and handles its three buttons. The constructor
 * makes the view visible and writes the amount, member limit and minutes into text fields. It
 * reveals the agent section only when the discount ratio is zero and the red-packet section only
 * when the remaining red-packet amount is positive, then registers itself as the click listener.
 * onClick fetches the host activity through the HolderGetter on each tap, either navigating to
 * certification or the agent description, finishing the activity, or opening the pricing-rule web
 * page. SettleInfo and its nested Data are plain holders whose fields are read through getters.
 */
package net.bravivan.yilive.live;

import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.agents.AgentsDesFragment;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.user.CertificationFragment;

public class SettleView implements View.OnClickListener {

    /**
     * Supplies the host activity on demand; every navigation and dialog in onClick goes through
     * it.
     */
    private HolderGetter<BaseActivity> holderGetter;

    public SettleView(View view, SettleInfo info, HolderGetter<BaseActivity> activityHolder) {
        this.holderGetter = activityHolder;
        // The view is forced visible here, so constructing a SettleView is what displays the
        // summary.
        view.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.settle_amount)).setText(Utils.getMoneyString(info.getData().getMeetPayAmount()));
        ((TextView) view.findViewById(R.id.settle_member)).setText(info.getUpperLimit() + "");
        ((TextView) view.findViewById(R.id.settle_length)).setText(info.getMinutes() + "分钟");
        // Exact comparison with zero: any nonzero ratio, however small, leaves the agent section
        // at the visibility set in the layout.
        if (info.getData().getDiscountRatio() == 0) {
            view.findViewById(R.id.settle_agent_layout).setVisibility(View.VISIBLE);
        }
        double amount = info.getData().getSurplusRedPacketAmount();
        // Zero or negative remaining red-packet amounts leave this section at its layout
        // visibility; only a positive amount is shown and formatted.
        if (amount > 0) {
            view.findViewById(R.id.settle_red_layout).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.settle_red)).setText(Utils.getMoneyString(amount));
        }
        // The apply button's listener is registered even when the agent section was not made
        // visible above.
        view.findViewById(R.id.settle_agent_apply).setOnClickListener(this);
        view.findViewById(R.id.settle_ok).setOnClickListener(this);
        view.findViewById(R.id.settle_rule).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settle_agent_apply:
                // Uncertified users get a confirmation dialog that leads to certification;
                // certified users go straight to the agent description screen.
                if (!AppUser.getUser().isCertified()) {
                    final TwoButtonDialog twoButtonDialog = TwoButtonDialog.newInstance("申请成为运营商需要先进行认证，是否去认证",
                            "确定", "取消");
                    twoButtonDialog.setOperator(new TwoButtonDialog.Operator() {
                        @Override
                        public void clickPositiveButton() {
                            // The positive button opens the certification screen in the host
                            // activity; the negative button performs no action of its own.
                            JumpUtil.jump(holderGetter.getHolder(), CertificationFragment.class.getName(),
                                    "认证");
                        }

                        @Override
                        public void clickNegativeButton() {

                        }
                    });
                    // The dialog is attached to the host activity's support fragment manager.
                    twoButtonDialog.show(holderGetter.getHolder().getSupportFragmentManager(), null);
                } else {
                    JumpUtil.jump(holderGetter.getHolder(), AgentsDesFragment.class.getName(), "申请成为运营商");
                }
                break;
            case R.id.settle_ok:
                // Confirming the settlement closes the whole host activity rather than just hiding
                // this view.
                holderGetter.getHolder().finish();
                break;
            case R.id.settle_rule:
                // Opens the pricing-rule page in WebViewFragment titled with the given label,
                // passing false as the last argument.
                WebViewFragment.openUrl(holderGetter.getHolder(),
                        "计价规则", "https://api.streaming.example/web/html/operating/operating.html", false);
                break;
            default:
                break;
        }
    }

    /**
     * Settlement result: upperLimit and minutes are kept as strings and displayed unchanged, with
     * minutes given a unit suffix. data carries the money figures read by SettleView.
     */
    public static final class SettleInfo {

        private String upperLimit;

        private int clarity;

        private String minutes;

        private Data data;

        private int highPerson;

        private int thumUp;

        public String getUpperLimit() {
            return upperLimit;
        }

        public String getMinutes() {
            return minutes;
        }

        public int getClarity() {
            return clarity;
        }

        public Data getData() {
            return data;
        }

        public int getHighPerson() {
            return highPerson;
        }

        public void setHighPerson(int highPerson) {
            this.highPerson = highPerson;
        }

        public int getThumUp() {
            return thumUp;
        }

        public void setThumUp(int thumUp) {
            this.thumUp = thumUp;
        }

        /**
         * Order and payment details of the settlement; SettleView reads only the pay amount, the
         * discount ratio and the remaining red-packet amount.
         */
        public static final class Data {

            private String orderNumber;

            private double originalAmount;

            private double meetPayAmount;

            private double balanceAmount;

            private String date;

            private String message;

            private int state;

            private long surplusTime;

            private int meetTime;

            private String meetId;

            private String userNumber;

            private int maxPeople;

            private double discountRatio;

            private double surplusRedPacketAmount;

            private double rewardRedPacketAmount;

            private float meetFlow;

            private float tollBase;

            public int getState() {
                return state;
            }

            public String getMessage() {
                return message;
            }

            public double getRewardRedPacketAmount() {
                return rewardRedPacketAmount;
            }

            public void setRewardRedPacketAmount(double rewardRedPacketAmount) {
                this.rewardRedPacketAmount = rewardRedPacketAmount;
            }

            public String getOrderNumber() {
                return orderNumber;
            }

            public void setOrderNumber(String orderNumber) {
                this.orderNumber = orderNumber;
            }

            public float getMeetFlow() {
                return meetFlow;
            }

            public void setMeetFlow(float meetFlow) {
                this.meetFlow = meetFlow;
            }

            public float getTollBase() {
                return tollBase;
            }

            public void setTollBase(float tollBase) {
                this.tollBase = tollBase;
            }

            public double getMeetPayAmount() {
                return meetPayAmount;
            }

            public double getOriginalAmount() {
                return originalAmount;
            }

            public double getBalanceAmount() {
                return balanceAmount;
            }

            public String getDate() {
                return date;
            }

            public long getSurplusTime() {
                return surplusTime;
            }

            public int getMeetTime() {
                return meetTime;
            }

            public String getMeetId() {
                return meetId;
            }

            public String getUserNumber() {
                return userNumber;
            }

            public int getMaxPeople() {
                return maxPeople;
            }

            public double getDiscountRatio() {
                return discountRatio;
            }

            public double getSurplusRedPacketAmount() {
                return surplusRedPacketAmount;
            }
        }

    }
}
