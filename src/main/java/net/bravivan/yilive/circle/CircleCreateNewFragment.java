/*
 * Runs a form that creates a store in mode 0 (CIRCLE_CREATE), saves an edit in mode 1
 * (CIRCLE_UPDATE), or resubmits an update for review in mode 2. For modes 1 and 2, it first loads
 * the current store into the shared circle field and fills the form from it. In every mode it also
 * fetches the category list as JSON for the category picker. A picked image is cropped, compressed
 * with Luban and uploaded, and only the returned URLs are kept in avatarPath and bgPath. The
 * category and area pickers return through onActivityResult, which fills selectedIds and id;
 * submit then builds the phone string, checks required fields and dispatches on controlType.
 */
package net.bravivan.yilive.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.address.SelectAreaFragment;
import net.bravivan.yilive.circle.entity.Circle;
import net.bravivan.yilive.circle.entity.CircleInfo;
import net.bravivan.yilive.dialog.ChooseImageDialog;
import net.bravivan.yilive.main.home.entity.ClassificationGood;
import net.bravivan.yilive.utils.CropUtil;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.utils.UploadImageUtil;

import rx.Subscriber;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Handles clicks on its own views. The host ContainerActivity is cached in onCreate, and most
 * methods return early when it is null.
 */
public class CircleCreateNewFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * These are values of controlType. The code also handles a third value, 2, which has no
     * constant: it loads the store like an update, posts to the update-for-review endpoint and
     * keeps the category picker editable.
     */
    public static final int CIRCLE_CREATE = 0;
    public static final int CIRCLE_UPDATE = 1;

    private int controlType;
    /**
     * This is set when a picker is opened and read again when the crop and the upload return, to
     * choose which preview and which URL field to set.
     */
    private int picType; //头像为0，背景为1.
    private Circle circle;
    /**
     * Holds a remote URL, not a local path. It is set from an upload response or from the loaded
     * store, sent as head (bgPath is sent as coverImg), and stays empty until an upload succeeds
     * or a store loads.
     */
    private String avatarPath = "";
    private String bgPath = "";
    /**
     * Area id, taken from the area picker (result 256) or, when editing, from the most specific
     * non-empty id of the loaded store. It is sent as areaId.
     */
    private String id = "";
    /**
     * Built in submit from the two number fields, joined by a comma.
     */
    private String phone = "";
    private String businessCategory = "";
    /**
     * The classification list serialized to JSON by getGoodClassificationData and handed to the
     * category picker.
     */
    private String classification = "";
    /**
     * Category ids returned by the picker (result 20), or seeded from the store in mode 2. They
     * are sent as businessCategory.
     */
    private String selectedIds = "";
    /**
     * State of the agreement checkbox; submit is refused while it is false.
     */
    private boolean isSelect = false;
    private ContainerActivity activity;

    private LinearLayout circleIndusSelect;
    private LinearLayout circleAdderSelect;
    private TextView circleIndusText;
    private ImageView circleIconImage;
    private ImageView circleBgImage;
    private EditText circleTitleEdit;
    private TextView circleAdderText;
    private EditText circleDetailEdit;
    private EditText circlePhoneEdit;
    private EditText circleMobileEdit;
    private EditText circleDescEdit;
    private TextView circleSub;
    private ImageView imageIndus;
    private ImageView imgAddress;
    private TextView tvSelect;
    /**
     * Read from the arguments and 0 when absent. Only create and updateNew send it.
     */
    private int enterpriseEnterInfoId;

    /**
     * Puts only conType into the arguments, so a fragment opened this way sends
     * enterpriseEnterInfoId as 0. The title is passed on to JumpUtil.
     */
    public static void open(Context context, int conType, String title) {
        Bundle bundle = new Bundle();
        bundle.putInt("conType", conType);
        JumpUtil.jump(context, CircleCreateNewFragment.class.getName(), title, bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached first because later callbacks check it for null.
        activity = getContainerActivity();
        if (activity != null) {
            // Adjust-pan moves the window so the focused field stays visible above the keyboard,
            // instead of resizing the layout.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // Arguments are read before the views are built, so controlType and enterpriseEnterInfoId
        // are set before any request goes out.
        init();
        setContentView(R.layout.fragment_circle_desc_input);
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (activity == null) {
            return;
        }
        // Only the two editing modes load the existing store. The classification list is fetched
        // in every mode so the category picker has data.
        if (controlType == CIRCLE_UPDATE||controlType == 2) {
            getData();
        }
        getGoodClassificationData();

    }

    private void init() {
        Bundle bundle = getArguments();
        // A missing key leaves controlType at 0, which means create, and enterpriseEnterInfoId at
        // 0.
        if (bundle != null) {
            if (bundle.containsKey("conType")) {
                controlType = bundle.getInt("conType");
            }
            if (bundle.containsKey("enterpriseEnterInfoId")) {
                enterpriseEnterInfoId = bundle.getInt("enterpriseEnterInfoId");
            }
        }
    }

    protected void findViews() {
        circleIndusSelect = (LinearLayout) findView(R.id.fragment_circle_lin_industry);
        circleAdderSelect = (LinearLayout) findView(R.id.fragment_circle_lin_address_select);
        circleIndusText = (TextView) findView(R.id.fragment_circle_tv_industry);
        circleIconImage = (ImageView) findView(R.id.fragment_circle_iv_icon);
        circleBgImage = (ImageView) findView(R.id.fragment_circle_iv_bg);
        circleTitleEdit = (EditText) findView(R.id.fragment_circle_et_title);
        circleAdderText = (TextView) findView(R.id.fragment_circle_tv_address);
        circleDetailEdit = (EditText) findView(R.id.fragment_circle_et_detail);
        circlePhoneEdit = (EditText) findView(R.id.fragment_circle_et_phone_one);
        circleMobileEdit = (EditText) findView(R.id.fragment_circle_et_phone_two);
        circleDescEdit = (EditText) findView(R.id.fragment_circle_et_desc);
        circleSub = (TextView) findView(R.id.fragment_circle_tv_create);
        imageIndus = (ImageView) findView(R.id.img_industry);
        imgAddress = (ImageView) findView(R.id.img_address);
        tvSelect = (TextView) findView(R.id.tv_select);
        // Listeners are attached only after every view has been looked up, because registerViews
        // uses those fields.
        registerViews();
    }

    protected void registerViews() {
        circleIndusSelect.setOnClickListener(this);
        findView(R.id.fragment_circle_rel_icon_select).setOnClickListener(this);
        findView(R.id.fragment_circle_rel_bg_select).setOnClickListener(this);
        findView(R.id.tv_shouhou).setOnClickListener(this);
        findView(R.id.tv_baozhang).setOnClickListener(this);
        circleAdderSelect.setOnClickListener(this);
        circleSub.setOnClickListener(this);
        tvSelect.setOnClickListener(this);
    }

    /**
     * Shows the image chooser and passes the picked path to CropUtil with this fragment; the
     * cropped result is handled in onActivityResult under Crop.REQUEST_CROP. The caller must set
     * picType beforehand.
     */
    private void chooseImage() {
        if (activity == null) {
            return;
        }
        net.bravivan.yilive.dialog.ChooseImageDialog imageDialog =
                net.bravivan.yilive.dialog.ChooseImageDialog.newInstance();
        imageDialog.setOperator(new net.bravivan.yilive.dialog.ChooseImageDialog.Operator() {
            @Override
            public void onGetImage(String path) {
                CropUtil.crop(activity, path, CircleCreateNewFragment.this);
            }
        });
        imageDialog.show(getFragmentManager(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activity == null) {
            return;
        }
        switch (requestCode) {
            // Request code 18. Result 21 finishes the host activity and passes 21 on. That branch
            // does not return, so handling continues to the null check. Result 20 shows the chosen
            // names and keeps the chosen ids.
            case 18:
                if (21 == resultCode){
                    activity.setResult(resultCode);
                    activity.finish();
                }
                if (data == null) {
                    return;
                }
                if (20 == resultCode){
                    circleIndusText.setText(data.getStringExtra("selectedNameStr"));
                    selectedIds = data.getStringExtra("selectedIds");
                }
                break;
            // Request code 22 is the one onClick uses for the area picker. Only result 256 carries
            // the chosen id and display name.
            case 22:
                if (data == null) {
                    return;
                }
                if (256 == resultCode) {
                    id = data.getStringExtra("id");
                    String toponymy = data.getStringExtra("name");
                    circleAdderText.setText(toponymy);
                }
                break;
            // The preview is shown from the local cropped file at once. avatarPath or bgPath
            // changes only after Luban compresses the file and UploadImageUtil returns a save URL.
            // A compression or upload error just hides the loading view and keeps the previous
            // URL.
            case Crop.REQUEST_CROP:
                if (Activity.RESULT_OK == resultCode) {
                    final String path = Utils.uriToFile(activity, Crop.getOutput(data));
                    if (picType == 0) {
                        ImageLoadUtils.loadImage(activity, path, circleIconImage);
                    } else if (1 == picType) {
                        ImageLoadUtils.loadImage(activity, path, circleBgImage);
                    }
                    Luban.with(activity)
                            .load(new File(path))
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                    // Loading spans both stages: compression success hides it, and
                                    // the upload's onStart shows it again.
                                    showLoading();
                                }

                                @Override
                                public void onSuccess(File file) {
                                    hideLoading();
                                    UploadImageUtil.uploadImage(file.getPath(), new Subscriber<UploadImageUtil.Response>() {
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
                                        }

                                        @Override
                                        public void onNext(UploadImageUtil.Response response) {
                                            hideLoading();
                                            // picType is read when the upload finishes, to pick
                                            // which URL field receives the save URL.
                                            if (picType == 0) {
                                                avatarPath = response.getSaveurl();
                                            } else if (1 == picType) {
                                                bgPath = response.getSaveurl();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(Throwable e) {
                                    hideLoading();
                                }
                            }).launch();
                }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_circle_lin_industry:
                //店铺服务类目选择
                SelectCategoryFragment.selectCategory(this, classification,selectedIds);
                break;
            case R.id.fragment_circle_lin_address_select:
                //省、市、区、乡镇选择
                JumpUtil.jumpForResult(this, SelectAreaFragment.class.getName(), "店铺地址选择", 22);
                break;
            case R.id.fragment_circle_rel_icon_select:
                //设置店铺头像
                picType = 0;
                chooseImage();
                break;
            case R.id.fragment_circle_rel_bg_select:
                //设置店铺背景
                picType = 1;
                chooseImage();
                break;
            case R.id.tv_shouhou:
                // Each open puts the current time in the _ parameter, so every visit requests a
                // distinct URL, and also adds comeFrom=android.
                WebViewFragment.openUrl(activity, "售后管理规则",
                        String.format("http://m.shopapp.example/component/forApp/afterService.html?_=%s&comeFrom=%s",
                                DateUtils.getTimeMills(), "android"), false);
                break;
            case R.id.tv_baozhang:
                WebViewFragment.openUrl(activity, "消费者权益保障服务条款",
                        String.format("http://m.shopapp.example/component/forApp/consumerRights.html?_=%s&comeFrom=%s",
                                DateUtils.getTimeMills(), "android"), false);
                break;
            case R.id.fragment_circle_tv_create:
                //提交创建/修改信息
                if (!isSelect){
                    ToastUtil.show("请同意平台协议！");
                    return;
                }
                submit();
                break;
            case R.id.tv_select:
                if (isSelect){
                    // setBounds is needed because setCompoundDrawables, unlike the
                    // WithIntrinsicBounds variant, draws a drawable that has no bounds as empty.
                    Drawable drawable = ContextCompat.getDrawable(activity,R.mipmap.geren_shangpleimu_weixuanzhong_30);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvSelect.setCompoundDrawables(drawable,null,null,null);
                    isSelect = false;
                }else {
                    Drawable drawable = ContextCompat.getDrawable(activity,R.mipmap.geren_shangpleimu_xuanzhong_30);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvSelect.setCompoundDrawables(drawable,null,null,null);
                    isSelect = true;
                }
                break;
        }
    }

    private void submit() {
        if (activity == null) {
            return;
        }
        // Empty number fields are skipped: "021" and "138" give "021,138", "138" alone gives
        // "138", and both empty give an empty string. refreshView later splits this back on the
        // comma.
        if (TextUtils.isEmpty(circlePhoneEdit.getText().toString())) {
            phone = "";
            if (!TextUtils.isEmpty(circleMobileEdit.getText().toString())) {
                phone = circleMobileEdit.getText().toString();
            }
        } else {
            phone = circlePhoneEdit.getText().toString();
            if (!TextUtils.isEmpty(circleMobileEdit.getText().toString())) {
                phone+=","+circleMobileEdit.getText().toString();
            }
        }

        // Each check that returns true stops before any request. The category and the address are
        // checked by their displayed text, not by selectedIds or id.
        if (InputCheckUtil.isEmpty(circleIndusText.getText().toString(), "经营类目不能为空")) {
            return;
        }
        if (InputCheckUtil.isEmpty(circleTitleEdit.getText().toString(), "店铺名称不能为空")) {
            return;
        }
        if (InputCheckUtil.isEmpty(circleAdderText.getText().toString(), "店铺地址不能为空")) {
            return;
        }

        // Any other controlType value sends nothing.
        switch (controlType) {
            case CIRCLE_CREATE:
                create();
                break;
            case CIRCLE_UPDATE:
                update();
                break;
            case 2:
                updateNew();
                break;
        }
    }

    private void create() {
        // Sends the enterprise id, the uploaded image URLs (empty if no upload finished), the form
        // text, the category ids and the area id. On success the returned store is saved in
        // CircleInfo and the review-pending screen opens. Otherwise the server message is shown
        // and the form stays open.
        request(RequestBuilder.post()
                        .url("https://api.shopapp.example/circle/createStore")
                        .addParameter("enterpriseEnterInfoId",enterpriseEnterInfoId+"")
                        .addParameter("head", avatarPath)
                        .addParameter("coverImg", bgPath)
                        .addParameter("name", circleTitleEdit.getText().toString())
                        .addParameter("phone", phone)
                        .addParameter("description", circleDescEdit.getText().toString())
                        .addParameter("businessCategory", selectedIds)
                        .addParameter("areaId", id)
                        .addParameter("streetaddress", circleDetailEdit.getText().toString())
                ,
                new RequestListener() {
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
                            CircleInfo.setCircleInfo(response.convertDataToObject(Circle.class));
                            VerifyIngFragment.openVerifyIng(CircleCreateNewFragment.this);
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }
                });
    }

    /**
     * This needs circle loaded by getData; if it is still null, nothing is sent.
     */
    private void update() {
        if (circle == null) {
            return;
        }
        // Unlike create and updateNew, this sends neither businessCategory nor
        // enterpriseEnterInfoId; the category picker is disabled in this mode. The activity
        // finishes whether the server accepts or rejects the edit.
        request(RequestBuilder.post()
                        .url("https://api.shopapp.example/circle/savenew")
                        .addParameter("id", circle.getId() + "")
                        .addParameter("head", avatarPath)
                        .addParameter("coverImg", bgPath)
                        .addParameter("name", circleTitleEdit.getText().toString())
                        .addParameter("areaId", id)
                        .addParameter("streetaddress", circleDetailEdit.getText().toString())
                        .addParameter("phone", phone)
                        .addParameter("description", circleDescEdit.getText().toString())
                ,
                new RequestListener() {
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
                            ToastUtil.show("修改成功");
                            activity.finish();
                        } else {
                            ToastUtil.show(response.getMessage());
                            activity.finish();
                        }
                    }
                });
    }

    /**
     * Like update, this needs circle from getData. It sends the same fields as create plus the
     * store id. Success opens the review-pending screen, and a server rejection shows its message
     * and finishes the activity.
     */
    private void updateNew() {
        if (circle == null) {
            return;
        }
        request(RequestBuilder.post()
                        .url("https://api.shopapp.example/circle/updateStore")
                        .addParameter("enterpriseEnterInfoId",enterpriseEnterInfoId+"")
                        .addParameter("id", circle.getId() + "")
                        .addParameter("head", avatarPath)
                        .addParameter("coverImg", bgPath)
                        .addParameter("name", circleTitleEdit.getText().toString())
                        .addParameter("phone", phone)
                        .addParameter("description", circleDescEdit.getText().toString())
                        .addParameter("businessCategory", selectedIds)
                        .addParameter("areaId", id)
                        .addParameter("streetaddress", circleDetailEdit.getText().toString())
                ,
                new RequestListener() {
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
                            VerifyIngFragment.openVerifyIng(CircleCreateNewFragment.this);
                        } else {
                            ToastUtil.show(response.getMessage());
                            activity.finish();
                        }
                    }
                });
    }

    /**
     * The store id comes from the logged-in user's CircleInfo. If that is null nothing loads,
     * circle stays null, and update and updateNew later send nothing.
     */
    private void getData() {
        User.CircleInfo circleInfo = AppUser.getUser().getCircleInfo();
        if (circleInfo == null) {
            return;
        }
        request(RequestBuilder.get().url("https://api.shopapp.example/circle/get")
                        .addParameter("id", circleInfo.getId() + ""),
                new RequestListener() {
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
                            // circle is assigned before refreshView, which reads it to fill the
                            // form.
                            circle = response.convertDataToObject(Circle.class);
                            refreshView();
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }
                });
    }

    /**
     * Stores the whole classification list, re-serialized to JSON, in classification. Until this
     * returns, onClick passes the initial empty value to the category picker. Network failures are
     * ignored, and a server rejection only shows its message.
     */
    private void getGoodClassificationData(){
        request(RequestBuilder.get().url("https://api.shopapp.example/classify/findAll"), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()){
                    List<ClassificationGood> list =  response.convertDataToList(ClassificationGood.class);
                    Gson gson = GsonUtil.newGson();
                    classification = gson.toJson(list);
                }else {
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    private void refreshView() {
        if (circle != null && (controlType == CIRCLE_UPDATE || controlType == 2)) {
            avatarPath = circle.getHead();
            if (!TextUtils.isEmpty(avatarPath)) {
                ImageLoadUtils.loadImage(activity, avatarPath, circleIconImage);
            }
            bgPath = circle.getCoverImg();
            if (!TextUtils.isEmpty(bgPath)) {
                ImageLoadUtils.loadImage(activity,bgPath,circleBgImage);
            }
            String title = circle.getName();
            circleTitleEdit.setText(title);
            // The cursor is placed after the loaded name so further typing continues at its end.
            circleTitleEdit.setSelection(title.length());
            String phones = circle.getPhone();
            if (!TextUtils.isEmpty(phones)) {
                // Only the first two comma parts are used, and a single value goes to the first
                // field. So a stored mobile-only number shows in the phone field and comes back as
                // the first number on submit.
                String[] list = phones.split(",");
                if (list.length > 1) {
                    circlePhoneEdit.setText(list[0]);
                    circleMobileEdit.setText(list[1]);
                } else {
                    circlePhoneEdit.setText(list[0]);
                }
            }
            // The area text is the four names joined by spaces and is for display only. The
            // submitted area is the id chosen below.
            String address = circle.getProvince() + " " + circle.getCity() + " " + circle.getCounty() + " " + circle.getTown();
            circleDetailEdit.setText(circle.getStreetaddress());
            circleAdderText.setText(address);
            circleDescEdit.setText(circle.getDescription());

            // Mode 1 disables the category and area pickers and hides their arrow icons. Mode 2
            // keeps them enabled and seeds selectedIds, so resubmitting without reopening the
            // picker sends the saved categories.
            if (CIRCLE_UPDATE == controlType){
                circleSub.setText("保存");
                circleIndusSelect.setEnabled(false);
                circleAdderSelect.setEnabled(false);
                imageIndus.setVisibility(View.GONE);
                imgAddress.setVisibility(View.GONE);
            }else {
                selectedIds = circle.getBusinessCategory();
                circleSub.setText("提交审核");
            }


            businessCategory = circle.getBusinessCategory();
            circleIndusText.setText(circle.getBusinessCategoryName());
            // The most specific non-empty id wins: town, then county, then city. For example, an
            // empty townId and a countyId of "310101" give id "310101", and empty town and county
            // ids fall back to cityId whatever its value.
            if (!TextUtils.isEmpty(circle.getTownId())) {
                id = circle.getTownId();
            } else if (!TextUtils.isEmpty(circle.getCountyId())) {
                id = circle.getCountyId();
            } else {
                id = circle.getCityId();
            }

            // A loaded store counts as already agreed, so the checkbox is drawn checked and submit
            // is allowed.
            Drawable drawable = ContextCompat.getDrawable(activity,R.mipmap.geren_shangpleimu_xuanzhong_30);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvSelect.setCompoundDrawables(drawable,null,null,null);
            isSelect = true;
        }else {
            // Reached when circle is null or the mode is create; the pickers and their arrow icons
            // are made usable.
            circleIndusSelect.setEnabled(true);
            circleAdderSelect.setEnabled(true);
            imageIndus.setVisibility(View.VISIBLE);
            imgAddress.setVisibility(View.VISIBLE);
        }
    }

}
