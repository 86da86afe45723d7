package net.bravivan.yilive.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.google.gson.Gson;
import com.tencent.liteav.demo.common.ShortVideoReceiver;
import com.tencent.liteav.demo.videorecord.TCVideoSettingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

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
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.BravivanApp;
import net.bravivan.yilive.address.SelectAreaFragment;
import net.bravivan.yilive.dialog.ChooseMultiImageFragment;
import net.bravivan.yilive.dialog.ChooseVideoDialog;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.goods.entity.Commodity;
import net.bravivan.yilive.goods.entity.Sku;
import net.bravivan.yilive.local.CommonPlayerFragment;
import net.bravivan.yilive.local.selector.MultiImageSelector;
import net.bravivan.yilive.local.selector.entity.Image;
import net.bravivan.yilive.main.home.entity.ClassificationGood;
import net.bravivan.yilive.main.local.entity.VodInfo;
import net.bravivan.yilive.product.SetPriceFragment;
import net.bravivan.yilive.product.adapter.ProductImageAddAdapter;
import net.bravivan.yilive.product.model.GetPriceModel;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.utils.UploadImageUtil;
import net.bravivan.yilive.utils.UploadVideoUtil;

import rx.Subscriber;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 商品编辑页
 */
public class CommodityEditFragment extends BaseNotifyFragment implements View.OnClickListener, ProductImageAddAdapter.onChangeImaegListener {

    /**
     * Argument key written by commodityEdit and read back in init; a non-empty value puts the
     * screen in edit mode.
     */
    public static final String PRODUCT_ID = "productId";
    /**
     * Shared static drag/swipe policy for the image grid. View types 1 (the add tile) and 2 (empty
     * filler tiles) return 0, so they can never be moved. Image tiles (type 3) get all four
     * directions, but only while the list uses a GridLayoutManager.
     */
    public static OnItemMovementListener onItemMovementListener;

