/*
 * Shows a bottom-anchored grid of eight fixed red packet amounts, together with the cash balance
 * passed in through show. Tapping a packet compares its amount with that balance. If the balance
 * covers it, the caller's Callback receives the amount and the dialog closes. If not, a
 * RedNoticeDialog offers a jump to the charge screen. The detail and charge entries jump to other
 * fragments and dismiss. init has to run first in onCreate, because it reads the arguments and
 * builds the reds array and the adapter that the list is given.
 */
package net.bravivan.yilive.live.red;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.view.FixedGridRecyclerView;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 发红包弹框
 */

public class RedDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The balance travels in the arguments bundle and is read back in init. The callback is only a
     * field, so it is not in the bundle and is null after the system recreates the fragment.
     */
    public static void show(FragmentManager fragmentManager, double amount, Callback callback) {
        RedDialog dialog = new RedDialog();
        Bundle bundle = new Bundle();
        bundle.putDouble("accountAmount", amount);
        dialog.setArguments(bundle);
        dialog.setCallback(callback);
        dialog.show(fragmentManager, null);
    }

    /**
     * Pairs a packet amount, in 元, with the drawable shown for it. Only the amount is compared
     * with the balance and posted.
     */
    public static final class Red {
        private double amount;
        private int image;

        public Red(double amount, int image) {
            this.amount = amount;
            this.image = image;
        }

        public double getAmount() {
            return amount;
        }

        public int getImage() {
            return image;
        }
    }

    /**
     * Implemented by whoever calls show. It runs only when the balance covers the tapped amount.
     */
    public interface Callback {
        void postRed(String amount);
    }

    private double accountAmount;
    private RecyclerView.LayoutParams itemParams;
    private Red[] reds;
    private RecyclerView.Adapter adapter;

    private void init() {
        accountAmount = getArguments().getDouble("accountAmount");
        // Each cell is a square a quarter of the shorter screen side, so a 1080x1920 screen gives
        // 270x270 cells. Four cells then span the dialog width that getLayoutParams also takes
        // from the shorter side.
        int size = Math.min(ScreenUtil.getScreenHeight(getContext()), ScreenUtil.getScreenWidth(getContext())) / 4;
        itemParams = new RecyclerView.LayoutParams(size, size);
        // The array index is the adapter position, and onClick reads it back from the image tag.
        // The order here therefore decides both which image is shown and which amount is posted.
        reds = new Red[]{new Red(1, R.mipmap.icon_red_1), new Red(2, R.mipmap.icon_red_2),
                new Red(5.2, R.mipmap.icon_red_5_2), new Red(6.66, R.mipmap.icon_red_6_66),
                new Red(8.88, R.mipmap.icon_red_8_88), new Red(13.14, R.mipmap.icon_red_13_14),
                new Red(52, R.mipmap.icon_red_52_0), new Red(131.4, R.mipmap.icon_red_131_4),};
        adapter = new EasyAdapter(getContext()) {

            @Override
            public int getItemCount() {
                return reds.length;
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_red;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                // Each item gets its own copy of this one LayoutParams instance, so every cell has
                // the same square size.
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(itemParams));
                holder.getImageView(R.id.red_image).setImageResource(reds[position].getImage());
                // The tag carries the adapter position, so onClick can look up the Red from the
                // clicked view alone.
                holder.getImageView(R.id.red_image).setTag(position);
                holder.getImageView(R.id.red_image).setOnClickListener(RedDialog.this);
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before setContentView and before setAdapter, because the adapter and reds must
        // already exist when the list is wired.
        init();
        setContentView(R.layout.dialog_red);
        FixedGridRecyclerView fixedGridRecyclerView = (FixedGridRecyclerView) findView(R.id.red_list);
        TextView red_amount = (TextView) findView(R.id.red_amount);
        // The balance is formatted with Utils.getMoneyString and coloured red through an HTML font
        // tag.
        red_amount.setText(Html.fromHtml("账户余额:<font color='#E6231B'>" + Utils.getMoneyString(accountAmount) +"元</font>"));
        findView(R.id.red_detail).setOnClickListener(this);
        findView(R.id.red_charge).setOnClickListener(this);
        fixedGridRecyclerView.setAdapter(adapter);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // The shorter screen side is used so the dialog keeps the same width in portrait and
        // landscape.
        int width = Math.min(ScreenUtil.getScreenWidth(getContext()), ScreenUtil.getScreenHeight(getContext()));
        return new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.red_detail:
                JumpUtil.jump(getContext(), MeetingRedFragment.class.getName(), "红包余额");
                dismiss();
                break;
            case R.id.red_charge:
                JumpUtil.jump(getContext(), RedChargeFragment.class.getName(), "充值");
                dismiss();
                break;
            case R.id.red_image:
                // The tag was set in onBindViewHolder, and the cast unboxes it back to the
                // position.
                int position = (Integer) view.getTag();
                double amount = reds[position].getAmount();
                // An amount equal to the balance passes. Only a strictly larger amount opens the
                // insufficient-funds notice.
                if (amount > accountAmount) {
                    hasNoEnoughMoney();
                } else {
                    // The callback gets the amount as a formatted string, not a double. This
                    // dialog closes after posting, or without posting when no callback is set.
                    if (callback != null) {
                        callback.postRed(Utils.getMoneyString(amount));
                    }
                    dismiss();
                }
                break;
        }
    }

    private void hasNoEnoughMoney() {
        // The left button does nothing beyond the notice's own dismiss. The right button jumps to
        // the charge screen and also closes this dialog, so both dialogs go away.
        RedNoticeDialog dialog = RedNoticeDialog.newInstance("您的现金账户余额不足，请前往充值！", "取消", "充值", new RedNoticeDialog.Callback() {

            @Override
            public void clickLeft() {
                // 什么也不干
            }

            @Override
            public void clickRight() {
                // 点击充值，前往充值页
                JumpUtil.jump(getContext(), RedChargeFragment.class.getName(), "充值");
                RedDialog.this.dismiss();
            }
        });
        // The notice is shown through this dialog's fragment manager and sits above it. This
        // dialog stays open unless the right button is tapped.
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Set by show before the dialog is displayed. It is null when the dialog was created another
     * way or recreated.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
