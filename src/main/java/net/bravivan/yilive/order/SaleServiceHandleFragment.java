/*
 * Lets a user file a new after-sale request for an order, or edit an existing one, depending on
 * what openView was given. openView stores the model as JSON with a type flag. init decodes it
 * into orderInfo or saleServiceInfo, and registerViews sets the refund limit, the goods strip and
 * a five-cell image grid. In edit mode, onViewCreated fetches the detail and showServiceInfo fills
 * the form. On submit, onClick validates the form and then calls handleSale directly or first
 * calls uploadImage. uploadImage swaps local paths in imgList for server URLs and rebuilds
 * imgUrls. imgList is shared by the grid adapter, the drag listeners, the picker callbacks and the
 * upload.
 */
package net.bravivan.yilive.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.swipeMenu.EasySwipeAdapter;
import net.bravivan.library.swipeMenu.SwipeMenuRecyclerView;
import net.bravivan.library.swipeMenu.touch.OnItemMoveListener;
import net.bravivan.library.swipeMenu.touch.OnItemMovementListener;
import net.bravivan.library.swipeMenu.touch.OnItemStateChangedListener;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.ChooseMultiImageFragment;
import net.bravivan.yilive.dialog.SaleServiceReasonDialog;
import net.bravivan.yilive.local.selector.MultiImageSelector;
import net.bravivan.yilive.order.model.Order;
import net.bravivan.yilive.order.model.SaleService;
import net.bravivan.yilive.order.model.ServiceReason;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.utils.UploadImageUtil;
import net.bravivan.yilive.view.GridSpacingItemDecoration;
import net.bravivan.yilive.view.NumberEditText;

import org.apache.commons.lang.StringUtils;

import rx.Subscriber;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * Acts as its own click listener for the submit button and the reason field; both cases are
 * handled in onClick.
 */
public class SaleServiceHandleFragment extends BaseNotifyFragment implements View.OnClickListener {
    private Context mContext;
    /**
     * Decides which of orderInfo or saleServiceInfo init fills; every branch keyed on handleType
     * reads only the model that matches it.
     */
    private int handleType;//1--申请售后 2--修改售后

    private RecyclerView goodsRecyclerView;
    private RadioGroup rgServiceType;
    private RadioButton moneyAndGoods;
    private RadioGroup rgServiceWay;
    private TextView tvServiceReason;
    private TextView tvServiceGoodsCount;
    private TextView tvRefundLimit;//最大可操作金额
    private NumberEditText etRefund;
    private EditText etServiceDetail;
    private SwipeMenuRecyclerView smrServiceDescribe;
    private List<String> imgList;//申请时的照片列表
    /**
     * Holds the comma-joined URLs last loaded or uploaded; onClick compares the joined imgList
     * against it to decide whether an upload is needed.
     */
    private String imgUrls;//拼合为一个字符串图片地址

    private RecyclerView.Adapter<EasyViewHolder> imageAdapter;

    private Order orderInfo;//订单详情
    private SaleService saleServiceInfo;
    /**
     * Keys are imgList indexes written as strings, so each upload result can be put back into the
     * slot it came from.
     */
    private HashMap<String, String> filePaths = new HashMap<>();
    /**
     * Upper bound used both by the refund text watcher and by the range check in onClick; in the
     * partial-refund branches it is rounded to two decimals.
     */
    private double maxServiceRefund;
    /**
     * Starts as an empty instance; the reason dialog callback replaces it, and showServiceInfo
     * fills its id and text in edit mode.
     */
    private ServiceReason serviceReason = new ServiceReason();