    static {
        onItemMovementListener = new OnItemMovementListener() {
            @Override
            public int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                if (viewHolder.getItemViewType() == 1 || viewHolder.getItemViewType() == 2) {
                    return 0;
                }
                return recyclerView.getLayoutManager() instanceof GridLayoutManager ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
            }

            @Override
            public int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Same rule as the drag flags: add and empty tiles are never swipeable.
                if (viewHolder.getItemViewType() == 1 || viewHolder.getItemViewType() == 2) {
                    return 0;
                }
                return recyclerView.getLayoutManager() instanceof GridLayoutManager ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
            }
        };
    }

    /**
     * One Bundle reused as the arguments for every sub-screen launched from onClick. Keys put for
     * one screen stay in it, so later screens also receive them; for example, "onlyShow" set for
     * the freight screen is still present when the description screen opens.
     */
    private Bundle bundleData;
    /**
     * SKU price JSON sent as priceJson. It comes from the serialized skus in updateView or from
     * the price screen's result, and is handed back to the price screen when non-empty so it can
     * prefill.
     */
    private String prices = "";
    /**
     * Rebuilt on every uploadImage call. It maps an imgList index, as a string, to a local file
     * path, so the upload result can be written back into the same slot of imgList.
     */
    private HashMap<String, String> filePaths = new HashMap<>();
    /**
     * 短视频路径
     */
    public String mVideoPath = "";

    private EditText mEdProductName;
    private EditText mEdProductAttr;
    private EditText mEdProductUnit;
    private EditText mEdProductStock;
    private EditText mEdProductSale;
    private EditText mEdProductArea;
    private TextView mTvFreight;
    private TextView mTvClassify;
    private ImageView mIvProductVideo, mIvProductDel;
    private TextView mTvProductArea;
    private SwipeMenuRecyclerView mRvProductImg;
    private TextView mTvProductDesc;
    private TextView mBtnProductAdd;
    private TextView mSelectProductPrice;

    /**
     * Grid adapter with exactly five slots, filled from imgList plus one add tile and empty
     * fillers.
     */
    private RecyclerView.Adapter imageAdapter;
    /**
     * Non-empty only when editing; onViewCreated uses it to choose between loading the commodity
     * and only loading categories.
     */
    private String mProductId;
    /**
     * Stays null until getProductInfo succeeds. When non-null, submission updates instead of
     * creating, the confirm dialog text changes, and the description screen gets the edit title
     * and the current HTML.
     */
    private Commodity mCommodityDetail;
    /**
     * Read from the arguments; when true, the detail request carries isCheck=true.
     */
    private boolean isCheck;
    /**
     * 分类json
     */
    private String classification;

    /**
     * Category id sent with the commodity. It is taken from the loaded detail, or from the
     * category screen's result (resultCode 19).
     */
    private String classifyId;
    /**
     * Image entries in display order, at most five as laid out by the adapter. Each entry is
     * either a remote URL or a local path.
     */
    private List<String> imgList;
    /**
     * Pixel side length of each grid tile, which is also used for the video thumbnail: (screen
     * width minus 50dp) divided by 5. For example, a 1080px screen where 50dp converts to 150px
     * gives 930 / 5 = 186px.
     */
    private int fileItemSize;
    /**
     * 视频上传
     */
    private UploadVideoUtil util;
    /**
     * 视频上传成功返回url
     */
    private String mVideoUrl = "";

    /**
     * 视频封面
     */
    private String mVideoCover = "";
    /**
     * Comma-joined image URLs produced by the last uploadImage. upLoadVideoCover reads it, because
     * that step submits asynchronously after the video upload.
     */
    private String bannerUrl = "";
    /**
     * Description HTML from the loaded detail or from the description screen (resultCode 20). It
     * stays null until one of them sets it.
     */
    private String htmlContent;

    /**
     * Source-area values. areaFullName and the ids are set by the area screen (resultCode 256);
     * updateView sets only the ids and writes the name straight into mTvProductArea.
     */
    private String areaFullName, provinceId, cityId, countyId, townId;
    /**
     * Freight template id; 0 until set by the detail or by the freight screen (resultCode 21).
     */
    private int freighttempId;
    /**
     * Registered against the activity in onActivityCreated and unregistered in onDestroy.
     */
    private ShortVideoReceiver shortVideoReceiver;
    private Gson gson;

    /**
     * 打开商品编辑页
     */
    public static void commodityEdit(Context context, String title, String productId) {
        // The product id is passed as an argument; a null or empty id opens the screen in create
        // mode.
        Bundle bundle = new Bundle();
        bundle.putString(PRODUCT_ID, productId);
        JumpUtil.jump(context, CommodityEditFragment.class.getName(), title, bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set first, because initViews looks up views. init must run before
        // initViews, since findViews uses fileItemSize and initViews attaches imageAdapter, both
        // of which init creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_product_add);
        init();
        initViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In edit mode, the category list is fetched only after the detail arrives (see
        // getProductInfo), so the category name can be matched against mCommodityDetail. In create
        // mode, the list is fetched right away so the category screen can be given the JSON.
        if (!TextUtils.isEmpty(mProductId)) {
            getProductInfo();
        } else {
            getGoodClassificationData();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Receives a video path and cover from outside this fragment and routes them through
        // showVideo, which enforces the 60-second limit before showing the thumbnail.
        shortVideoReceiver = new ShortVideoReceiver() {
            @Override
            public void onGetShortVideo(String videoPath, String videoCover) {
                mVideoPath = videoPath;
                mVideoCover = videoCover;
                showVideo();
            }
        };
        shortVideoReceiver.register(getActivity());
    }

    private void init() {
        gson = GsonUtil.newGson();
        bundleData = new Bundle();
        imgList = new ArrayList<>();
        util = new UploadVideoUtil(this);
        // Arguments are optional; without them mProductId stays null and the screen creates a new
        // commodity.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(PRODUCT_ID)) {
                mProductId = bundle.getString(PRODUCT_ID);
            }
            if (bundle.containsKey("isCheck")) {
                isCheck = bundle.getBoolean("isCheck");
            }
        }
        fileItemSize = (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 50)) / 5;
        imageAdapter = new EasySwipeAdapter(getActivity()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                // Every bind resets a square tile with a 5dp margin on all sides and stores the
                // position in the tag. onClickFileListener reads that tag to find out which slot
                // was tapped.
                int margin = ScreenUtil.dip2px(getContext(), 5);
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(fileItemSize, fileItemSize);
                lp.setMargins(margin, margin, margin, margin);
                holder.itemView.setLayoutParams(lp);
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(onClickFileListener);
                if (getItemViewType(position) == 3) {
                    String path = imgList.get(position);
                    if (path.contains("http://")) {
                        ImageLoadUtils.loadImage(getContext(), path, holder.getImageView(R.id.image));
                    } else {
                        ImageLoadUtils.loadImage(getContext(), "file:///" + path, holder.getImageView(R.id.image));
                    }
                }
            }

            @Override
            public int getItemViewType(int position) {
                // Slots below imgList.size() are images, the slot at the size is the add tile, and
                // slots after it are empty fillers. For example, with 2 images, positions 0 and 1
                // are type 3, position 2 is type 1, and positions 3 and 4 are type 2. With 5
                // images, every slot is type 3 and no add tile appears.
                int index = imgList.size();
                if (index < 5) {
                    if (position == index) {
                        return 1;
                    }
                    if (position > index) {
                        return 2;
                    }
                }
                return 3;
            }

            @Override
            public EasyViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
                return new EasyViewHolder(realContentView);
            }

            @Override
            public int getItemCount() {
                // Fixed at five; getItemViewType decides what each slot shows.
                return 5;
            }

            @Override
            public int getItemLayout(int viewType) {
                // The layout choice follows the view types: the add tile, an empty placeholder, or
                // an image.
                switch (viewType) {
                    case 1:
                        return R.layout.item_file_add;
                    case 2:
                        return R.layout.item_file_empty;
                    default:
                        return R.layout.item_file;
                }
            }
        };
    }

    @Override
    protected void initViews() {
        findViews();
        registerViews();
        mRvProductImg.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        mRvProductImg.setAdapter(imageAdapter);
        // Long-press dragging is on. The movement listener forbids moving add and empty tiles, the
        // move listener reorders imgList, and the state listener gives haptic feedback and rebinds
        // the grid when a drag ends.
        mRvProductImg.setLongPressDragEnabled(true);//长按拖动
        mRvProductImg.setOnItemMoveListener(onItemMoveListener);//监听移动
        mRvProductImg.setOnItemMovementListener(onItemMovementListener);
        mRvProductImg.setOnItemStateChangedListener(mOnItemStateChangedListener);//监听状态
    }


    @Override
    protected void findViews() {
        mEdProductName = (EditText) findView(R.id.fragment_product_et_name);
        mRvProductImg = (SwipeMenuRecyclerView) findView(R.id.fragment_product_smr_banner);
        mIvProductVideo = (ImageView) findView(R.id.fragment_commodity_video);
        mIvProductDel = (ImageView) findView(R.id.fragment_commodity_video_del);
        mTvClassify = (TextView) findView(R.id.fragment_product_tv_classify);
        mEdProductAttr = (EditText) findView(R.id.fragment_product_et_attr);
        mEdProductUnit = (EditText) findView(R.id.fragment_product_et_unit);
        mEdProductStock = (EditText) findView(R.id.fragment_product_et_stock);
        mEdProductSale = (EditText) findView(R.id.fragment_product_et_market_price);
        mSelectProductPrice = (TextView) findView(R.id.fragment_product_tv_sale_price);
        mTvProductArea = (TextView) findView(R.id.fragment_product_tv_area);
        mEdProductArea = (EditText) findView(R.id.fragment_product_et_area);
        mTvFreight = (TextView) findView(R.id.fragment_product_tv_freight);
        mTvProductDesc = (TextView) findView(R.id.fragment_product_tv_desc);
        mBtnProductAdd = (TextView) findView(R.id.fragment_product_tv_control);

        // Changes the thumbnail's existing layout params in place, so the video tile matches the
        // image tiles' size.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mIvProductVideo.getLayoutParams();
        lp.height = fileItemSize;
        lp.width = fileItemSize;
    }

    @Override
    protected void registerViews() {
        mBtnProductAdd.setOnClickListener(this);
        mSelectProductPrice.setOnClickListener(this);
        mIvProductVideo.setOnClickListener(this);
        mIvProductDel.setOnClickListener(this);
        findViewById(R.id.fragment_product_classify_layout).setOnClickListener(this);
        findViewById(R.id.fragment_product_sale_price_layout).setOnClickListener(this);
        findViewById(R.id.fragment_product_area_layout).setOnClickListener(this);
        findViewById(R.id.fragment_product_freight_layout).setOnClickListener(this);
        findViewById(R.id.fragment_product_desc_layout).setOnClickListener(this);
        // Attaches the video upload callbacks once, before any submission can call
        // util.uploadVideo.
        upLoadListener();
    }

    @Override
    public void onClick(View v) {
        // Every sub-screen is opened with request code 18. onActivityResult tells them apart by
        // the resultCode each screen returns.
        switch (v.getId()) {
            case R.id.fragment_product_classify_layout://选择类目
                // classification stays null until getGoodClassificationData succeeds, so an early
                // tap passes null to the category screen.
                bundleData.putString("classification", classification);
                JumpUtil.jumpForResult(CommodityEditFragment.this, SelectClassifyFragment.class.getName(),
                        "选择分类", bundleData, 18);
                break;
            case R.id.fragment_commodity_video://视频
                // Three cases. A local video that has not been uploaded plays from its path.
                // Otherwise, a saved video id on the loaded commodity is resolved to a playback
                // URL through getVodUrl. Otherwise, the user is asked to record or pick a video.
                if (!TextUtils.isEmpty(mVideoPath)) {
                    //未上传
                    CommonPlayerFragment.play(getContext(), mVideoPath, false);
                } else if (mCommodityDetail != null && !TextUtils.isEmpty(mCommodityDetail.getVoide())) {
                    //已上传
                    getVodUrl(mCommodityDetail.getVoide());
                } else {
                    chooseVideo();
                }
                break;
            case R.id.fragment_commodity_video_del:
                // Clears every video source, including the loaded commodity's video id, so tapping
                // the tile opens the chooser again. updateCommodity then leaves out the video
                // parameters because they are empty.
                mVideoPath = "";
                mVideoCover = "";
                mVideoUrl = "";
                if (mCommodityDetail != null) {
                    mCommodityDetail.setVoide("");
                }
                mIvProductVideo.setImageResource(R.mipmap.icon_add_video_v3);
                mIvProductDel.setVisibility(View.GONE);
                break;
            case R.id.fragment_product_sale_price_layout:
                // Only a non-empty prices value is passed, so the price screen can prefill
                // existing SKUs.
                if (!TextUtils.isEmpty(prices)) {
                    bundleData.putString("prices", prices);
                }
                JumpUtil.jumpForResult(this, SetPriceFragment.class.getName(),
                        "设置商品售价", bundleData, 18);
                break;
            case R.id.fragment_product_area_layout://货源地
                JumpUtil.jumpForResult(this, SelectAreaFragment.class.getName(),
                        "货源地选择", 18);
                break;
            case R.id.fragment_product_freight_layout:
                // Tells the freight screen what mode to open in; this value stays in bundleData
                // for later launches.
                bundleData.putInt("onlyShow", 2);
                JumpUtil.jumpForResult(this, CommodityFreightFragment.class.getName(), "运费模板", bundleData, 18);
                break;
            case R.id.fragment_product_desc_layout://商品描述编辑
                String title = "添加商品";
                // The current HTML is passed only in edit mode, and the screen title changes to
                // match.
                if (mCommodityDetail != null) {
                    title = "修改商品";
                    bundleData.putString("description", htmlContent);
                }
                JumpUtil.jumpForResult(this, ProductDescFragment.class.getName(), title, bundleData, 18);
                break;
            case R.id.fragment_product_tv_control:
                // Nothing is uploaded until checkStrings passes and the user confirms. The confirm
                // button starts the uploadImage chain; the dialog text differs between editing and
                // creating.
                if (checkStrings()) {
                    if (mCommodityDetail != null) {
                        TwoButtonDialog dialog = TwoButtonDialog.newInstance("审核期间将按原来商品信息上架销售，平台将尽快反馈审核结果，通过则更新商品信息，如有疑问，联系平台客服电话：400-555-0100。", "确定提交", "取消");
                        dialog.setOperator(new TwoButtonDialog.Operator() {
                            @Override
                            public void clickPositiveButton() {
                                uploadImage();
                            }

                            @Override
                            public void clickNegativeButton() {
                            }
                        });
                        dialog.show(getFragmentManager(), null);
                    } else {
                        TwoButtonDialog dialog = TwoButtonDialog.newInstance("平台将尽快反馈审核结果，如调整价格等急需审核更新，请联系平台客服电话：400-555-0101。", "确定提交", "取消");
                        dialog.setOperator(new TwoButtonDialog.Operator() {
                            @Override
                            public void clickPositiveButton() {
                                uploadImage();
                            }

                            @Override
                            public void clickNegativeButton() {
                            }
                        });
                        dialog.show(getFragmentManager(), null);
                    }
                }
                break;
        }
    }

    /**
     * 选择视频时弹出
     */
    private void chooseVideo() {
        // Offers recording or picking a video. A picked video returns through onActivityResult
        // with request code 256 and video select mode; the picker is limited to 60 seconds.
        ChooseVideoDialog dialog = ChooseVideoDialog.newInstance();
        dialog.setOperator(new ChooseVideoDialog.Operator() {
            @Override
            public void VideoTake() {
                TCVideoSettingActivity.startRecord(getActivity(), 5, 60, 2,1);
            }

            @Override
            public void VideoChoose() {
                MultiImageSelector.create()
                        .typeRelease(MultiImageSelector.SELECT)
                        .setDuration(60)
                        .setRadio(2)
                        .setQuality(1)
                        .vedioSelect()
                        .start(CommodityEditFragment.this, 256);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * 选择图片时弹出
     */
    private void chooseImage() {
        ChooseMultiImageFragment dialog;
        dialog = ChooseMultiImageFragment.newInstance();
        dialog.setOperator(new ChooseMultiImageFragment.Operator() {
            @Override
            public void imageTake(String path) {
                // A photo taken with the camera is appended as-is. Unlike picker results, it is
                // not compressed and does not replace the other local entries.
                imgList.add(path);
                imageAdapter.notifyDataSetChanged();
            }

            @Override
            public void imageChoose() {
                // Local entries are passed to the picker as already selected, and the selection
                // count is five minus the remote images. For example, 2 remote images plus 1 local
                // image gives orign of size 1 and count 5 - (3 - 1) = 3. The picker's result then
                // replaces all local entries in onActivityResult.
                ArrayList<String> orignS = new ArrayList<>();
                for (String item : imgList) {
                    if (!item.contains("http://")) {
                        orignS.add(item);
                    }
                }
                MultiImageSelector.create()
                        .orign(orignS)
                        .count(5 - (imgList.size() - orignS.size()))
                        .typeRelease(MultiImageSelector.SELECT)
                        .imageSelect()
                        .start(CommodityEditFragment.this, 256);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Sends every field, including empty video and area values, along with the image URLs built by
     * uploadImage. On success, the hosting activity is closed.
     */
    private void createCommodity(String bannerUrl) {
        request(RequestBuilder.post()
                        .url("https://api.mall.example/commodity/addCommodityInfoNew")
                        .addParameter("version", "320")
                        .addParameter("name", mEdProductName.getText().toString().trim())
                        .addParameter("norm", mEdProductAttr.getText().toString().trim())
                        .addParameter("unit", mEdProductUnit.getText().toString().trim())
                        .addParameter("marketPrice", mEdProductSale.getText().toString())
                        .addParameter("stock", mEdProductStock.getText().toString().trim())
                        .addParameter("IsApplyPublic", "false")
                        .addParameter("isWholesale", "0")
                        .addParameter("description", htmlContent)
                        .addParameter("priceJson", prices)
                        .addParameter("images", bannerUrl)
                        .addParameter("voide", mVideoUrl)
                        .addParameter("voideimage", mVideoCover)
                        .addParameter("classifyId", classifyId)
                        .addParameter("freighttempId", freighttempId + "")
                        .addParameter("provinceId", provinceId)
                        .addParameter("cityId", cityId)
                        .addParameter("countyId", countyId)
                        .addParameter("townId", townId)
                        .addParameter("areaFullName", areaFullName)
                        .addParameter("areaother", mEdProductArea.getText().toString().trim()),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                        ToastUtil.show(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response response) {
                        hideLoading();
                        if (response.isSuccess()) {
                            ToastUtil.show("商品发布成功");
                            getActivity().finish();
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }
                });
    }

    /**
     * Edit submission keyed by mProductId. The area name is taken from mTvProductArea because that
     * view holds the loaded name even when the area screen was never opened.
     */
    private void updateCommodity(String imgUrl) {
        RequestBuilder builder = RequestBuilder.post();
        builder.url("https://api.mall.example/commodity/updateCommodityInfoNew");
        builder.addParameter("version", "320");
        builder.addParameter("id", mProductId);
        builder.addParameter("name", mEdProductName.getText().toString().trim());
        builder.addParameter("norm", mEdProductAttr.getText().toString().trim());
        builder.addParameter("unit", mEdProductUnit.getText().toString().trim());
        builder.addParameter("marketPrice", mEdProductSale.getText().toString());
        builder.addParameter("stock", mEdProductStock.getText().toString().trim());
        builder.addParameter("areaFullName", mTvProductArea.getText().toString());
        builder.addParameter("areaother", mEdProductArea.getText().toString().trim());
        builder.addParameter("priceJson", prices);
        builder.addParameter("IsApplyPublic", "false");
        builder.addParameter("isWholesale", "0");
        builder.addParameter("images", imgUrl);
        builder.addParameter("classifyId", classifyId);
        builder.addParameter("freighttempId", freighttempId + "");

        // Video, area-id and description parameters are sent only when non-empty; when empty they
        // are left out of the request entirely.
        if (!TextUtils.isEmpty(mVideoCover)) {
            builder.addParameter("voideimage", mVideoCover);
        }
        if (!TextUtils.isEmpty(mVideoUrl)) {
            builder.addParameter("voide", mVideoUrl);
        }
        if(!TextUtils.isEmpty(provinceId)){
            builder.addParameter("provinceId", provinceId);
        }
        if(!TextUtils.isEmpty(cityId)){
            builder.addParameter("cityId", cityId);
        }
        if(!TextUtils.isEmpty(countyId)){
            builder.addParameter("countyId", countyId);
        }
        if(!TextUtils.isEmpty(townId)){
            builder.addParameter("townId", townId);
        }
        if(!TextUtils.isEmpty(htmlContent)){
            builder.addParameter(("description"), htmlContent);
        }

        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show(e.getMessage());
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("商品修改成功");
                    getActivity().finish();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * 完整分类类型数据
     */
    private void getGoodClassificationData() {
        // Stores the full category list as JSON for the category screen. In edit mode, it also
        // shows the name of the first top-level entry whose id equals the commodity's classifyId.
        // Only top-level entries are compared, and failures are silent.
        request(RequestBuilder.get().url("https://api.mall.example/circle/store/classify"),
                new RequestListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Response response) {
                        if (response.isSuccess()) {
                            List<ClassificationGood> classification = response.convertDataToList(ClassificationGood.class);
                            CommodityEditFragment.this.classification = gson.toJson(classification);
                            // The loop stops at the first match. In create mode, mCommodityDetail
                            // is null, so nothing is matched and only the JSON is kept.
                            for (int i = 0; i < classification.size(); i++) {
                                if (mCommodityDetail != null) {
                                    if (classification.get(i).getId() == mCommodityDetail.getClassifyId()) {
                                        mTvClassify.setText(classification.get(i).getName());
                                        return;
                                    }
                                }
                            }
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }

                    @Override
                    public void onFail(Throwable error) {

                    }
                }
        );
    }


    /**
     * Checks run in a fixed order, and the first empty field shows its own message and returns
     * false. Price and area are judged by their display text, not by prices or the area ids; stock
     * and market price are not checked.
     */
    private boolean checkStrings() {
        if (TextUtils.isEmpty(mEdProductName.getText().toString().trim())) {
            ToastUtil.show("请输入商品名称");
            return false;
        }
        if (TextUtils.isEmpty(mTvClassify.getText().toString().trim())) {
            ToastUtil.show("请选择商品分类");
            return false;
        }
        if (TextUtils.isEmpty(mEdProductUnit.getText().toString().trim())) {
            ToastUtil.show("请输入商品计量单位");
            return false;
        }
        if (TextUtils.isEmpty(mSelectProductPrice.getText().toString().trim())) {
            ToastUtil.show("请设置商品售价");
            return false;
        }
        if (TextUtils.isEmpty(mTvProductArea.getText().toString().trim())) {
            ToastUtil.show("请选择选择商品货源地");
            return false;
        }
        if (imgList.size() <= 0) {
            ToastUtil.show("请上传商品图片");
            return false;
        }
        return true;
    }

    /**
     * 获取商品详情
     */
    private void getProductInfo() {
        // Fetches the saved commodity by id.
        RequestBuilder builder = RequestBuilder.get().url("https://api.mall.example/commodity/findCommodityInfoById");
        builder.addParameter("commodityId", mProductId);
        if (isCheck) {
            builder.addParameter("isCheck", "true");
        }
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show(e.getMessage());
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    mCommodityDetail = response.convertDataToObject(Commodity.class);
                    // updateView runs before the category fetch so that mCommodityDetail is set
                    // when the category name is matched.
                    updateView();
                    getGoodClassificationData();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * 监听图片变更
     */
    @Override
    public void onImageChange(List<String> images) {
        // Replaces the list reference. The adapter and listeners read the imgList field on every
        // call, so they pick up the new list.
        imgList = images;
    }

    /**
     * Copies the loaded commodity into the form and into the submission fields. Name and norm must
     * be non-null, because their lengths set the cursor position.
     */
    private void updateView() {
        mEdProductName.setText(mCommodityDetail.getName());
        mEdProductName.setSelection(mCommodityDetail.getName().length());
        mEdProductAttr.setText(mCommodityDetail.getNorm());
        mEdProductAttr.setSelection(mCommodityDetail.getNorm().length());
        mEdProductUnit.setText(mCommodityDetail.getUnit());
        String minPrice = Utils.getMoneyString(mCommodityDetail.getMinPrice());
        String maxPrice = Utils.getMoneyString(mCommodityDetail.getMaxPrice());
        // Shows one price when min and max format the same, otherwise a range. For example,
        // formatted values "10.00" and "20.00" become "10.00-20.00".
        if (minPrice.equals(maxPrice)) {
            mSelectProductPrice.setText(minPrice);
        } else {
            minPrice = minPrice + "-" + maxPrice;
            mSelectProductPrice.setText(minPrice);
        }
        String stock = mCommodityDetail.getStock() + "";
        mEdProductStock.setText(stock);
        String marketPrice = Utils.getMoneyString(mCommodityDetail.getMarketPrice());
        mEdProductSale.setText(marketPrice);
        mVideoCover = mCommodityDetail.getVoideimage();
        mVideoUrl = mCommodityDetail.getVoide();
        if (!TextUtils.isEmpty(mVideoUrl)) {
            if (!mVideoCover.contains("http://")) {
                ImageLoadUtils.loadImage(getContext(), "file://" + mVideoCover, mIvProductVideo);
            } else {
                ImageLoadUtils.loadImage(getContext(), mVideoCover, mIvProductVideo);
            }
            mIvProductDel.setVisibility(View.VISIBLE);
        }

        // Saved image URLs are stored comma-separated. They are appended to imgList, which is not
        // cleared first.
        if (!TextUtils.isEmpty(mCommodityDetail.getImages())) {
            String[] images = mCommodityDetail.getImages().split(",");
            imgList.addAll(Arrays.asList(images));
        }
        imageAdapter.notifyDataSetChanged();
        List<Sku> skus = mCommodityDetail.getSkus();
        // Existing SKUs are serialized into prices, so resubmitting without opening the price
        // screen sends them unchanged.
        prices = GsonUtil.newGson().toJson(skus);
        if (!TextUtils.isEmpty(mCommodityDetail.getDescription())) {
            mTvProductDesc.setText("已编辑");
            htmlContent = mCommodityDetail.getDescription();
        } else {
            mTvProductDesc.setText("未编辑");
        }
        classifyId = mCommodityDetail.getClassifyId() + "";
        /*货源地省市区Id*/
        provinceId = mCommodityDetail.getProvinceId();
        cityId = mCommodityDetail.getCityId();
        countyId = mCommodityDetail.getCountyId();
        townId = mCommodityDetail.getTownId();

        mTvProductArea.setText(mCommodityDetail.getAreaFullName());
        mEdProductArea.setText(mCommodityDetail.getAreaother());

        freighttempId = mCommodityDetail.getFreighttempId();
        String freightName = mCommodityDetail.getFreighttempName();
        // An empty freight template name is shown as the free-shipping label.
        if (TextUtils.isEmpty(freightName)) {
            mTvFreight.setText("包邮");
        } else {
            mTvFreight.setText(freightName);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 18 covers every sub-screen, and the resultCode tells which one answered.
        // RESULT_OK comes from the price screen: getPriceSec is split on "-", so "10-20" shows
        // "10-20" and "10-10" shows "10". The text must contain a "-".
        switch (requestCode) {
            case 18:
                if (resultCode == Activity.RESULT_OK) {
                    GetPriceModel model = data.getParcelableExtra("setPrice");
                    String[] priceAll = model.getPriceSec().split("-");
                    String minPrice = priceAll[0];
                    String maxPrice = priceAll[1];
                    if (minPrice.equals(maxPrice)) {
                        mSelectProductPrice.setText(minPrice);
                    } else {
                        minPrice = minPrice + "-" + maxPrice;
                        mSelectProductPrice.setText(minPrice);
                    }
                    prices = model.getJson();
                }

                // Category screen result: stores the new id and shows the category name.
                if (19 == resultCode) {
                    classifyId = data.getStringExtra("classifyId");
                    String name = data.getStringExtra("classifyName");
                    mTvClassify.setText(name);
                }

                // Description screen result: stores the HTML and marks the field as edited or not
                // edited.
                if (20 == resultCode) {
                    htmlContent = data.getStringExtra("htmlContent");
                    if (!TextUtils.isEmpty(htmlContent)) {
                        mTvProductDesc.setText("已编辑");
                    } else {
                        mTvProductDesc.setText("未编辑");
                    }
                }
                // Freight screen result; freightId falls back to 0 when it is missing.
                if (21 == resultCode) {
                    freighttempId = data.getIntExtra("freightId", 0);
                    String name = data.getStringExtra("freightName");
                    mTvFreight.setText(name);
                }
                // Area screen result. This 256 is a resultCode under request 18, not the picker's
                // request code 256.
                if (256 == resultCode) {
                    areaFullName = data.getStringExtra("name");
                    mTvProductArea.setText(areaFullName);
                    provinceId = data.getStringExtra("provinceId");
                    cityId = data.getStringExtra("cityId");
                    countyId = data.getStringExtra("countyId");
                    townId = data.getStringExtra("townId");
                }
                break;
            case 256:
                // Picker result for request 256. Select mode tells an image selection apart from a
                // video selection.
                if (resultCode == MultiImageSelector.SELECT_SUCCESS) {
                    int selectMode = data.getIntExtra("select_count_mode", 0);
                    if (selectMode == MultiImageSelector.MODE_IMAGE) {
                        List images = ParcelableData.convertList(data.getStringExtra("default_list"), String.class);
                        //移除本地图片，保留已上传的
                        for (int i = imgList.size()-1;i>-1;i--){
                            String imgPath = imgList.get(i);
                            if (! imgPath.contains("http://")) {
                                imgList.remove(imgPath);
                            }
                        }
                        // Each picked image is compressed, and Luban leaves files under the
                        // ignoreBy size untouched. Each compressed file is appended when its
                        // callback fires, so the final order follows completion order.
                        Luban.with(BravivanApp.getInstance())
                                .load(images)
                                .ignoreBy(100)
                                .setCompressListener(new OnCompressListener() { //设置回调
                                    @Override
                                    public void onStart() {
                                        showLoading();
                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        hideLoading();
                                        imgList.add(file.getPath());
                                        imageAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        hideLoading();
                                    }
                                }).launch();
                    } else if (selectMode == MultiImageSelector.MODE_VIDEO) {
                        // A picked video stores its path and cover, and showVideo runs only after
                        // the cover's compression succeeds.
                        Image result = ParcelableData.convert(data.getStringExtra("select_result"), Image.class);
                        if (result != null) {
                            mVideoPath = result.path;
                            mVideoCover = result.cover;
                            Luban.with(BravivanApp.getInstance())
                                    .load(mVideoCover)
                                    .ignoreBy(100)
                                    .setCompressListener(new OnCompressListener() { //设置回调
                                                             @Override
                                                             public void onStart() {
                                                                 showLoading();
                                                             }

                                                             @Override
                                                             public void onSuccess(File file) {
                                                                 hideLoading();
                                                                 showVideo();
                                                             }

                                                             @Override
                                                             public void onError(Throwable e) {
                                                                 hideLoading();
                                                             }
                                                         }
                                    ).launch();
                        }
                    }
                }
                break;
        }
    }


    private View.OnClickListener onClickFileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position comes from the tag set in onBindViewHolder.
            int position = (int) v.getTag();
            switch (imageAdapter.getItemViewType(position)) {
                // Tapping the add tile opens the image chooser, tapping an image deletes it at
                // once, and empty tiles do nothing.
                case 1:
                    //添加图片
                    chooseImage();
                    break;

                case 3:
                    //删除图片
                    imgList.remove(position);
                    imageAdapter.notifyDataSetChanged();
                    break;
            }

        }
    };
    /**
     * Refuses drops onto the add or empty tiles, so images stay packed at the front. The element
     * is moved with adjacent swaps, shifting everything in between. For example, moving 0 to 2
     * turns [a,b,c] into [b,c,a].
     */
    private OnItemMoveListener onItemMoveListener = new OnItemMoveListener() {

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            if (imageAdapter.getItemViewType(toPosition) == 1 || imageAdapter.getItemViewType(toPosition) == 2) {
                return false;
            }
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(imgList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(imgList, i, i - 1);
                }
            }
            imageAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(int position) {

        }
    };
    /**
     * Vibrates for 70ms when a drag starts. When the drag ends, every tile is rebound, because
     * notifyItemMoved does not rebind and the position tags would otherwise point at the old
     * slots.
     */
    private OnItemStateChangedListener mOnItemStateChangedListener = new OnItemStateChangedListener() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(70);//震动70毫秒
                }
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                imageAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Reads the duration in milliseconds and truncates it to whole seconds. For example, 61500ms
     * becomes 61 and is rejected, while 60900ms becomes 60 and is accepted. A rejected video
     * clears the path and cover and leaves the thumbnail as it was.
     */
    private void showVideo() {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(mVideoPath);
        int videoLength = Integer.valueOf(retr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        try {
            retr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (videoLength > 60) {
            ToastUtil.show("视频最长60秒，请重新选择");
            mVideoPath = "";
            mVideoCover = "";
            return;
        }
        if (!mVideoPath.contains("http://")) {
            ImageLoadUtils.loadImage(getContext(), "file://" + mVideoCover, mIvProductVideo);
        } else {
            ImageLoadUtils.loadImage(getContext(), mVideoCover, mIvProductVideo);
        }
        mIvProductDel.setVisibility(View.VISIBLE);
    }

    /**
     * 上传监听
     */
    private void upLoadListener() {
        // A successful video upload stores the returned URL and moves on to the cover upload. A
        // failure ends the chain with the loading indicator hidden.
        util.setVideoInterface(new UploadVideoUtil.VideoInterface() {
            @Override
            public void onUploadSucceed(String videoPath) {
                mVideoUrl = videoPath;
                upLoadVideoCover();
            }

            @Override
            public void onUploadFailed(UploadFileInfo info, String code, String message) {
                hideLoading();
                ToastUtil.show("上传视频失败");
            }

            @Override
            public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) {

            }
        });
    }

    /**
     * Final upload step: the cover path is replaced by its uploaded URL, then the commodity is
     * created or updated with the image URLs saved by uploadImage. With no cover, it returns
     * without submitting.
     */
    private void upLoadVideoCover() {
        if (TextUtils.isEmpty(mVideoCover)) {
            return;
        }
        UploadImageUtil.uploadImage(mVideoCover, new Subscriber<UploadImageUtil.Response>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                ToastUtil.show("上传视频封面失败");
            }

            @Override
            public void onNext(UploadImageUtil.Response response) {
                mVideoCover = response.getSaveurl();
                if (mCommodityDetail == null) {
                    createCommodity(bannerUrl);
                } else {
                    updateCommodity(bannerUrl);
                }
            }

        });
    }

    /**
     * Only local entries are uploaded, keyed by their index. Remote URLs keep their slots
     * unchanged.
     */
    private void uploadImage() {
        final StringBuilder bannberUrls = new StringBuilder();
        filePaths.clear();
        if (!imgList.isEmpty()) {
            for (int i = 0; i < imgList.size(); i++) {
                if (!imgList.get(i).contains("http://")) {
                    filePaths.put(i + "", imgList.get(i));
                }
            }
        } else {
            ToastUtil.show("商品图片不能为空");
        }
        // The subscription is registered with the base activity. The loading indicator shown in
        // onStart is hidden by whichever later step fails or finishes.
        getBaseActivity().addSubscribe(UploadImageUtil.uploadImage(filePaths, new Subscriber<HashMap<String, UploadImageUtil.Response>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                ToastUtil.show("上传图片资源失败");
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onNext(HashMap<String, UploadImageUtil.Response> stringResponse) {
                Set<String> paths = stringResponse.keySet();
                for (String key : paths) {
                    // Each uploaded URL is written back into the slot its local file came from.
                    // The bounds check skips indexes no longer present in imgList.
                    if (Integer.valueOf(key) < imgList.size()) {
                        imgList.set(Integer.valueOf(key), stringResponse.get(key).getSaveurl());
                    }
                }
                // Joins every entry with commas and no trailing comma. For example, [u1,u2,u3]
                // becomes "u1,u2,u3".
                for (int i = 0; i < imgList.size(); i++) {
                    bannberUrls.append(imgList.get(i));
                    if (i != imgList.size() - 1) {
                        bannberUrls.append(",");
                    }
                }
                bannerUrl = bannberUrls.toString();
                // A pending local video adds the video and cover upload steps before submission;
                // otherwise, the commodity is submitted straight away.
                if (!TextUtils.isEmpty(mVideoPath)) {
                    util.uploadVideo(mVideoPath);
                } else {
                    if (mCommodityDetail == null) {
                        createCommodity(bannerUrl);
                    } else {
                        updateCommodity(bannerUrl);
                    }
                }
            }
        }));
    }

    @Override
    public void onStop() {
        // Removes the "newProduct" preference each time the fragment stops.
        SharedPreferenceUtil.removeContent(getContext(), "newProduct");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onActivityCreated.
        getActivity().unregisterReceiver(shortVideoReceiver);
    }

    /**
     * 获取临时视频地址
     */
    private void getVodUrl(String videoId) {
        // Resolves a saved video id to a playback URL and plays the first result. An empty result,
        // a failed response or a network failure does nothing.
        RequestBuilder builder = RequestBuilder.post().url("https://api.mall.example/vod/getOpenPlayInfo")
                .addParameter("videoId", videoId);
        request(builder, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    List<VodInfo> data = response.convertDataToList(VodInfo.class);
                    if (data != null && !data.isEmpty()) {
                        VodInfo videoInfo = data.get(0);
                        String playUrl = videoInfo.getPlayURL();
                        CommonPlayerFragment.play(getContext(), playUrl, true);
                    }
                }
            }

            @Override
            public void onFail(Throwable throwable) {

            }
        });
    }
}
