/*
 * Lets the user pick one shopping card to apply to the given orders, or none, and hands the choice
 * back through VoucherListener. onCreate reads the order numbers and the current card from the
 * arguments. initViews() builds the list adapter over cardBags and then calls getData(). getData()
 * fetches the usable cards, replaces cardBags, redraws the list and scrolls to the selected one.
 * Tapping a usable row toggles actCard, and the submit button reports actCard, possibly null,
 * before dismissing. Adding a card through CardAddDialog triggers a fresh fetch.
 */
package net.bravivan.yilive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.card.CardAddDialog;
import net.bravivan.yilive.card.entity.CardShop;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.NoDoubleClickListener;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class PayVoucherDialog extends BaseDialogFragment implements View.OnClickListener {

    private Context mContext;
    private VoucherListener listener;//回调接口
    /**
     * Current selection. It is compared to list items by id, not by reference, because it is
     * rebuilt from JSON in onCreate.
     */
    private CardShop actCard;//选择的card
    private String orderNumbers;//订单编号
    private RecyclerView cardRecyclerView;//卡包列表
    private List<CardShop> cardBags;
    private View dataLayout;
    private TextView emptyLayout;//空布局
    /**
     * Keyed by drawable resource id; holds each cropped background so it is cut only once.
     */
    private SparseArray<Bitmap> imgCache;//图片缓存，避免重复切割

    /**
     * @param orderNumbers 订单编号
     * @param actCard      选择的card
     * @param listener     回调接口
     */
    public static PayVoucherDialog newInstance(String orderNumbers, CardShop actCard, VoucherListener listener) {
        PayVoucherDialog dialog = new PayVoucherDialog();
        Bundle bundle = new Bundle();
        bundle.putString("orderNumbers", orderNumbers);
        // The card travels as a JSON string in the arguments and is parsed back in onCreate; a
        // null card serializes to JSON null.
        bundle.putString("objData", GsonUtil.newGson().toJson(actCard));
        dialog.setListener(listener);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_voucher);
        mContext = getContext();
        cardBags = new ArrayList<>();
        imgCache = new SparseArray<>();
        orderNumbers = getArguments().getString("orderNumbers");
        actCard = GsonUtil.newGson().fromJson(getArguments().getString("objData"),CardShop.class);
        initViews();
    }

    @Override
    protected void initViews() {
        dataLayout = findView(R.id.data_layout);
        cardRecyclerView = (RecyclerView) findView(R.id.card_recycler_view);
        emptyLayout = (TextView) findView(R.id.empty_layout);
        TextView helpTipsView = (TextView) findView(R.id.help_tips_view);
        helpTipsView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        helpTipsView.setOnClickListener(this);
        findView(R.id.tv_add_btn).setOnClickListener(this);
        findView(R.id.dialog_close_btn).setOnClickListener(this);
        findView(R.id.sub_btn).setOnClickListener(this);
        //列表
        cardRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter reads the cardBags field on each call, so replacing the list in getData()
        // and notifying is enough to show new data.
        cardRecyclerView.setAdapter(new EasyAdapter(mContext) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                final CardShop bean = cardBags.get(position);
                String moneyString = Utils.getMoneyString(bean.getBalance());
                ImageView bgImg = (ImageView) holder.getView(R.id.card_bag_bg);
                // Holders are recycled, so every view and the click listener are cleared first.
                // Rows that fail the checks below stay blank and cannot be tapped.
                bgImg.setImageBitmap(null);
                holder.getTextView(R.id.tv_card_start).setText("");
                holder.getTextView(R.id.tv_card_end).setText("");
                holder.getTextView(R.id.tv_use_area).setText("");
                holder.getImageView(R.id.img_tag).setImageDrawable(null);
                holder.itemView.setOnClickListener(null);
                //状态为3且余额大于0才可选择
                if (bean.getStatus() == 3) {
                    if (bean.getBalance() > 0) {
                        double faceValue = bean.getFaceValue();
                        // Picks the background by face value range, each upper bound inclusive.
                        // For example, 300 falls in the range above 200 up to 500, and anything
                        // above 10000 uses the last image.
                        if (faceValue <= 200) {
                            bgImg.setImageBitmap(getImg(R.mipmap.card_liangbai_bg_v3));
                        } else if (faceValue > 200 && faceValue <= 500) {
                            bgImg.setImageBitmap(getImg(R.mipmap.card_wubai_bg_v3));
                        } else if (faceValue > 500 && faceValue <= 1000) {
                            bgImg.setImageBitmap(getImg(R.mipmap.card_yiqian_bg_v3));
                        } else if (faceValue > 1000 && faceValue <= 2000) {
                            bgImg.setImageBitmap(getImg(R.mipmap.card_liangqian_bg_v3));
                        } else if (faceValue > 2000 && faceValue <= 5000) {
                            bgImg.setImageBitmap(getImg(R.mipmap.card_wuqian_bg_v3));
                        } else if (faceValue > 5000 && faceValue <= 10000) {
                            bgImg.setImageBitmap(getImg(R.mipmap.card_yiwan_bg_v3));
                        } else {
                            bgImg.setImageBitmap(getImg(R.mipmap.card_wuwan_bg_v3));
                        }
                        // Splits the formatted balance at the first dot; a string such as "123.45"
                        // shows "123" and "45" in separate views.
                        String startStr = moneyString.substring(0, moneyString.indexOf("."));
                        String endStr = moneyString.substring(moneyString.indexOf(".") + 1);
                        TextView tvNumS = holder.getTextView(R.id.tv_card_start);
                        TextView tvNumE = holder.getTextView(R.id.tv_card_end);
                        tvNumS.setText(startStr);
                        tvNumE.setText(endStr);
                        //使用范围
                        TextView ture_num = holder.getTextView(R.id.tv_use_area);
                        if (2 == bean.getUseState()) {//限制范围使用
                            ture_num.setText("限制范围使用");
                        } else {//全平台通用
                            ture_num.setText("全平台通用");
                        }
                        //选择状态
                        if (actCard != null && actCard.getId() == bean.getId()) {
                            holder.getImageView(R.id.img_tag).setImageResource(R.mipmap.geren_shangpleimu_xuanzhong_30);
                        } else {
                            holder.getImageView(R.id.img_tag).setImageResource(R.mipmap.geren_shangpleimu_weixuanzhong_30);
                        }
                        //点击事件
                        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {
                                //再次点击取消
                                if (actCard != null && actCard.getId() == bean.getId()) {
                                    actCard = null;
                                } else {
                                    actCard = bean;
                                }
                                cardRecyclerView.getAdapter().notifyDataSetChanged();
                            }
                        });
                    }
                }
            }

            @Override
            public int getItemCount() {
                return cardBags.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_can_use_card;
            }
        });
        // The adapter is attached first so the fetch callback can notify it.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close_btn:
                dismiss();
                break;
            case R.id.sub_btn:
                // Reports actCard even when it is null, meaning no card, then closes. The close
                // button dismisses without calling the listener.
                if (listener != null) {
                    listener.getVoucher(actCard);
                }
                dismiss();
                break;
            case R.id.help_tips_view:
                HelpInfoDialog.newInstance(HelpInfoDialog.Type.CARD, "消费帮扶购物卡说明").show(getFragmentManager(), null);
                break;
            case R.id.tv_add_btn:
                // After a card is added successfully, the list is fetched again so the new card
                // can appear.
                CardAddDialog.newInstance(new CardAddDialog.SuccessListener() {
                    @Override
                    public void isSuccess(CardShop bean) {
                        if (bean != null) {
                            getData();
                        }
                    }
                }).show(getFragmentManager(), null);
                break;
        }
    }

    private void getData() {
        // Posts the order numbers to the server, which returns the cards for this checkout. The
        // request goes through the host activity.
        RequestBuilder builder = RequestBuilder.post().url("https://api.shop.example/shopIngCard/listCheckstandCardInfo")
                .addParameter("orderNumbers", orderNumbers);
        ((BaseActivity) getActivity()).request(builder, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    // The fetched list replaces the old one entirely. An empty list shows the
                    // empty view without a message.
                    cardBags = response.convertDataToList(CardShop.class);
                    if (cardBags.size() > 0) {
                        dataLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        cardRecyclerView.getAdapter().notifyDataSetChanged();
                        //选中item定位
                        if (actCard != null) {
                            // Scrolls to the first card whose id matches the selection; if none
                            // matches, the list stays where it is.
                            for (int i = 0; i < cardBags.size(); i++) {
                                if (actCard.getId() == cardBags.get(i).getId()) {
                                    cardRecyclerView.smoothScrollToPosition(i);
                                    break;
                                }
                            }
                        }
                    } else {
                        dataLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A server-side failure and a request failure both hide the list, show the
                    // empty view and toast the message.
                    dataLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable t) {
                dataLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                ToastUtil.show(t.getMessage());
            }
        });
    }

    /**
     * @param res 图片id
     */
    private Bitmap getImg(int res) {
        // The drawable is looked up on every call, but the crop happens only on a cache miss.
        BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(res);
        Bitmap bitmap;
        //图片缓存，避免重复切割
        if (imgCache.get(res) != null) {
            bitmap = imgCache.get(res);
        } else {
            //切割图片上部分
            int newHeight = (int) (d.getIntrinsicHeight() * 0.72);
            bitmap = Bitmap.createBitmap(d.getBitmap(), 0, 0
                    , d.getIntrinsicWidth(), newHeight);
            imgCache.append(res, bitmap);
        }
        return bitmap;
    }

    public interface VoucherListener {
        void getVoucher(CardShop bean);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.BottomWindowAnimation);
        }
        return dialog;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Full screen width and a fixed height taken from a dimension resource; together with the
        // bottom gravity and window animation, the dialog rises from the bottom edge.
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(mContext),
                getResources().getDimensionPixelSize(R.dimen.y460));
    }

    public void setListener(VoucherListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }
}