    /**
     * Returns 0 for the add cell (type 1) and empty cells (type 2), so they can never be dragged
     * or swiped; image cells get non-zero flags only when the list uses a GridLayoutManager.
     */
    public static OnItemMovementListener onItemMovementListener = new OnItemMovementListener() {
        @Override
        public int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (viewHolder.getItemViewType() == 1 || viewHolder.getItemViewType() == 2)
                return 0;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                return 15;
            } else {
                return 0;
            }
        }

        @Override
        public int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (viewHolder.getItemViewType() == 1 || viewHolder.getItemViewType() == 2)
                return 0;
            return recyclerView.getLayoutManager() instanceof GridLayoutManager ? 15 : 0;
        }
    };

    /**
     * An Order argument starts apply mode (type 1); any other object is stored as type 2, and init
     * decodes it as a SaleService. The model travels as a JSON string, so init must decode it with
     * the same Gson setup.
     */
    public static void openView(Context context, Object data) {
        Bundle bundle = new Bundle();
        String title = "申请售后";
        if (data instanceof Order) {
            bundle.putInt("type", 1);
        } else {
            title = "修改售后";
            bundle.putInt("type", 2);
        }
        bundle.putString("data", GsonUtil.newGson().toJson(data));
        JumpUtil.jump(context, SaleServiceHandleFragment.class.getName(), title, bundle);
    }

    /**
     * Must run before findViews, because registerViews reads handleType and the decoded model.
     * With no arguments, handleType stays 0 and neither model is set.
     */
    private void init() {
        mContext = getContext();
        imgList = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            handleType = bundle.getInt("type");
            if (handleType == 1) {
                orderInfo = GsonUtil.newGson().fromJson(bundle.getString("data"), Order.class);
            } else {
                saleServiceInfo = GsonUtil.newGson().fromJson(bundle.getString("data"), SaleService.class);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the layout is set first, then init decodes the arguments, then
        // findViews looks up widgets and wires them through registerViews.
        setContentView(R.layout.fragment_sale_service_handle);
        init();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In edit mode the form stays empty until getServiceDetail returns and showServiceInfo
        // fills it from the server copy.
        if (handleType == 2) {
            getServiceDetail(saleServiceInfo.getId());
        }
    }

    @Override
    protected void findViews() {
        goodsRecyclerView = (RecyclerView) findView(R.id.goods_recycler_view);
        rgServiceType = (RadioGroup) findView(R.id.rg_service_type);
        moneyAndGoods = (RadioButton) findView(R.id.money_and_goods);
        rgServiceWay = (RadioGroup) findView(R.id.rg_service_way);
        tvServiceReason = (TextView) findView(R.id.tv_service_reason);
        tvServiceGoodsCount = (TextView) findView(R.id.tv_service_count);
        tvRefundLimit = (TextView) findView(R.id.tv_refund_limit);
        etRefund = (NumberEditText) findView(R.id.et_refund);
        etServiceDetail = (EditText) findView(R.id.et_service_detail);
        smrServiceDescribe = (SwipeMenuRecyclerView) findView(R.id.smr_service_describe);
        // registerViews is reached only from here, so all listeners and adapters are set up during
        // onCreate.
        registerViews();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void registerViews() {
        // 判断输入金额是否超限(文本监听器)
        etRefund.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputRefund = s.toString().trim();
                // Input above the limit is replaced by the limit, and the cursor is moved to the
                // end. For example, with a limit of 59.70, typing 60 gives "59.70". The setText
                // call re-enters this watcher, but the value then equals the limit, so it stops.
                if (!TextUtils.isEmpty(inputRefund) && Double.parseDouble(inputRefund) > maxServiceRefund
                        ) {
                    etRefund.setText(get2PointStr(maxServiceRefund));
                    etRefund.setSelection(etRefund.getText().length());
                }
            }
        });
        //过滤 只退款不退商品 数量编辑
        rgServiceType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing refund-only hides the quantity row; any other choice shows it.
                findView(R.id.service_count_layout).setVisibility(checkedId == R.id.only_money ? View.GONE : View.VISIBLE);
            }
        });
        if (handleType == 1) {
            // In this state the amount field is locked, and the limit is the order total plus
            // freight. For example, a total of 100 and freight of 8 gives "108.00", with the
            // order's total count as the quantity.
            if (orderInfo.getOrderState() == 2) {
                //订单状态为 2 时只能申请整单退
                moneyAndGoods.setVisibility(View.GONE);
                etRefund.setCursorVisible(false);
                etRefund.setFocusable(false);
                etRefund.setFocusableInTouchMode(false);
                maxServiceRefund = orderInfo.getTotalAmount() + orderInfo.getFreight();//整单退+运费
                etRefund.setText(get2PointStr(maxServiceRefund));
                tvServiceGoodsCount.setText(orderInfo.getTotalCount() + "");
            } else {
                // The limit comes from the first sub-order only, as amount times quantity.
                moneyAndGoods.setVisibility(View.VISIBLE);
                //获取最大退款金额
                maxServiceRefund = orderInfo.getSonOrder().get(0).getAmount()
                        * orderInfo.getSonOrder().get(0).getProductQuantity();
                // The label shows the rounded value. The limit is then re-parsed from that same
                // string, so the check matches what the user sees. For example, 19.9 × 3 is
                // 59.699999999999996, which becomes 59.70.
                tvRefundLimit.setText("（最多" + get2PointStr(maxServiceRefund) + "）");
                maxServiceRefund = Double.parseDouble(get2PointStr(maxServiceRefund));
                tvServiceGoodsCount.setText(orderInfo.getSonOrder().get(0).getProductQuantity() + "");
            }
            // Checking here fires the listener registered above, so new applications start as
            // refund-only with the quantity row hidden.
            rgServiceType.check(R.id.only_money);
        }
        rgServiceWay.check(R.id.same_path);

        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // Horizontal strip of the affected goods; items come from the order's sub-orders in apply
        // mode, or from the service's commodities in edit mode.
        goodsRecyclerView.setAdapter(new EasyAdapter(mContext) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_service_goods;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                if (handleType == 1) {
                    Order.Goods goods = orderInfo.getSonOrder().get(position);
                    ImageLoadUtils.loadImage(mContext, goods.getImg(),
                            holder.getImageView(R.id.service_goods_image));
                    ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                    // A single item fills the width and shows name, attribute, price and count.
                    // With several items, each shows only its image at wrap width. Params are
                    // reset on every bind because holders are recycled.
                    if (orderInfo.getSonOrder().size() == 1) {
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        holder.getView(R.id.info_layout).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.service_goods_name).setText(goods.getProductName());
                        holder.getTextView(R.id.service_goods_norms).setText(goods.getAttribute());
                        holder.getTextView(R.id.service_goods_price).setText(
                                Utils.getRMBMoneyString(goods.getAmount()));
                        holder.getTextView(R.id.service_goods_count).setText("×" + goods.getProductQuantity());
                    } else {
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        holder.getView(R.id.info_layout).setVisibility(View.GONE);
                    }
                    holder.itemView.setLayoutParams(params);
                } else {
                    SaleService.CommodityBean goods = saleServiceInfo.getCommodity().get(position);
                    ImageLoadUtils.loadImage(mContext, goods.getCommodityImage(),
                            holder.getImageView(R.id.service_goods_image));
                    ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                    // Same layout rule as the apply branch, fed from the service's commodity
                    // fields.
                    if (saleServiceInfo.getCommodity().size() == 1) {
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        holder.getView(R.id.info_layout).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.service_goods_name).setText(goods.getCommodityName());
                        holder.getTextView(R.id.service_goods_norms).setText(goods.getAttribute());
                        holder.getTextView(R.id.service_goods_price).setText(
                                Utils.getRMBMoneyString(goods.getCommodityPrice()));
                        holder.getTextView(R.id.service_goods_count).setText("×" + goods.getCommodityNum());
                    } else {
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        holder.getView(R.id.info_layout).setVisibility(View.GONE);
                    }
                    holder.itemView.setLayoutParams(params);
                }

            }

            @Override
            public int getItemCount() {
                return handleType == 1 ? orderInfo.getSonOrder().size() : saleServiceInfo.getCommodity().size();
            }
        });
        tvServiceReason.setOnClickListener(this);
        findView(R.id.tv_sub_btn).setOnClickListener(this);
        // The grid always has five cells: the images first, then one add cell, then empty cells.
        // When five images are present there is no add cell.
        imageAdapter = new EasySwipeAdapter(getActivity()) {
            @Override
            public int getItemViewType(int position) {
                // For example, with 2 images, positions 0–1 are type 3, position 2 is type 1 and
                // positions 3–4 are type 2. With 5 images all positions are type 3.
                int count = imgList.size();
                if (count < 5) {
                    if (position == count)
                        return 1;
                    if (position > count)
                        return 2;
                }
                return 3;
            }

            @Override
            public int getItemLayout(int viewType) {
                switch (viewType) {
                    case 1:
                        return R.layout.item_file_add_v3;
                    case 2:
                        return R.layout.item_file_empty;
                    default:
                        return R.layout.item_file;
                }
            }

            @Override
            public EasyViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
                return new EasyViewHolder(realContentView);
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, final int position) {
                // Every cell gets the same fixed square size, whatever its type.
                int width = getResources().getDimensionPixelSize(R.dimen.x60);
                int height = getResources().getDimensionPixelSize(R.dimen.x60);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, height);
                holder.itemView.setLayoutParams(params);
                // The click handler reads the position from the tag and re-queries the view type
                // at click time, so it acts on the list as it stands after drags or removals.
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (int) view.getTag();
                        switch (imageAdapter.getItemViewType(position)) {
                            case 1:
                                chooseImage();
                                break;
                            case 3:
                                // Tapping an image removes it. A full refresh is used because
                                // every later cell changes index and possibly type.
                                imgList.remove(position);
                                imageAdapter.notifyDataSetChanged();
                                break;
                        }
                    }
                });
                int itemType = getItemViewType(position);
                if (itemType == 3) {
                    String url = imgList.get(position);
                    if (url.contains("http://")) {
                        ImageLoadUtils.loadImage(getContext(), url, holder.getImageView(R.id.image));
                    } else {
                        ImageLoadUtils.loadImage(getContext(), "file:///" + url, holder.getImageView(R.id.image));
                    }
                }
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        };
        // Five columns match the adapter's fixed count of five, so all cells fit in one row.
        smrServiceDescribe.setLayoutManager(new GridLayoutManager(getActivity(), 5));

        int dp10 = getResources().getDimensionPixelSize(R.dimen.x10);
        // The spacing decoration also uses five columns, so the gaps line up with the layout
        // manager.
        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(5, dp10, false);
        smrServiceDescribe.addItemDecoration(decoration);
        smrServiceDescribe.setAdapter(imageAdapter);

        //拖动排序
        smrServiceDescribe.setLongPressDragEnabled(true);

        // 手动指定Item的移动规则。
        smrServiceDescribe.setOnItemMoveListener(onItemMoveListener);

        // 设置Item的移动和滑动监听。
        smrServiceDescribe.setOnItemMovementListener(onItemMovementListener);

        // 设置状态改变的Item监听。
        smrServiceDescribe.setOnItemStateChangedListener(mOnItemStateChangedListener);

    }

    @Override
    public void onClick(View view) {
        // The checks run in order: reason, amount present, amount range, then description. The
        // first failure shows a toast and aborts.
        switch (view.getId()) {
            case R.id.tv_sub_btn:
                // 判断数据合法性
                if (TextUtils.isEmpty(getText(tvServiceReason))) {
                    ToastUtil.show("请选择退款原因");
                    return;
                }
                if (TextUtils.isEmpty(getText(etRefund))) {
                    ToastUtil.show("退款金额不能为空");
                    return;
                }
                // The range check applies only when the amount is editable: in apply mode outside
                // order state 2, and in edit mode with delivery type 1. For example, with a limit
                // of 59.70, both 0 and 59.71 are rejected.
                double refund = Double.parseDouble(getText(etRefund));
                if (orderInfo != null && orderInfo.getOrderState() != 2
                        && (refund <= 0 || refund > maxServiceRefund)) {
                    ToastUtil.show("请输入合适的退款金额");
                    return;
                }
                if (saleServiceInfo != null && saleServiceInfo.getDeliveryType() == 1
                        && (refund <= 0 || refund > maxServiceRefund)) {
                    ToastUtil.show("请输入合适的退款金额");
                    return;
                }
                if (TextUtils.isEmpty(getText(etServiceDetail))) {
                    ToastUtil.show("问题描述不能为空");
                    return;
                }
                // In apply mode imgUrls starts null, so this comparison is false and submission
                // always goes through uploadImage. In edit mode, untouched images match the loaded
                // string and go straight to handleSale.
                boolean isNoChange = StringUtils.join(imgList.toArray(), ",").equals(imgUrls);
                if (isNoChange)
                    handleSale();
                else
                    uploadImage();
                break;
            case R.id.tv_service_reason:
                // The dialog receives the current reason text and the service type as "0" or "1",
                // the same encoding handleSale sends. Its callback stores both the reason object
                // and its text.
                SaleServiceReasonDialog.newInstance(new SaleServiceReasonDialog.ServiceReasonListener() {
                    @Override
                    public void getReason(ServiceReason reason) {
                        serviceReason = reason;
                        tvServiceReason.setText(reason.getReason());
                    }
                }, getText(tvServiceReason), rgServiceType.getCheckedRadioButtonId() == R.id.only_money ? "0" : "1").show(getFragmentManager(), null);
                break;
            default:
        }
    }

    /**
     * 提交售后
     */
    public void handleSale() {
        // imgUrls is either the string loaded by showServiceInfo or the one just rebuilt by
        // uploadImage.
        RequestBuilder params = RequestBuilder.post()
                .addParameter("afterSaleType", rgServiceType.getCheckedRadioButtonId() == R.id.only_money ? "0" : "1")//0 只退款 1 退款退货
                .addParameter("applyAmount", getText(etRefund))
                .addParameter("problemDescription", getText(etServiceDetail))
                .addParameter("imageDescription", imgUrls);
        StringBuilder stringBuilder = new StringBuilder();
        // Apply mode sends the order number, quantity and reason id. Edit mode instead sends the
        // service id and reason id.
        if (handleType == 1) {
            params.addParameter("refundReasonId", serviceReason.getId());
            params.addParameter("orderNumber", orderInfo.getOrderNumber());
            params.addParameter("returnGoodsNum", getText(tvServiceGoodsCount));
            // For this state, each sub-order adds "spu-sku," to the string. For example, (11,21)
            // and (12,22) give "11-21,12-22,", and the trailing comma is then stripped.
            if (orderInfo.getOrderState() == 4) {
                for (Order.Goods bean : orderInfo.getSonOrder()) {
                    stringBuilder.append(bean.getSpuId()).append("-")
                            .append(bean.getSkuId()).append(",");
                }
                params.addParameter("sonOrderSpuId", stringBuilder.toString().replaceAll(",$", "")
                        .replaceAll("-$", ""));
            }
        } else {
            params.addParameter("id", saleServiceInfo.getId());
            params.addParameter("refundReasonId", serviceReason.getId());
        }
        // The endpoint is chosen by handleType. A successful response closes the host activity; a
        // failed one shows the server message.
        request(params.url(handleType == 1 ?
                "https://api.shopapp.example/aftersale/applyRefund"
                : "https://api.shopapp.example/aftersale/updateAfterSale"), new RequestListener() {
            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("操作成功");
                    getActivity().finish();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
                ToastUtil.show(throwable.getMessage());
            }
        });
    }

    /*根据id得到服务单详情*/
    private void getServiceDetail(String id) {
        // On success the server copy replaces the object decoded from the arguments, and
        // showServiceInfo then fills the form from it.
        RequestBuilder params = RequestBuilder.get().url("https://api.shopapp.example/aftersale/findAfterSaleDetail")
                .addParameter("id", id);
        request(params, new RequestListener() {
            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    saleServiceInfo = response.convertDataToObject(SaleService.class);
                    showServiceInfo();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
                ToastUtil.show(throwable.getMessage());
            }
        });
    }

    /**
     * Locale.CHINA gives a '.' decimal point, so the result can be read back by
     * Double.parseDouble, as the limit code and the text watcher do. For example, 5.0 becomes
     * "5.00".
     */
    private String get2PointStr(Number ori) {
        return String.format(Locale.CHINA, "%.2f", ori);
    }

    /* 页面控件显示*/
    @SuppressLint("SetTextI18n")
    private void showServiceInfo() {
        // Delivery type 0 locks the amount and takes the applied amount as the limit. Other types
        // compute the limit from the first commodity, as the apply branch does.
        if (saleServiceInfo.getDeliveryType() == 0) {
            moneyAndGoods.setVisibility(View.GONE);
            etRefund.setCursorVisible(false);
            etRefund.setFocusable(false);
            etRefund.setFocusableInTouchMode(false);
            maxServiceRefund = saleServiceInfo.getApplyAmount().doubleValue();
        } else {
            moneyAndGoods.setVisibility(View.VISIBLE);
            //获取最大退款金额
            maxServiceRefund = saleServiceInfo.getCommodity().get(0).getCommodityPrice()
                    * saleServiceInfo.getCommodity().get(0).getCommodityNum();
            tvRefundLimit.setText("（最多" + get2PointStr(maxServiceRefund) + "）");
            maxServiceRefund = Double.parseDouble(get2PointStr(maxServiceRefund));
        }
        etRefund.setText(get2PointStr(saleServiceInfo.getApplyAmount()));
        tvServiceGoodsCount.setText(saleServiceInfo.getReturnGoodsNum() + "");
        // After-sale type 1 selects refund with goods, and anything else selects refund-only. The
        // check also toggles the quantity row through its listener.
        rgServiceType.check(saleServiceInfo.getAfterSaleType() == 1 ? R.id.money_and_goods : R.id.only_money);
        tvServiceReason.setText(saleServiceInfo.getRefundReason());
        etServiceDetail.setText(saleServiceInfo.getProblemDescription());
        // imgUrls is set from the same record as imgList, so resubmitting without touching images
        // skips the upload in onClick.
        imgList.addAll(saleServiceInfo.getImageDescriptionList());
        imgUrls = saleServiceInfo.getImageDescription();
        imageAdapter.notifyDataSetChanged();
        goodsRecyclerView.getAdapter().notifyDataSetChanged();
        // Filling the reason here lets a resubmission send the existing reason id without
        // reopening the dialog.
        serviceReason.setId(saleServiceInfo.getRefundReasonId());
        serviceReason.setReason(saleServiceInfo.getRefundReason());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code matches the one chooseImage passes to the selector. The selector
        // returns the full local selection, so existing local paths are dropped and replaced,
        // while remote URLs are kept.
        if (requestCode == 256
                && resultCode == MultiImageSelector.SELECT_SUCCESS
                && data.getIntExtra("select_count_mode", 0) == 0) {
            List<String> imgs =
                    ParcelableData.convertList(data.getStringExtra("default_list"), String.class);
            // Walks backwards so removals never shift entries that have not been visited yet.
            for (int a = imgList.size() - 1; a > -1; a--) {
                String path = imgList.get(a);
                if (!path.contains("http://"))
                    imgList.remove(path);
            }
            imgList.addAll(imgs);
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Drops onto the add cell or an empty cell are refused. Otherwise the item moves by adjacent
     * swaps: moving 0 to 2 on [a,b,c] swaps (0,1) then (1,2), giving [b,c,a].
     */
    private OnItemMoveListener onItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            if (imageAdapter.getItemViewType(toPosition) == 1 || imageAdapter.getItemViewType(toPosition) == 2)
                return false;
            if (fromPosition < toPosition) {
                //向下
                for (int a = fromPosition; a < toPosition; a++) {
                    Collections.swap(imgList, a, a + 1);
                }
            } else {
                //向上
                for (int a = fromPosition; a > toPosition; a--) {
                    Collections.swap(imgList, a, a - 1);
                }
            }
            // Only the move is announced here; the full rebind that refreshes click tags happens
            // when the drag goes idle.
            imageAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(int position) {
            //不用删除
        }


    };
    /**
     * A drag start triggers a 70 ms vibration if a vibrator exists. Going idle refreshes the whole
     * grid, so tags and view types match the new order.
     */
    private OnItemStateChangedListener mOnItemStateChangedListener = new OnItemStateChangedListener() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // 开始拖动时震动提示
            if (actionState == OnItemStateChangedListener.ACTION_STATE_DRAG) {
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null)
                    vibrator.vibrate(70);
            } else if (actionState == OnItemStateChangedListener.ACTION_STATE_IDLE) {
                imageAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Only local paths are sent, keyed by their imgList index. After upload the returned save URLs
     * take their slots, the list is joined into imgUrls, and handleSale submits.
     */
    private void uploadImage() {
        final StringBuilder urlSB = new StringBuilder();
        filePaths.clear();
        if (!imgList.isEmpty()) {
            for (int a = 0; a < imgList.size(); a++) {
                String imgUrl = imgList.get(a);
                if (!imgUrl.contains("http://"))
                    filePaths.put("" + a, imgUrl);
            }
        }
        // The subscription is registered with the base activity through addSubscribe.
        getBaseActivity().addSubscribe(UploadImageUtil.uploadImage(
                filePaths, new Subscriber<HashMap<String, UploadImageUtil.Response>>() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoading();
                        ToastUtil.show("上传图片失败");
                    }

                    @Override
                    public void onNext(HashMap<String, UploadImageUtil.Response> responses) {
                        for (String index : responses.keySet()) {
                            // Indexes outside the current list are skipped rather than written.
                            if (Integer.valueOf(index) < imgList.size()) {
                                imgList.set(Integer.valueOf(index), responses.get(index).getSaveurl());
                            }
                        }
                        // Joins the list without a trailing comma; for example, ["u1","u2"] gives
                        // "u1,u2".
                        for (int a = 0; a < imgList.size(); a++) {
                            urlSB.append(imgList.get(a));
                            if (a != imgList.size() - 1) {
                                urlSB.append(",");
                            }
                        }
                        imgUrls = urlSB.toString();
                        handleSale();
                    }

                }));
    }

    /**
     * Trims the text, so a field holding only whitespace counts as empty in the onClick checks.
     */
    private String getText(TextView textView) {
        return textView.getText().toString().trim();
    }

    /*选择本地图片*/
    private void chooseImage() {
        // Offers two routes. A taken photo is appended to imgList straight away. Choosing opens
        // the multi-selector with the current local paths preselected, and the result arrives in
        // onActivityResult.
        ChooseMultiImageFragment chooseMultiImageFragment =
                ChooseMultiImageFragment.newInstance();
        chooseMultiImageFragment.setOperator(new ChooseMultiImageFragment.Operator() {
            @Override
            public void imageTake(String url) {
                // The new path is a local entry, so it will be uploaded on the next submit.
                imgList.add(url);
                imageAdapter.notifyDataSetChanged();
            }

            @Override
            public void imageChoose() {
                // The selector limit is five minus the number of remote images. For example, 2
                // remote images and 1 local image give a preselection of 1 and a count of 3.
                ArrayList<String> temp = new ArrayList<>();
                for (String path : imgList) {
                    if (!path.contains("http://")) {
                        temp.add(path);
                    }
                }
                MultiImageSelector.create()
                        .orign(temp)
                        .count(5 - (imgList.size() - temp.size()))
                        .typeRelease(MultiImageSelector.SELECT)
                        .imageSelect()
                        .start(SaleServiceHandleFragment.this, 256);
            }
        });
        chooseMultiImageFragment.show(getFragmentManager(), null);
    }
}
