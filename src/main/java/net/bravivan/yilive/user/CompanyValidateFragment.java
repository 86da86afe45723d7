/*
 * Shows a company certification form and sends it to the server: company name, area, legal-person
 * name, ID number, a licence photo, front and back ID photos, and up to five qualification images
 * in a draggable grid. onCreate builds the grid adapter and then binds the views. onViewCreated
 * loads any earlier certification into the form unless the user's authentication status is 0.
 * Submitting runs checkInput, then uploadImage if new licence or ID photos were chosen, then
 * checkSubMit, then uploadImageBannber if the grid changed, and finally submit. The steps share
 * four pieces of state: images (local paths), imageUrls (remote URLs under the same keys), imgList
 * (grid entries, both remote and local) and bannerUrl (the joined list the server last knew).
 */
package net.bravivan.yilive.user;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.swipeMenu.EasySwipeAdapter;
import net.bravivan.library.swipeMenu.SwipeMenuRecyclerView;
import net.bravivan.library.swipeMenu.touch.OnItemMoveListener;
import net.bravivan.library.swipeMenu.touch.OnItemMovementListener;
import net.bravivan.library.swipeMenu.touch.OnItemStateChangedListener;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.FormEditsView;
import net.bravivan.library.view.FormSelectView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.address.SelectAreaFragment;
import net.bravivan.yilive.agents.AgentsUtil;
import net.bravivan.yilive.dialog.ChooseImageDialog;
import net.bravivan.yilive.dialog.ChooseMultiImageFragment;
import net.bravivan.yilive.local.selector.MultiImageSelector;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.user.entity.CompanyValidateInfo;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.utils.UploadImageUtil;

import org.apache.commons.lang.StringUtils;

import rx.Subscriber;

import win.smartown.library.easyAdapter.EasyViewHolder;

