/*
 * Lets a user fill in and submit an enterprise qualification form. The form holds an address,
 * name, credit code, legal person and ID card, three single document photos, and a five-cell
 * draggable grid of extra qualification photos. On resume it loads any existing record from the
 * server and fills the form from it, so a later submit carries that record's id. Picked photos are
 * compressed with Luban and kept as local paths. On the next-step button, checkInput validates,
 * jumpNext uploads document photos picked this session, checkSubMit uploads local grid photos when
 * the grid changed, and submit posts the form with the resulting server URLs. A successful submit
 * opens the next screen with request code 18, and its result either forces a reload on resume or
 * closes this screen too.
 */
package net.bravivan.yilive.main.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.rxBus.RxBus;
import net.bravivan.library.rxBus.RxBusResult;
import net.bravivan.library.swipeMenu.EasySwipeAdapter;
import net.bravivan.library.swipeMenu.SwipeMenuRecyclerView;
import net.bravivan.library.swipeMenu.touch.OnItemMoveListener;
import net.bravivan.library.swipeMenu.touch.OnItemMovementListener;
import net.bravivan.library.swipeMenu.touch.OnItemStateChangedListener;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.RegexUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.address.SelectAreaFragment;
import net.bravivan.yilive.circle.CircleCreateNewFragment;
import net.bravivan.yilive.dialog.ChooseImageDialog;
import net.bravivan.yilive.dialog.ChooseMultiImageFragment;
import net.bravivan.yilive.local.selector.MultiImageSelector;
import net.bravivan.yilive.user.entity.EnterpriseEnterInfo;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.utils.UploadImageUtil;

import org.apache.commons.lang.StringUtils;

import rx.Subscriber;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * Data moves one way on submit: local picks in images and imgList become server URLs in imageUrls
 * and qualificationUrl before submit reads them.
 */
public class QualificationValidateFragment extends BaseNotifyFragment implements View.OnClickListener {


    /**
     * Set to 1 when the next screen returns result code 19; onResume then refetches and resets it
     * to 0.
     */
    private int getEnterpriseInfo;  //是否获取企业信息 1获取
    /**
     * Read from the arguments and only passed on to the next screen in submit.
     */
    private int conType;

    private EditText enterpriseName;
    private EditText enterpriseCode;
    private EditText addressDetail;
    private EditText legalName;
    private EditText legalCard;

    private TextView enterpriseAddress;
    private TextView addressTip;
    private ImageView cardFront;
    private ImageView cardOpposite;
    private ImageView licenseFront;
    private ImageView imgSelect;

    private TextView frontTip;
    private TextView oppositeTip;
    private TextView uploadTip;

    /**
     * Set either from the selectArea bus payload or from the loaded record, and posted as areaId.
     */
    private String areaId = "";
    private String areaName = "";
    private RxBus mRxBus;
    /**
     * Server record, null until getQualificationInfo gets data. While it is null, onResume keeps
     * refetching and checkInput demands all three document photos.
     */
    private EnterpriseEnterInfo info;
    /**
     * Shared Luban builder created in init and used by both the single-photo and the multi-photo
     * compression paths.
     */
    private Luban.Builder builder;

