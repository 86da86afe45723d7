/*
 * Shows one shopping card's number, balance and expiry, and lets the user pick people to give it
 * to. The card arrives as JSON under "objData", is parsed in init during onCreate, and is rendered
 * once the view exists. Tapping the recipient row opens SelectPersonFragment with request code 18,
 * passing the current selection, count and balance. That screen answers with result code 19, and
 * onActivityResult stores the returned count, map and name. The submit button appears only after a
 * non-empty selection and opens a confirmation dialog worded for one or for several recipients.
 */
package net.bravivan.yilive.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.card.entity.CardShop;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.utils.ToastUtil;

public class GiveCardFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Reused for every launch of the picker, so keys from an earlier launch stay in it unless
     * onClick overwrites or removes them.
     */
    private Bundle bundle = new Bundle();
    private LinearLayout cardFaceLayout;
    private TextView tvCardNo, tvCardBalance, tvCardOut, tvGivePerson, tvCardFace, tvSubmitGive;
    private CardShop cardShop;
    /**
     * Maps recipient id to a selected flag, as returned by the picker; deselected people may
     * remain with false, so selectedNum, not the map size, gives the count.
     */
    private HashMap<String, Boolean> giveSelection;
    private int selectedNum = 0;
    private String givePersonName;

    /**
     * The card is serialized to JSON so it fits in the argument bundle; init reverses this with
     * the same Gson setup.
     */
    public static void show(Context context, CardShop cardShop) {
        Bundle bundle = new Bundle();
        bundle.putString("objData", GsonUtil.newGson().toJson(cardShop));
        JumpUtil.jump(context, GiveCardFragment.class.getName(), "赠卡", bundle);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreate, so the text views are already found; if no "objData" argument was
        // given, cardShop is still null here.
        showGiveCardData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsing must come before findViews and any rendering, since later steps read cardShop.
        init();
        setContentView(R.layout.fragment_give_card);
        findViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 18 matches the request code used in onClick and 19 the result code SelectPersonFragment
        // sets before finishing; any other result is ignored.
        if (18 == requestCode && 19 == resultCode && data != null) {
            selectedNum = data.getIntExtra("selectedNum", 0);
            if (selectedNum > 0) {
                String personNum = selectedNum + "人";
                tvGivePerson.setText(personNum);
                tvSubmitGive.setVisibility(View.VISIBLE);
                giveSelection = (HashMap<String, Boolean>) data.getSerializableExtra("giveSelection");
                // For a single recipient the face value row is hidden and the name is kept for the
                // confirmation text; for two or more, the row shows the card's face value instead.
                if (1 == selectedNum) {
                    cardFaceLayout.setVisibility(View.GONE);
                    givePersonName = data.getStringExtra("givePersonName");
                } else {
                    tvCardFace.setText(Utils.getRMBMoneyString(cardShop.getFaceValue()));
                    cardFaceLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // A count of zero resets the screen to its unselected state: no face value, no
                // submit button and the placeholder hint.
                cardFaceLayout.setVisibility(View.GONE);
                tvSubmitGive.setVisibility(View.GONE);
                tvGivePerson.setText("");
                tvGivePerson.setHint("请选择");
            }

        }
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("objData")) {
            String cardShopString = bundle.getString("objData");
            cardShop = GsonUtil.newGson().fromJson(cardShopString, CardShop.class);
        }
    }

    @Override
    protected void findViews() {
        cardFaceLayout = (LinearLayout) findView(R.id.card_face_layout);
        tvCardNo = (TextView) findView(R.id.tv_card_no);
        tvCardBalance = (TextView) findView(R.id.tv_card_balance);
        tvCardOut = (TextView) findView(R.id.tv_card_out);
        tvGivePerson = (TextView) findView(R.id.tv_give_person);
        tvCardFace = (TextView) findView(R.id.tv_card_face);
        tvSubmitGive = (TextView) findView(R.id.tv_submit_give);
        registerViews();
    }

    @Override
    protected void registerViews() {
        findView(R.id.give_person_layout).setOnClickListener(this);
        tvSubmitGive.setOnClickListener(this);
    }

    /**
     * 展现赠卡信息
     */
    private void showGiveCardData() {
        tvCardNo.setText(cardShop.getShopIngCardNo());
        tvCardBalance.setText(Utils.getRMBMoneyString(cardShop.getBalance()));
        // A validTimeEnd of 0 is shown as "永久"; any other value is formatted as a date and time.
        tvCardOut.setText(cardShop.getValidTimeEnd() == 0 ? "永久" : DateUtils.getYMDHMTime(cardShop.getValidTimeEnd()));
    }

    /**
     * Only selectedNum is checked: 0 shows a prompt, 1 names the stored person, and any larger
     * count builds a message with the count and the face value.
     */
    private void checkGiveCard() {
        if (selectedNum == 0) {
            ToastUtil.show("请选择赠卡人并点击确定按钮");
        } else if (1 == selectedNum) {
            TwoButtonDialog dialog =
                    TwoButtonDialog.newInstance("赠送购物卡" + cardShop.getShopIngCardNo() + "给" + givePersonName, "取消", "确定");
            dialog.setOperator(new TwoButtonDialog.Operator() {
                @Override
                public void clickPositiveButton() {
                }

                @Override
                public void clickNegativeButton() {
                    ToastUtil.show("调用接口开始赠送单人");
                }
            });
            dialog.show(getFragmentManager(), null);
        } else {
            TwoButtonDialog dialog =
                    TwoButtonDialog.newInstance("赠送购物卡" + cardShop.getShopIngCardNo() + "给" + selectedNum + "人，面值分别为" + cardShop.getFaceValue() + "元", "取消", "确定");
            dialog.setOperator(new TwoButtonDialog.Operator() {
                @Override
                public void clickPositiveButton() {
                }

                @Override
                public void clickNegativeButton() {
                    ToastUtil.show("调用接口开始赠送多人");
                }
            });
            dialog.show(getFragmentManager(), null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.give_person_layout:
                if (selectedNum > 0) {
                    // Only a non-empty selection is forwarded, so the picker opens with those rows
                    // checked; with zero, the old map is removed from the reused bundle.
                    bundle.putSerializable("giveSelection", giveSelection);
                } else {
                    bundle.remove("giveSelection");
                }
                bundle.putInt("selectedNum", selectedNum);
                // The balance lets the picker work out how many recipients it allows.
                bundle.putDouble("cardBalance",cardShop.getBalance());
                JumpUtil.jumpForResult(this, SelectPersonFragment.class.getName(), "选择赠卡人", bundle, 18);
                break;
            case R.id.tv_submit_give:
                checkGiveCard();
                break;
        }
    }
}