public class CompanyValidateFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * mCurrentState takes one of these values. getData sets CERTIFY_ING or CERTIFY_SUC from the
     * server's answer. onClick only tests for CERTIFY_SUC, which turns the submit button into a
     * close button.
     */
    private static final int UN_CERTITY = 0;
    private static final int CERTIFY_ING = 1;
    private static final int CERTIFY_FAIL = 2;
    private static final int CERTIFY_SUC = 3;

    private TextView certifyFailTv;
    private ImageView certifyFailIv;
    private ImageView certifySuccessIv;
    private ImageView certifyIngIv;

    private FormEditsView nameEditView;
    private FormSelectView areaSelectView;
    private FormEditsView perEditView;
    private RelativeLayout licenceLayout;
    private LinearLayout licenceTranverse;
    private ImageView licenceImageView;
    private TextView licenceImageInfo;
    private LinearLayout licencePortrait;
    private ImageView licencePorImageView;
    private TextView licencePorImageInfo;

    private FormEditsView idCardEditView;
    private LinearLayout idCardFrontLayout;
    private ImageView idCardFrontImageView;
    private TextView idCardFrontImageInfo;
    private LinearLayout idCardBackLayout;
    private ImageView idCardBackImageView;
    private TextView idCardBackImageInfo;

    private TextView submitButton;

    /**
     * Local file paths chosen in this session, keyed by the label passed to chooseImage(tag,
     * type). A non-empty map makes checkInput upload these photos before submitting.
     */
    private HashMap<String, String> images;
    /**
     * Remote URLs under the same three keys as images. setDefaultInfo fills them from the loaded
     * record, and successful uploads overwrite them. submit reads all three keys from here.
     */
    private HashMap<String, String> imageUrls;

    /**
     * The record loaded by getData. While it is non-null, checkInput accepts the form without
     * newly chosen licence and ID photos.
     */
    private CompanyValidateInfo info;

    /**
     * Caller tag from the fragment arguments. submit uses it to choose where to go after a
     * successful commit.
     */
    private String from;

    /**
     * Adapter for the five-cell grid. It reads imgList directly and is rebuilt only in init.
     */
    private RecyclerView.Adapter imageAdapter;
    private LinearLayout zZlayout;
    /**
     * 资质图片的集合
     */
    private List<String> imgList;
    /**
     * 商品图片大小
     */
    private int fileItemSize;
    /**
     * 添加banner图片
     */
    private SwipeMenuRecyclerView mRvProductImg;
    /**
     * 需要上传的本地图片
     */
    private HashMap<String, String> filePaths = new HashMap<>();

    /**
     * 资质图片地址
     */
    private String bannerUrl = "";
    /**
     * Starts as UN_CERTITY and changes only when getData returns a matching status.
     */
    private int mCurrentState = UN_CERTITY;

    /**
     * Captured by checkInput and sent by submit, so they always hold the values from the last
     * validation pass.
     */
    private String name = "", area = "", username = "", idCard = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the optional caller tag before any view is created.
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("from")) {
                from = bundle.getString("from");
            }
        }
        // Sets this result code before anything else, so the caller receives it if the user leaves
        // without submitting. A successful submit replaces it with RESULT_OK.
        getActivity().setResult(21);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // init must run before findViews, because initViews attaches the imageAdapter that init
        // creates.
        setContentView(R.layout.fragment_user_validate);
        init();
        findViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 18 is the area picker started from onClick. The picked id is stored as the
        // view tag, and checkInput reads that tag as the area value.
        if (requestCode == 18) {
            if (data != null && resultCode == 256) {
                areaSelectView.setValue(data.getStringExtra("name"));
                areaSelectView.setTag(data.getStringExtra("id"));
            }
        }
        /**
         * 选择图片返回
         */
        if (requestCode == 256 && resultCode == MultiImageSelector.SELECT_SUCCESS) {
            // Only select-count mode 0 is handled. Results in any other mode are ignored.
            if (data.getIntExtra("select_count_mode", 0) == 0) {
                List<String> list = ParcelableData.convertList(data.getStringExtra("default_list"), String.class);
                /**
                 * 移除本地图片，保留网络地址，避免重复添加
                 */
                for (int i = imgList.size() - 1; i > -1; i--) {
                    String str = imgList.get(i);
                    if (!str.contains("http://")) {
                        imgList.remove(str);
                    }
                }
                imgList.addAll(list);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (AppUser.getUser().getAuthentication() != 0) {//判断是否是未认证
            // Users with status 0 have nothing to load, so the form stays empty and info stays
            // null.
            getData();
        }
    }

    private void init() {
        images = new HashMap<>();
        imgList = new ArrayList<>();
        // Each cell gets 5dp margins on every side, so five cells use 50dp of the width. Example:
        // a 1080px screen at density 3 gives (1080 − 150) / 5 = 186px per square cell.
        fileItemSize = (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 50)) / 5;
        imageAdapter = new EasySwipeAdapter(getActivity()) {
            @Override
            public int getItemCount() {
                // The grid always has five cells, whatever the list size. If imgList grows past
                // five, only the first five images appear.
                return 5;
            }

            @Override
            public int getItemViewType(int position) {
                // Positions below the list size are image cells (type 3). The position equal to
                // the size is the add button (type 1), and later positions are blanks (type 2).
                // Example: with 2 images, the types are 3, 3, 1, 2, 2. With 5 or more images, all
                // cells are type 3.
                int size = imgList.size();
                if (size < 5) {
                    if (position == size) {
                        /**
                         * 添加文件按钮
                         */
                        return 1;
                    } else if (position > size) {
                        return 2;
                    }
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
            public EasyViewHolder onCompatCreateViewHolder(View convertView, int viewType) {
                return new EasyViewHolder(convertView);
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                // Sizes every cell to the computed square with 5dp margins, overriding whatever
                // the item layout declares.
                int padding = ScreenUtil.dip2px(getContext(), 5);
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(fileItemSize, fileItemSize);
                layoutParams.setMargins(padding, padding, padding, padding);
                holder.itemView.setLayoutParams(layoutParams);
                // The position tag is how onClickFileListener finds which cell was tapped. A full
                // refresh rebinds it after drags.
                holder.itemView.setTag(position);
                // Certified users get no tap handler, so they cannot add or remove images.
                if (!AppUser.getUser().isCertificated()) {
                    holder.itemView.setOnClickListener(onClickFileListener);
                }
                if (getItemViewType(position) == 3) {
                    String filePath = imgList.get(position);
                    // Remote entries load as they are. Local paths get a file-URI prefix.
                    if (filePath.contains("http://")) {
                        ImageLoadUtils.loadImage(getContext(), filePath, holder.getImageView(R.id.image));
                    } else {
                        ImageLoadUtils.loadImage(getContext(), "file:///" + filePath, holder.getImageView(R.id.image));
                    }
                }
            }

        };
    }

    @Override
    protected void findViews() {
        certifyFailTv = (TextView) findView(R.id.certification_fail_reason);
        certifyFailIv = (ImageView) findView(R.id.certification_fail_icon);
        certifySuccessIv = (ImageView) findView(R.id.certification_suc_icon);
        certifyIngIv = (ImageView) findView(R.id.certification_ing_icon);

        nameEditView = (FormEditsView) findView(R.id.certification_name);
        areaSelectView = (FormSelectView) findView(R.id.certification_area);
        perEditView = (FormEditsView) findView(R.id.certification_id_name);
        licenceLayout = (RelativeLayout) findView(R.id.certification_licence);
        licenceTranverse = (LinearLayout) findView(R.id.certification_licence_transverse);
        licenceImageView = (ImageView) findView(R.id.certification_licence_image);
        licenceImageInfo = (TextView) findView(R.id.certification_licence_image_info);
        licencePortrait = (LinearLayout) findView(R.id.certification_licence_portrait);
        licencePorImageView = (ImageView) findView(R.id.certification_licence_portrait_image);
        licencePorImageInfo = (TextView) findView(R.id.certification_id_card_front_portrait_image_info);

        idCardEditView = (FormEditsView) findView(R.id.certification_id_card);
        idCardFrontLayout = (LinearLayout) findView(R.id.certification_id_card_front);
        idCardFrontImageView = (ImageView) findView(R.id.certification_id_card_front_image);
        idCardFrontImageInfo = (TextView) findView(R.id.certification_id_card_front_image_info);
        idCardBackLayout = (LinearLayout) findView(R.id.certification_id_card_back);
        idCardBackImageView = (ImageView) findView(R.id.certification_id_card_back_image);
        idCardBackImageInfo = (TextView) findView(R.id.certification_id_card_back_image_info);

        submitButton = (TextView) findView(R.id.certification_submit);
        /**
         * 资质所在的父布局
         */
        zZlayout = (LinearLayout) findView(R.id.zz_layout);
        mRvProductImg = (SwipeMenuRecyclerView) findView(R.id.fragment_product_smr_banner);

        // Both calls depend on every view having been found above.
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // For certified users the form is read-only: inputs disabled, retake hints hidden, submit
        // button removed.
        if (AppUser.getUser().isCertificated()) {
            nameEditView.getValueEditText().setEnabled(false);
            perEditView.getValueEditText().setEnabled(false);
            idCardEditView.getValueEditText().setEnabled(false);
            areaSelectView.hideArrow();
            licenceImageInfo.setVisibility(View.GONE);
            licencePorImageInfo.setVisibility(View.GONE);
            idCardFrontImageInfo.setVisibility(View.GONE);
            idCardBackImageInfo.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        }
        // The span count of 5 matches the adapter's fixed five cells, so everything fits on one
        // row.
        mRvProductImg.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        mRvProductImg.setAdapter(imageAdapter);
        // Long-press drag is on. The three listeners below limit which cells move and keep imgList
        // in step with the drag.
        mRvProductImg.setLongPressDragEnabled(true);
        mRvProductImg.setOnItemMoveListener(onItemMoveListener);
        mRvProductImg.setOnItemMovementListener(onItemMovementListener);
        mRvProductImg.setOnItemStateChangedListener(mOnItemStateChangedListener);
    }

    @Override
    protected void registerViews() {
        areaSelectView.setOnClickListener(this);
        licenceLayout.setOnClickListener(this);
        idCardFrontLayout.setOnClickListener(this);
        idCardBackLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Certified users can only view, so every click is ignored, including the submit button.
        if (AppUser.getUser().isCertificated()) {
            return;
        }
        switch (v.getId()) {
            case R.id.certification_area:
                // Request code 18 must match the check in onActivityResult.
                JumpUtil.jumpForResult(this, SelectAreaFragment.class.getName(), "收货区域选择", 18);
                break;
            case R.id.certification_licence:
                // These labels are the map keys shared by images, imageUrls, showImages and
                // checkInput. The number is passed to ChooseImageDialog.newInstance.
                chooseImage("营业执照", 3);
                break;
            case R.id.certification_id_card_front:
                chooseImage("身份证正面", 1);
                break;
            case R.id.certification_id_card_back:
                chooseImage("身份证反面", 2);
                break;
            case R.id.certification_submit:
                // Once certification has succeeded, the button acts as a close button and the form
                // is not checked.
                if (mCurrentState == CERTIFY_SUC) {
                    getActivity().finish();
                    return;
                }
                checkInput();
                break;
        }
    }

    private void checkInput() {
        // Checks run in order and return at the first failure, so the user only hears about the
        // earliest problem.
        name = nameEditView.getValue();
        if (InputCheckUtil.isEmpty(name, "请输入营业执照上的企业名称")) {
            return;
        }
        // If no area has been picked or loaded, area keeps its previous value.
        if (areaSelectView.getTag() != null)
            area = (String) areaSelectView.getTag();
        if (InputCheckUtil.isEmpty(area, "请选择企业所在区域")) {
            return;
        }
        // A freshly chosen licence photo is required only when no earlier record was loaded.
        if (info == null && !images.containsKey("营业执照")) {
            ToastUtil.show("请选择营业执照图片");
            return;
        }
        idCard = idCardEditView.getValue();
        if (!InputCheckUtil.isIdCard(idCard, "")) {
            return;
        }
        username = perEditView.getValue();
        if (InputCheckUtil.isEmpty(username, "法人名称为空")) {
            return;
        }
        // Both ID photos are required together, again only when no earlier record exists.
        if (info == null) {
            if (!images.containsKey("身份证正面")) {
                ToastUtil.show("请选择身份证正面图片");
                return;
            }
            if (!images.containsKey("身份证反面")) {
                ToastUtil.show("请选择身份证反面图片");
                return;
            }
        }
        // New photos are uploaded first, and their onNext continues to checkSubMit. With nothing
        // new, imageUrls already holds the loaded URLs.
        if (!images.isEmpty()) {//是否有新的图片要上传
            uploadImage();
        } else {
            checkSubMit();
        }
    }

    private void chooseImage(final String tag, int type) {
        ChooseImageDialog chooseImageDialog = ChooseImageDialog.newInstance(type);
        chooseImageDialog.setOperator(new ChooseImageDialog.Operator() {
            @Override
            public void onGetImage(String path) {
                // Putting under the same label replaces any earlier choice. showImages then
                // redraws all three slots.
                images.put(tag, path);
                showImages();
            }
        });
        chooseImageDialog.show(getFragmentManager(), null);
    }

    private void showImages() {
        // The licence goes through loadIntoUseFitWidth so its orientation picks the container. The
        // ID photos load straight into their views.
        String path = images.get("营业执照");
        if (!TextUtils.isEmpty(path)) {
            loadIntoUseFitWidth("file://" + path);
            licencePorImageInfo.setText("重新拍摄");
            licenceImageInfo.setText("重新拍摄");
        }
        path = images.get("身份证正面");
        if (!TextUtils.isEmpty(path)) {
            ImageLoadUtils.loadImageNoCache(getActivity(), "file://" + path, idCardFrontImageView);
            idCardFrontImageInfo.setText("重新拍摄");
        }
        path = images.get("身份证反面");
        if (!TextUtils.isEmpty(path)) {
            ImageLoadUtils.loadImageNoCache(getActivity(), "file://" + path, idCardBackImageView);
            idCardBackImageInfo.setText("重新拍摄");
        }
    }

    /**
     * @param url 图片地址
     */
    private void loadIntoUseFitWidth(final String url) {
        // Memory and disk caching are both turned off for this load.
        Glide.with(this).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<GlideDrawable>() {

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                // A width at least as large as the height counts as landscape, so square images
                // use the landscape container. Example: 800×600 shows in the landscape view, and
                // 600×800 in the portrait one.
                if (resource.getIntrinsicWidth() >= resource.getIntrinsicHeight()) {
                    //横版
                    licenceTranverse.setVisibility(View.VISIBLE);
                    licencePortrait.setVisibility(View.GONE);
                    licenceImageView.setImageDrawable(resource);
                } else {
                    licenceTranverse.setVisibility(View.GONE);
                    licencePortrait.setVisibility(View.VISIBLE);
                    licencePorImageView.setImageDrawable(resource);
                }
            }
        });
    }


    private void getData() {
        RequestBuilder builder = RequestBuilder.post();
        builder.url("https://api.service.example/certification/init");
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    // The record is stored before the status switch. checkInput then relaxes its
                    // photo rules even when the status matches no case.
                    info = response.convertDataToObject(CompanyValidateInfo.class);
                    int shopStatus = AgentsUtil.getCertification(info.getType());
                    // imageUrls is reset here, so only the URLs set by setDefaultInfo (or by later
                    // uploads) are sent.
                    imageUrls = new HashMap<>();
                    switch (shopStatus) {
                        // A personal success fills the form but shows no badge and keeps the
                        // submit button, so a company certification can be requested.
                        case AgentsUtil.CERTIFICATION_PERSONAL_SUCCESS:
                            setDefaultInfo();
                            break;
                        case AgentsUtil.CERTIFICATION_COMPANY_SUCCESS:
                            certifySuccessIv.setVisibility(View.VISIBLE);
                            mCurrentState = CERTIFY_SUC;
                            submitButton.setText("返回");
                            setDefaultInfo();
                            break;
                        case AgentsUtil.CERTIFICATION_COMPANY_FAILED:
                        case AgentsUtil.CERTIFICATION_UPDATE_FAILTD:
                            certifyFailTv.setVisibility(View.VISIBLE);
                            certifyFailIv.setVisibility(View.VISIBLE);
                            // The failure reason comes from the record and is shown above the
                            // prefilled form, so the user can correct it and resubmit.
                            String reason = "审核未通过原因：" + info.getReason();
                            certifyFailTv.setText(reason);
                            setDefaultInfo();
                            break;
                        case AgentsUtil.CERTIFICATION_COMPANY_ING:
                        case AgentsUtil.CERTIFICATION_UPDATE_ING:
                            certifyIngIv.setVisibility(View.VISIBLE);
                            mCurrentState = CERTIFY_ING;
                            submitButton.setText("提交认证");
                            setDefaultInfo();
                            break;
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }
        });
    }

    private void setDefaultInfo() {
        // Seeding the remote URLs lets a resubmission with no new photos still send the existing
        // licence and ID images.
        imageUrls.put("营业执照", info.getLicensePic());
        imageUrls.put("身份证正面", info.getCardPic());
        imageUrls.put("身份证反面", info.getCardBackPic());
        nameEditView.setValue(info.getCompanyName());
        // Moves the cursor to the end of the prefilled company name.
        nameEditView.getValueEditText().setSelection(nameEditView.getValueEditText().length());
        perEditView.setValue(info.getLegalName());
        areaSelectView.setValue(info.getCompanyAddr());
        // The county becomes the tag that checkInput sends as the area id, while the address is
        // only displayed.
        areaSelectView.setTag(info.getCounty());
        // The licence is shown in whichever container matches its orientation, just like a newly
        // chosen one.
        loadIntoUseFitWidth(info.getLicensePic());
        idCardEditView.setValue(info.getIdCard());
        ImageLoadUtils.loadImage(getActivity(), Utils.getBigImageUrl(info.getCardPic()), idCardFrontImageView);
        ImageLoadUtils.loadImage(getActivity(), Utils.getBigImageUrl(info.getCardBackPic()), idCardBackImageView);
        // The server's qualification images are appended as remote entries, so they are never
        // uploaded again.
        imgList.addAll(info.getQualificationImageList());
        // checkSubMit compares the joined grid list against this value to decide whether any
        // qualification upload is needed.
        bannerUrl = info.getQualification();
        if (!TextUtils.isEmpty(info.getLicensePic())) {
            licencePorImageInfo.setText("重新拍摄");
        }if (!TextUtils.isEmpty(info.getCardPic())) {
            idCardFrontImageInfo.setText("重新拍摄");
        }
        if (!TextUtils.isEmpty(info.getCardBackPic())) {
            idCardBackImageInfo.setText("重新拍摄");
        }
        /**
         * 如果是认证请求没有返回资质图片，隐藏
         */
        List<String> list = info.getQualificationImageList();
        // The grid is hidden only for a logged-in user with authentication 2 whose record has no
        // qualification images. Otherwise it is shown and refreshed.
        if (AppUser.isLogin() && AppUser.getUser().getAuthentication() == 2 && list.isEmpty()) {
            zZlayout.setVisibility(View.GONE);
        } else {
            zZlayout.setVisibility(View.VISIBLE);
            imageAdapter.notifyDataSetChanged();
        }
    }

    private void submit() {
        RequestBuilder builder = RequestBuilder.post();
        builder.url("https://api.service.example/certification/commit");
        builder.addParameter("companyName", name);
        builder.addParameter("companyAreaId", area);
        builder.addParameter("legalName", username);
        builder.addParameter("licensePic", imageUrls.get("营业执照"));
        builder.addParameter("idCard", idCard);
        builder.addParameter("cardPic", imageUrls.get("身份证正面"));
        builder.addParameter("cardBackPic", imageUrls.get("身份证反面"));
        // The qualification list is sent only when non-empty. An empty grid leaves the parameter
        // out.
        if (!TextUtils.isEmpty(bannerUrl))//有提交banner图片
            builder.addParameter("qualification", bannerUrl);
        request(builder,new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("提交成功");
                    // Callers tagged DescriptionFragment go to the main screen's mine tab. Every
                    // other caller gets RESULT_OK and the activity closes.
                    if ("DescriptionFragment".equals(from)) {
                        MainActivity.goMain(getActivity(), "mine");
                    } else {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("提交失败");
            }
        });
    }

    private void uploadImage() {
        // The subscription is added to the hosting activity. The upload uses the images map, keyed
        // by photo label.
        getBaseActivity().addSubscribe(UploadImageUtil.uploadImage(images, new Subscriber<HashMap<String, UploadImageUtil.Response>>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                ToastUtil.show("图片上传失败");
            }

            @Override
            public void onNext(HashMap<String, UploadImageUtil.Response> hashMap) {
                // imageUrls is still null when getData never ran, which happens for status 0
                // users.
                if (imageUrls == null) {
                    imageUrls = new HashMap<String, String>();
                }
                Iterator<String> iterator = hashMap.keySet().iterator();
                String tag;
                UploadImageUtil.Response response;
                // Each successful result stores its saved URL under its label. The first failure
                // shows that label's message and stops, so checkSubMit is not reached.
                while (iterator.hasNext()) {
                    tag = iterator.next();
                    response = hashMap.get(tag);
                    if (response.isSuccess()) {
                        imageUrls.put(tag, response.getSaveurl());
                    } else {
                        ToastUtil.show(tag + " 上传失败，请重试！");
                        return;
                    }
                }
                // Runs only after every photo in the batch has uploaded.
                checkSubMit();
            }
        }));
    }

    /**
     * 判断是否有新的banner图片要提交,
     * 调用提交接口
     */
    private void checkSubMit() {
        if (StringUtils.join(imgList.toArray(), ",").equals(bannerUrl)) {
            submit();
        } else {
            uploadImageBannber();
        }
    }

    /**
     * 点击回调
     */
    private View.OnClickListener onClickFileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in onBindViewHolder gives the cell's position.
            int pos = (int) v.getTag();
            switch (imageAdapter.getItemViewType(pos)) {
                // Tapping the add cell opens the picker, and tapping an image removes it at once.
                // Blank cells do nothing.
                case 1:
                    chooseImage();
                    break;
                case 3:
                    imgList.remove(pos);
                    imageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * 调用图片选择器
     */
    private void chooseImage() {
        ChooseMultiImageFragment imageFragment = ChooseMultiImageFragment.newInstance();
        imageFragment.setOperator(new ChooseMultiImageFragment.Operator() {
            @Override
            public void imageTake(String imagePath) {
                // A captured photo is appended as a local path and uploaded later by
                // uploadImageBannber.
                imgList.add(imagePath);
                imageAdapter.notifyDataSetChanged();
            }

            @Override
            public void imageChoose() {
                /**
                 * 剔除网络地址
                 */
                ArrayList<String> pathlist = new ArrayList<>();
                // Only local paths are passed as the starting selection. onActivityResult then
                // swaps the local entries for the result and keeps the remote ones.
                for (String list : imgList) {
                    if (!list.contains("http://")) {
                        pathlist.add(list);
                    }
                }
                // The limit of 5 applies to the selector's own selection, and request code 256
                // must match onActivityResult.
                MultiImageSelector.create()
                        .orign(pathlist)
                        .count(5)
                        .typeRelease(MultiImageSelector.SELECT)
                        .imageSelect()
                        .start(CompanyValidateFragment.this, 256);
            }
        });
        imageFragment.show(getFragmentManager(), null);
    }

    private OnItemMoveListener onItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            /**
             * 主要用于 ：交换顺序不包括无图的 item 布局
             * 交换位置
             */
            if (imageAdapter.getItemViewType(toPosition) != 1 && imageAdapter.getItemViewType(toPosition) != 2) {
                // Swapping neighbours one step at a time moves the dragged image to the target and
                // shifts the ones between it by one place. Example: moving 0 to 2 turns [a, b, c]
                // into [b, a, c], then into [b, c, a].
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
            return false;
        }

        @Override
        public void onItemDismiss(int position) {

        }
    };

    /**
     * 设置拖动方向
     */
    public static OnItemMovementListener onItemMovementListener = new OnItemMovementListener() {
        @Override
        public int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            /**
             * 功能：界面中存在不需要拖动的项
             */
            final int viewHoldType = viewHolder.getItemViewType();
            // The add cell and blank cells return 0, so they cannot be dragged.
            if (viewHoldType == 1 || viewHoldType == 2) {
                return 0;
            }
            int dragFlags = 0;
            // All four directions are allowed only under a grid layout. Other layout managers get
            // 0.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            return dragFlags;
        }

        @Override
        public int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            /**
             * 功能：界面中存在不需要拖动的项
             */
            final int viewHoldType = viewHolder.getItemViewType();
            // Swipe uses the same rule as drag: no flags for the add and blank cells.
            if (viewHoldType == 1 || viewHoldType == 2) {
                return 0;
            }
            int swipeFlags = 0;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            return swipeFlags;
        }
    };

    private OnItemStateChangedListener mOnItemStateChangedListener = new OnItemStateChangedListener() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Vibrates for 70 ms when a drag starts. Going back to idle triggers a full refresh,
            // so each cell's position tag is rebound after the moves.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                Vibrator vib = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
                if (vib != null) {
                    vib.vibrate(70);
                }
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                imageAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 上传资质图片
     */
    private void uploadImageBannber() {
        StringBuilder builder = new StringBuilder();
        // Clears the old entries so a retry uploads only the current local paths.
        filePaths.clear();
        /**
         * 添加图片文件
         */
        if (!imgList.isEmpty()) {
            for (int i = 0; i < imgList.size(); i++) {
                if (!imgList.get(i).contains("http://")) {
                    filePaths.put(i + "", imgList.get(i));
                }
            }
        }
        getBaseActivity().addSubscribe(UploadImageUtil.uploadImage(filePaths, new Subscriber<HashMap<String, UploadImageUtil.Response>>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                ToastUtil.show("上传资质证明图片失败");
            }

            @Override
            public void onNext(HashMap<String, UploadImageUtil.Response> hashMap) {
                Iterator<String> iterator = hashMap.keySet().iterator();
                String tag;
                while (iterator.hasNext()) {
                    tag = iterator.next();
                    // Each key is parsed back to an index. The bounds check skips slots the list
                    // no longer has.
                    if (Integer.valueOf(tag) < imgList.size()) {
                        imgList.set(Integer.valueOf(tag), hashMap.get(tag).getSaveurl());
                    }
                }
                // The builder is created before the upload and captured here. It is filled once
                // with the updated list, joined by commas, and that string becomes bannerUrl for
                // submit.
                for (int i = 0; i < imgList.size(); i++) {
                    builder.append(imgList.get(i));
                    if (i != imgList.size() - 1) {
                        builder.append(",");//已逗号分隔
                    }
                }
                bannerUrl = builder.toString();
                submit();
            }

        }));
    }

}