    /**
     * Tag to compressed local file path for the three document photos picked this session; any
     * entry sends jumpNext through uploadImage first.
     */
    private HashMap<String, String> images;
    /**
     * Tag to server URL for the same three tags, filled from the loaded record or by uploadImage,
     * and read by submit.
     */
    private HashMap<String, String> imageUrls;
    private List<String> imgList;
    private RecyclerView.Adapter imageAdapter;
    /**
     * Comma-joined qualification URLs last loaded or uploaded; checkSubMit compares the joined
     * imgList against it to decide whether an upload is needed.
     */
    private String qualificationUrl = "";
    /**
     * Maps an imgList index, as a string, to a local path, so each upload result can be written
     * back into the same slot.
     */
    private HashMap<String, String> filePaths;
    /**
     * Agreement checkbox state; checkInput stops unless it is true.
     */
    private boolean isSelect = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_qualification_v3);
        // init must run before findViews, because findViews attaches imageAdapter and
        // getSelectArea uses mRxBus, and init creates both.
        init();
        findViews();
        registerViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls removeAll on the same RxBus instance that getSelectArea subscribed on.
        mRxBus.removeAll();
    }

    /**
     * Reads the arguments, creates the maps and the RxBus handle, and builds the grid adapter; a
     * missing argument key leaves that int at 0.
     */
    private void init() {
        builder = Luban.with(getContext());
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("getEnterpriseInfo")) {
                getEnterpriseInfo = bundle.getInt("getEnterpriseInfo");
            }
            if (bundle.containsKey("conType")) {
                conType = bundle.getInt("conType");
            }
        }


        mRxBus = RxBus.getInstance();
        images = new HashMap<>();
        imageUrls = new HashMap<>();
        filePaths = new HashMap<>();
        imgList = new ArrayList<>();

        // Each cell gets 5dp margins on every side, so five cells use 50dp of margin in total. For
        // example, a 1080px-wide screen at 3x density leaves (1080 - 150) / 5 = 186px per square
        // cell.
        final int mSize = (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 50)) / 5;
        imageAdapter = new EasySwipeAdapter(getContext()) {
            @Override
            public int getItemViewType(int position) {
                // With n images, positions below n are images (3), position n is the add cell (1)
                // and later positions are empty (2). For example, n = 2 gives 3, 3, 1, 2, 2, and n
                // = 5 gives five image cells and no add cell.
                int size = imgList.size();
                if (size < 5) {
                    if (position == size) {                 //添加
                        return 1;
                    } else if (position > size) {             //空
                        return 2;
                    }
                }
                return 3;                                   //显示图片
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                // Layout params are set on every bind, so each cell is an mSize square whatever
                // its layout file says.
                int dip = ScreenUtil.dip2px(getContext(), 5);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(mSize, mSize);
                params.setMargins(dip, dip, dip, dip);
                holder.itemView.setLayoutParams(params);
                // The bind position is stored on the view.
                holder.itemView.setTag(position);
                // The shared listener reads the adapter position from the RecyclerView rather than
                // this tag, since a drag moves views with notifyItemMoved and does not rebind
                // them.
                holder.itemView.setOnClickListener(onClickFileListener);
                // Remote URLs are loaded as they are; local paths get a file URI prefix first.
                if (getItemViewType(position) == 3) {
                    String url = imgList.get(position);
                    if (url.contains("http://")) {
                        ImageLoadUtils.loadRoundImage(getContext(), url, holder.getImageView(R.id.image), 5);
                    } else {
                        ImageLoadUtils.loadRoundImage(getContext(),"file:///"+url, holder.getImageView(R.id.image), 5);
                    }
                }
            }

            @Override
            public EasyViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
                return new EasyViewHolder(realContentView);
            }

            @Override
            public int getItemLayout(int position) {
                // The values 1 and 2 match the add and empty types from getItemViewType; any other
                // value gets the image layout.
                switch (position) {
                    case 1:
                        return R.layout.item_qualification_add_v3;
                    case 2:
                        return R.layout.item_file_empty;
                    default:
                        return R.layout.item_file;
                }
            }

            @Override
            public int getItemCount() {
                // Always five cells, the same as the grid's column count, so the grid is a single
                // row.
                return 5;
            }
        };
    }

    /**
     * Request code 256 is the multi-image selector started in chooseImage(); request code 18 is
     * the next screen started in submit.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 256 && resultCode == MultiImageSelector.SELECT_SUCCESS) {
            // The selector was seeded with the current local paths, so its result replaces them.
            // Local entries are removed, walking backwards so a removal never shifts an index not
            // yet visited, and remote URLs stay.
            if (data.getIntExtra("select_count_mode", 0) == 0) {
                List<String> resultPaths = ParcelableData.convertList(data.getStringExtra("default_list"), String.class);
                for (int i = imgList.size() - 1; i > -1; --i) {
                    String url = imgList.get(i);
                    if (!url.contains("http://")){
                        imgList.remove(url);
                    }
                }
                // Each compressed file that onSuccess delivers is appended and redrawn, so the
                // grid fills in as files finish; a failed file is dropped with no message.
                builder.load(resultPaths).setCompressListener(new OnCompressListener() {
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
            }

        }
        if (requestCode == 18) {
            // Result 19 makes the next onResume reload the record; result 21 closes this screen as
            // well.
            if (resultCode == 19) {
                getEnterpriseInfo = 1;
            } else if (resultCode == 21) {
                finish();
            }
        }

    }


    /**
     * Looks up the views and wires the grid with five columns, the adapter from init and the drag
     * listeners. It also styles the agreement text and starts listening for area selections.
     */
    @Override
    protected void findViews() {
        enterpriseAddress = (TextView) findView(R.id.enterprise_address);
        addressTip = (TextView) findView(R.id.address_tip);
        addressDetail = (EditText) findView(R.id.address_detail);

        enterpriseName = (EditText) findView(R.id.enterprise_name);
        enterpriseCode = (EditText) findView(R.id.enterprise_code);

        legalName = (EditText) findView(R.id.legal_name);
        legalCard = (EditText) findView(R.id.legal_card);

        cardFront = (ImageView) findView(R.id.card_front);
        cardOpposite = (ImageView) findView(R.id.card_opposite);

        frontTip = (TextView) findView(R.id.front_tip);
        oppositeTip = (TextView) findView(R.id.opposite_tip);

        licenseFront = (ImageView) findView(R.id.license_front);
        uploadTip = (TextView) findView(R.id.upload_tip);

        SwipeMenuRecyclerView mRecyclerView = (SwipeMenuRecyclerView) findView(R.id.fragment_product_smr_banner);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(imageAdapter);
         /*设置拖动排序*/
        mRecyclerView.setLongPressDragEnabled(true);
        mRecyclerView.setOnItemMoveListener(onItemMoveListener);
        mRecyclerView.setOnItemMovementListener(onItemMovementListener);
        mRecyclerView.setOnItemStateChangedListener(mOnItemStateChangedListener);

        imgSelect = (ImageView) findView(R.id.img_select);
        TextView agreementTip = (TextView) findView(R.id.agreement_tip);
        // The middle part is colored like a link, while the click handler on the whole view opens
        // the agreement page in onClick.
        agreementTip.setText(Html.fromHtml("<font color=\"#333333\">同意</font>" + "<font color=\"#0171d9\">《“示例商城”电商平台服务协议》</font>" + "<font color=\"#333333\">，同意即视为签署本协议</font>"));
        agreementTip.setOnClickListener(this);
        // Subscribed only after enterpriseAddress and addressTip are found, because the callback
        // writes to both.
        getSelectArea();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches when no record is loaded yet or a next-screen result asked for it; the flag is
        // cleared right after the request starts, so one result causes one reload.
        if (1 == getEnterpriseInfo || info == null) {
            getQualificationInfo();
            getEnterpriseInfo = 0;
        }
    }

    @Override
    protected void registerViews() {
        findView(R.id.address_select).setOnClickListener(this);
        findView(R.id.tv_next).setOnClickListener(this);
        cardFront.setOnClickListener(this);
        cardOpposite.setOnClickListener(this);
        licenseFront.setOnClickListener(this);
        imgSelect.setOnClickListener(this);
    }

    /**
     * Redraws only the document slots that have a local path in images and hides that slot's hint.
     * A slot with no pick keeps what it already shows, such as a loaded server image.
     */
    private void showImages() {
        String front = images.get("身份证正面");
        if (!TextUtils.isEmpty(front)) {
            ImageLoadUtils.loadRoundImage(getContext(), "file://" + front, cardFront, 5);
            frontTip.setVisibility(View.GONE);
        }
        String opposite = images.get("身份证反面");
        if (!TextUtils.isEmpty(opposite)) {
            ImageLoadUtils.loadRoundImage(getContext(), "file://" + opposite, cardOpposite, 5);
            oppositeTip.setVisibility(View.GONE);
        }
        String license = images.get("营业执照");
        if (!TextUtils.isEmpty(license)) {
            ImageLoadUtils.loadRoundImage(getContext(), "file://" + license, licenseFront, 5);
            uploadTip.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the single-image dialog in the given mode, compresses the returned file and stores it
     * under tag, so a later pick for the same tag replaces the earlier path.
     */
    private void chooseImage(final String tag, int mode) {
        ChooseImageDialog imageDialog = ChooseImageDialog.newInstance(mode);
        imageDialog.setOperator(new ChooseImageDialog.Operator() {
            @Override
            public void onGetImage(String imgPath) {
                builder.load(new File(imgPath))
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                                showLoading();
                            }

                            @Override
                            public void onSuccess(File file) {
                                hideLoading();
                                images.put(tag, file.getPath());
                                showImages();
                            }

                            @Override
                            public void onError(Throwable e) {
                                hideLoading();
                            }
                        }).launch();
            }
        });
        imageDialog.show(getFragmentManager(), null);
    }

    private void getSelectArea() {
        mRxBus.toObserverableOnMainThread("selectArea", new RxBusResult() {
            @Override
            public void onRxBusResult(Object data) {
                // The payload is "id,name". For example, "12,North" sets areaId to "12" and shows
                // "North", and the address hint is cleared.
                String result = ((String) data);
                String[] results = result.split(",");
                areaId = results[0];
                areaName = results[1];
                enterpriseAddress.setText(areaName);
                addressTip.setText("");
            }
        });
    }


    /**
     * Checks run in form order and stop at the first failure with a single toast, so one tap
     * reports at most one problem.
     */
    private void checkInput() {
        if (InputCheckUtil.isEmpty(enterpriseAddress.getText().toString(), "企业地址不能为空！")) {
            return;
        }
        if (InputCheckUtil.isEmpty(addressDetail.getText().toString(), "详细地址不能为空！")) {
            return;
        }
        if (InputCheckUtil.isEmpty(enterpriseName.getText().toString(), "企业名称不能为空！")) {
            return;
        }
        if (InputCheckUtil.isEmpty(enterpriseCode.getText().toString(), "企业信用代码不能为空！")) {
            return;
        }
        // Only the length is checked here: any entry of 15 or more characters passes.
        if (enterpriseCode.getText().length() < 15) {
            ToastUtil.show("企业信用代码格式不正确！");
            return;
        }
        if (InputCheckUtil.isEmpty(legalName.getText().toString(), "法人不能为空！")) {
            return;
        }
        // Counts characters, so a name of 1 character, or of 11 or more, is rejected.
        if (legalName.getText().length() < 2 || legalName.getText().length() > 10) {
            ToastUtil.show("法人限制字符2~10位！");
            return;
        }
        if (InputCheckUtil.isEmpty(legalCard.getText().toString(), "身份证不能为空！")) {
            return;
        }
        if (!RegexUtils.isIDCard18(legalCard.getText())) {
            ToastUtil.show("身份证格式不正确！");
            return;
        }
        // Document photos are required only for a first submission; with a loaded record,
        // imageUrls already holds server URLs and any new picks replace them.
        if (info == null) {
            if (!images.containsKey("身份证正面") || !images.containsKey("身份证反面")) {
                ToastUtil.show("身份证扫描件不能为空！");
                return;
            }
            if (!images.containsKey("营业执照")) {
                ToastUtil.show("营业执照扫描件不能为空！");
                return;
            }
        }
        if (!isSelect) {
            ToastUtil.show("请同意平台协议！");
            return;
        }
        jumpNext();
    }

    private void jumpNext() {
        // Document photos picked this session are uploaded first; uploadImage goes on to
        // checkSubMit only if every one succeeds.
        if (!images.isEmpty()) {
            uploadImage();
        } else {
            checkSubMit();
        }
    }

    private void checkSubMit() {
        if (StringUtils.join(imgList.toArray(), ",").equals(qualificationUrl)) {
            submit();
        } else {
            uploadQualificationImage();
        }
    }


    private void submit() {
        // This local RequestBuilder shadows the Luban builder field inside submit.
        RequestBuilder builder = RequestBuilder.post();
        builder.url("https://api.shop.example/circle/saveEnterpriseEnterInfo");
        if (info != null) {
            // The record id is sent only when info was loaded, which ties this post to that
            // record.
            builder.addParameter("id", "" + info.getId());
        }
        builder.addParameter("streetaddress", addressDetail.getText().toString());
        builder.addParameter("authType", "1");
        builder.addParameter("enterpriseName", enterpriseName.getText().toString());
        builder.addParameter("creditCode", enterpriseCode.getText().toString());
        builder.addParameter("legalPerson", legalName.getText().toString());
        builder.addParameter("legalPersonIdCard", legalCard.getText().toString());
        // Document URLs come from imageUrls, which showQualificationInfo or uploadImage filled.
        builder.addParameter("cardPic", imageUrls.get("身份证正面"));
        builder.addParameter("cardBackPic", imageUrls.get("身份证反面"));
        builder.addParameter("businessLicensePic", imageUrls.get("营业执照"));
        builder.addParameter("areaId", areaId);
        // An empty qualification string means the parameter is left out entirely.
        if (!TextUtils.isEmpty(qualificationUrl)) {
            builder.addParameter("qualification", qualificationUrl);
        }

        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
                ToastUtil.show("提交失败");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    JsonElement data = response.getData();
                    // The returned data is read as the record id and passed to the next screen
                    // with conType. Request code 18 brings that screen's result back to
                    // onActivityResult, and a JSON null leaves this screen as it is.
                    if (!data.isJsonNull()) {
                        int id = data.getAsInt();
                        Bundle bundle = new Bundle();
                        bundle.putInt("enterpriseEnterInfoId", id);
                        bundle.putInt("conType", conType);
                        JumpUtil.jumpForResult(QualificationValidateFragment.this, CircleCreateNewFragment.class.getName(), "店铺信息", bundle, 18);
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Requests the record with no parameters. A failed request, or data that converts to null,
     * leaves info null, so the next onResume asks again; a server error message is shown as a
     * toast.
     */
    private void getQualificationInfo() {
        RequestBuilder builder = RequestBuilder.get();
        builder.url("https://api.shop.example/circle/enterpriseEnterInfo");
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    info = response.convertDataToObject(EnterpriseEnterInfo.class);
                    if (info == null) {
                        return;
                    }
                    showQualificationInfo();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Copies every record field into the form and fills imageUrls, so the server document images
     * count as already uploaded. It also replaces imgList with the record's qualification images.
     */
    private void showQualificationInfo() {
        // This local areaName shadows the field, which stays unchanged; legalName and legalCard
        // below are also locals, so the views are reached through this.
        String areaName = info.getAddress();
        enterpriseAddress.setText(areaName);
        addressTip.setText("");
        areaId = info.getAreaId() + "";
        String detail = info.getStreetaddress();
        addressDetail.setText(detail);
        String name = info.getEnterpriseName();
        enterpriseName.setText(name);
        String code = info.getCreditCode();
        enterpriseCode.setText(code);
        String legalName = info.getLegalPerson();
        this.legalName.setText(legalName);
        String legalCard = info.getLegalPersonIdCard();
        this.legalCard.setText(legalCard);

        imageUrls.put("身份证正面", info.getCardPic());
        imageUrls.put("身份证反面", info.getCardBackPic());
        // The images map is left untouched, so unless new document photos are picked, jumpNext
        // skips uploadImage.
        ImageLoadUtils.loadRoundImage(getContext(), Utils.getBigImageUrl(info.getCardPic()), cardFront, 5);
        ImageLoadUtils.loadRoundImage(getContext(), Utils.getBigImageUrl(info.getCardBackPic()), cardOpposite, 5);
        frontTip.setVisibility(View.GONE);
        oppositeTip.setVisibility(View.GONE);
        imageUrls.put("营业执照", info.getBusinessLicensePic());
        ImageLoadUtils.loadRoundImage(getContext(), Utils.getBigImageUrl(info.getBusinessLicensePic()), licenseFront, 5);
        uploadTip.setVisibility(View.GONE);

        qualificationUrl = info.getQualification();
        List<String> imgs = info.getQualificationImageList();
        imgList.clear();
        imgList.addAll(imgs);
        imageAdapter.notifyDataSetChanged();

        // A loaded record starts with the agreement box ticked and isSelect true.
        imgSelect.setImageResource(R.mipmap.geren_shangpleimu_xuanzhong_30);
        isSelect = true;
        getEnterpriseInfo = 0;
    }

    /**
     * Returns silently when there is no activity; otherwise the upload subscription is registered
     * with the activity through addSubscribe.
     */
    private void uploadImage() {
        BaseActivity activity = getBaseActivity();
        if (activity == null) {
            return;
        }
        activity.addSubscribe(UploadImageUtil.uploadImage(images, new Subscriber<HashMap<String, UploadImageUtil.Response>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                ToastUtil.show("上传失败");
            }

            @Override
            public void onNext(HashMap<String, UploadImageUtil.Response> stringResponseHashMap) {
                // Each successful tag stores its server URL. The first failure stops with that tag
                // named in the toast and does not submit, though URLs stored for earlier tags
                // remain in imageUrls.
                for (String tag : stringResponseHashMap.keySet()) {
                    UploadImageUtil.Response response = stringResponseHashMap.get(tag);
                    if (response.isSuccess()) {
                        imageUrls.put(tag, response.getSaveurl());
                    } else {
                        hideLoading();
                        ToastUtil.show(tag + " 上传失败，请重试！");
                        return;
                    }
                }
                // Goes on to the grid upload or straight to submit, depending on whether the grid
                // changed.
                checkSubMit();
            }
        }));
    }

    /**
     * Uploads only the local paths in imgList, keyed by index. Each returned URL is written into
     * the same slot, then the whole list is joined into qualificationUrl before submitting.
     */
    private void uploadQualificationImage() {
        BaseActivity activity = getBaseActivity();
        if (activity == null) {
            return;
        }
        final StringBuilder urls = new StringBuilder();
        filePaths.clear();

        if (!imgList.isEmpty()) {
            for (int i = 0; i < imgList.size(); i++) {
                if (!imgList.get(i).contains("http://")) {
                    filePaths.put("" + i, imgList.get(i));
                }
            }
        }
        activity.addSubscribe(UploadImageUtil.uploadImage(filePaths, new Subscriber<HashMap<String, UploadImageUtil.Response>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                ToastUtil.show("上传资质证明图片失败");
            }

            @Override
            public void onNext(HashMap<String, UploadImageUtil.Response> stringResponseHashMap) {
                for (String tag : stringResponseHashMap.keySet()) {
                    UploadImageUtil.Response response = stringResponseHashMap.get(tag);
                    if (!response.isSuccess()) {
                        hideLoading();
                        ToastUtil.show("上传资质证明图片失败");
                        return;
                    }
                    int sn = Integer.valueOf(tag);
                    // Skips an index that no longer exists, for example when a cell was removed
                    // while the upload ran.
                    if (sn < imgList.size()) {
                        imgList.set(Integer.valueOf(tag), stringResponseHashMap.get(tag).getSaveurl());
                    }
                }
                // This join produces the same comma format that checkSubMit builds with
                // StringUtils.join, so an unchanged grid later compares equal and skips the
                // upload.
                for (int i = 0; i < imgList.size(); i++) {
                    urls.append(imgList.get(i));
                    if (i != imgList.size() - 1) {
                        urls.append(",");
                    }
                }
                qualificationUrl = urls.toString();
                submit();
            }
        }));
    }

    /**
     * The address entry reads no result here; the address fields change only when a selectArea bus
     * event arrives in getSelectArea.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.address_select:    //选择地址
                JumpUtil.jump(getContext(), SelectAreaFragment.class.getName(), "选择企业地址");
                break;
            case R.id.card_front:    //选择身份证正面
                // Each document passes its own mode to ChooseImageDialog; the tag string is the
                // key used in images and imageUrls.
                chooseImage("身份证正面", 1);
                break;
            case R.id.card_opposite:    //选择身份证反面
                chooseImage("身份证反面", 2);
                break;
            case R.id.license_front:    //选择营业执照正面
                chooseImage("营业执照", 3);
                break;
            case R.id.tv_next:    //下一步操作
                checkInput();
                break;
            case R.id.img_select:    //选择
                // The icon and the flag are flipped together, so the shown state matches isSelect.
                if (isSelect){
                    imgSelect.setImageResource(R.mipmap.geren_shangpleimu_weixuanzhong_30);
                    isSelect = false;
                }else {
                    imgSelect.setImageResource(R.mipmap.geren_shangpleimu_xuanzhong_30);
                    isSelect = true;
                }
                break;
            case R.id.agreement_tip:
                // The current time in milliseconds fills the _ query parameter, so each open
                // requests a distinct URL.
                WebViewFragment.openUrl(getContext(), "“示例商城”电商平台服务协议", String.format("http://m.shop.example/component/forApp/serviceAgreement.html?_=%s&comeFrom=%s", DateUtils.getTimeMills(), "android"), false);
                break;
        }
    }


    /**
     * Opens the multi-image picker: a taken photo is added directly, while choosing from the
     * gallery starts the selector, whose result arrives in onActivityResult.
     */
    private void chooseImage() {
        ChooseMultiImageFragment chooseMultiImageFragment = ChooseMultiImageFragment.newInstance();
        chooseMultiImageFragment.setOperator(new ChooseMultiImageFragment.Operator() {
            @Override
            public void imageTake(String path) {
                // A taken photo is appended as a local path without compression.
                imgList.add(path);
                imageAdapter.notifyDataSetChanged();
            }

            @Override
            public void imageChoose() {
                ArrayList<String> list=new ArrayList<>();
                for (String url:imgList){
                    if (!url.contains("http://")){
                        list.add(url);
                    }
                }
                // Remote images count against the five cells. For example, 2 remote and 1 local
                // image give a preselection of 1 and a limit of 5 - (3 - 1) = 3, so remote plus
                // selected images stay within five.
                MultiImageSelector.create()
                        .orign(list)
                        .count(5 - (imgList.size() - list.size()))
                        .typeRelease(MultiImageSelector.SELECT)
                        .imageSelect()
                        .start(QualificationValidateFragment.this, 256);

            }
        });
        chooseMultiImageFragment.show(getFragmentManager(), null);
    }

    /**
     * 点击添加或删除图片
     */
    private View.OnClickListener onClickFileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the current adapter position from the parent; it is NO_POSITION while the item
            // is being removed or the adapter has changed since the last layout.
            int position = ((RecyclerView) v.getParent()).getChildAdapterPosition(v);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Taps on empty cells (type 2) do nothing; tapping an image removes it at once, with
            // no confirmation.
            switch (imageAdapter.getItemViewType(position)) {
                case 1:    //添加
                    chooseImage();
                    break;
                case 3:    //显示
                    imgList.remove(position);
                    imageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private OnItemMoveListener onItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Refusing drops onto add or empty cells keeps the images packed ahead of the add
            // cell, as getItemViewType expects.
            if (imageAdapter.getItemViewType(toPosition) == 1 || imageAdapter.getItemViewType(toPosition) == 2) {
                return false;   //添加不允许拖拽
            }
            // Adjacent swaps shift the items in between. For example, moving 0 to 2 in [A, B, C]
            // gives [B, A, C] and then [B, C, A], the same order notifyItemMoved displays.
            if (fromPosition < toPosition) {
                // 分别把中间所有的item的位置重新交换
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

        // Swipe dismissal leaves imgList unchanged.
        @Override
        public void onItemDismiss(int position) {
        }
    };

    /**
     * Static, so it reads nothing from the fragment and decides by view type alone. Image cells in
     * a grid may move in all four directions; add and empty cells get 0 and cannot be dragged.
     */
    public static OnItemMovementListener onItemMovementListener = new OnItemMovementListener() {
        @Override
        public int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (viewHolder.getItemViewType() != 1 && viewHolder.getItemViewType() != 2) {   //非添加可拖拽
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    return ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                            ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                }
            }
            return 0;
        }

        @Override
        public int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Swipe flags follow the same rule as the drag flags above.
            if (viewHolder.getItemViewType() != 1 && viewHolder.getItemViewType() != 2) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    return ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                            ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                }
            }
            return 0;
        }
    };

    private OnItemStateChangedListener mOnItemStateChangedListener = new OnItemStateChangedListener() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Vibrates for 70 ms when a drag starts; other state changes do nothing.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                //拖拽时震动
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(70L);
                }
            }
        }
    };
}
