/*
 * Shows and submits a personal real-name certification form: name, ID-card number, and front and
 * back ID-card photos. When the user's authentication value is non-zero, getData loads the
 * existing record, shows its status and seeds the form and the imageUrls map through
 * setDefaultInfo. On submit, checkInput validates the fields. uploadImage then sends any newly
 * picked photos held in images and merges the returned URLs into imageUrls, and submit posts the
 * form using the URLs from that map. Users for whom isPersonal() is true get a read-only form
 * whose submit button only closes the screen.
 */
package net.bravivan.yilive.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.FormEditsView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.address.SelectAreaFragment;
import net.bravivan.yilive.agents.AgentsUtil;
import net.bravivan.yilive.dialog.ChooseImageDialog;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.user.entity.CompanyValidateInfo;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.utils.UploadImageUtil;

import rx.Subscriber;

public class PersonalValidateFragment extends BaseNotifyFragment implements View.OnClickListener {
    /**
     * Status codes held in mCurrentState. Only CERTIFY_SUC is ever checked, and it makes the
     * submit button close the screen instead of validating.
     */
    private static final int UN_CERTITY = 0;//未认证
    private static final int CERTIFY_ING = 1;//认证中
    private static final int CERTIFY_FAIL = 2;//认证失败
    private static final int CERTIFY_SUC = 3;//认证成功

    private ImageView certifyFailIv;
    private TextView certifyFailTv;//认证失败原因
    private ImageView certifyIngIv;//正在认证中图标
    private ImageView certifySuccessIv;
    /**
     * Record loaded by getData. When it is non-null together with imageUrls, the server already
     * holds photos, which relaxes the photo check in checkInput.
     */
    private CompanyValidateInfo info;
    private FormEditsView isNameEditView;//实名认证
    private FormEditsView idCardEditView;//身份证号
    private LinearLayout idCardFrontLayout;//身份证正面
    private ImageView idCardFrontImageView;
    private TextView idCardFrontImageInfo;
    private LinearLayout idCardBackLayout;//身份证反面
    private ImageView idCardBackImageView;
    private TextView idCardBackImageInfo;
    /**
     * Server-side photo URLs keyed by the front and back tags. setDefaultInfo seeds them,
     * successful uploads overwrite them per key, and submit reads them.
     */
    private HashMap<String, String> imageUrls;
    /**
     * Local paths of photos picked in this session, keyed the same way as imageUrls. A non-empty
     * map means checkInput uploads before submitting.
     */
    private HashMap<String, String> images;
    private TextView submitButton;
    private int mCurrentState = UN_CERTITY;
    private String idCard = "";
    private String name = "";
    /**
     * Caller tag from the arguments. The value DescriptionFragment makes a successful submit open
     * the main screen's mine tab instead of finishing with RESULT_OK.
     */
    private String from;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("from")) {
                from = bundle.getString("from");
            }
        }
        // Default result for the host activity. It stays 21 unless submit succeeds and replaces it
        // with RESULT_OK.
        getActivity().setResult(21);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.fragment_personal_validate);
        // Created before findViews so that image picks and checkInput never see a null map.
        images = new HashMap<>();
        findViews();
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The record is fetched only for a non-zero authentication value. With 0 the form starts
        // empty and both photos are required.
        if (AppUser.getUser().getAuthentication() != 0) {
            getData();
        }
    }

    @Override
    protected void findViews() {
        certifyFailTv = findView(R.id.certification_fail_reason);
        certifyFailIv = findView(R.id.certification_fail_icon);
        certifySuccessIv = findView(R.id.certification_suc_icon);
        certifyIngIv = findView(R.id.certification_ing_icon);
        idCardEditView = findView(R.id.certification_id_card);
        isNameEditView = findView(R.id.certification_id_pername);
        idCardFrontLayout = findView(R.id.certification_id_card_front);
        idCardFrontImageView = findView(R.id.certification_id_card_front_image);
        idCardFrontImageInfo = findView(R.id.certification_id_card_front_image_info);
        idCardBackLayout = findView(R.id.certification_id_card_back);
        idCardBackImageView = findView(R.id.certification_id_card_back_image);
        idCardBackImageInfo = findView(R.id.certification_id_card_back_image_info);
        submitButton = findView(R.id.certification_submit);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // A personal user's form is read-only: the inputs are disabled, the retake hints are
        // hidden and the success icon is shown without waiting for getData.
        if (AppUser.getUser().isPersonal()) {
            isNameEditView.getValueEditText().setEnabled(false);
            idCardEditView.getValueEditText().setEnabled(false);
            idCardFrontImageInfo.setVisibility(View.GONE);
            idCardBackImageInfo.setVisibility(View.GONE);
            certifySuccessIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void registerViews() {
        idCardFrontLayout.setOnClickListener(this);
        idCardBackLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // For a personal user the photo areas do nothing and submit only closes the screen, so no
        // request is ever sent.
        if (AppUser.getUser().isPersonal()) {
            if (v.getId() != R.id.certification_submit) {
                return;
            }
            getActivity().finish();
            return;
        }
        switch (v.getId()) {
            case R.id.certification_area://收货区域
                JumpUtil.jumpForResult(this, SelectAreaFragment.class.getName(), "收货区域选择", 18);
                break;
            case R.id.certification_id_card_front:
                chooseImage("身份证正面", 1);
                break;
            case R.id.certification_id_card_back:
                chooseImage("身份证反面", 2);
                break;
            case R.id.certification_submit:
                // Once getData reports an approved record (case 2 or 6), the button acts as a back
                // button and skips validation.
                if (mCurrentState == CERTIFY_SUC) {
                    getActivity().finish();
                } else {
                    checkInput();
                }
                break;
        }
    }

    /**
     * Reads and checks the name and then the ID number, stopping at the first check that returns
     * false, then chooses between uploading first and submitting directly.
     */
    private void checkInput() {
        name = isNameEditView.getValue();
        if (!InputCheckUtil.isRightName(name, "")) return;
        idCard = idCardEditView.getValue();
        if (!InputCheckUtil.isIdCard(idCard, "")) {
            return;
        }
        // Photos are mandatory unless setDefaultInfo seeded URLs from a server record. Those URLs
        // then stand in for any photo not retaken.
        if (info == null || imageUrls == null) {
            if (!images.containsKey("身份证正面")) {
                ToastUtil.show("请选择身份证正面图片");
                return;
            } else if (!images.containsKey("身份证反面")) {
                ToastUtil.show("请选择身份证反面图片");
                return;
            }
        }
        // Example: with a server record and only the back photo retaken, images holds one entry,
        // so only that photo is uploaded and the front keeps its seeded URL. With both URLs seeded
        // and nothing retaken, images is empty and submit reuses them.
        if (!images.isEmpty()) {
            uploadImage();
        } else {
            submit();
        }
    }

    /**
     * Picking again for the same tag replaces the earlier path, so only the latest photo for each
     * side is uploaded.
     */
    private void chooseImage(final String tag, int type) {
        ChooseImageDialog dialog = ChooseImageDialog.newInstance(type);
        dialog.setOperator(new ChooseImageDialog.Operator() {
            @Override
            public void onGetImage(String imagePath) {
                images.put(tag, imagePath);
                showImages();
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void showImages() {
        String imagePath = images.get("身份证正面");
        if (!TextUtils.isEmpty(imagePath)) {
            ImageLoadUtils.loadImageNoCache(getActivity(), "file://" + imagePath, idCardFrontImageView);
            idCardFrontImageInfo.setText("重新拍摄");
        }
        imagePath = images.get("身份证反面");
        if (!TextUtils.isEmpty(imagePath)) {
            ImageLoadUtils.loadImageNoCache(getActivity(), "file://" + imagePath, idCardBackImageView);
            idCardBackImageInfo.setText("重新拍摄");
        }
    }

    /**
     * Fetches the current record. The switch on the mapped status sets the icons, mCurrentState
     * and the button text, and every listed status seeds the form. Any other status leaves info
     * set but imageUrls null, so checkInput still requires both photos.
     */
    private void getData() {
        RequestBuilder builder = RequestBuilder.post()
                .url("https://api.demo-app.example/certification/init");
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    info = response.convertDataToObject(CompanyValidateInfo.class);
                    int type = AgentsUtil.getCertification(info.getType());
                    switch (type) {
                        // A rejected record keeps mCurrentState at UN_CERTITY, so the submit
                        // button validates and resubmits while the reason stays shown.
                        case -1://认证失败
                            certifyFailTv.setVisibility(View.VISIBLE);
                            certifyFailIv.setVisibility(View.VISIBLE);
                            String tip = "审核未通过原因：" + info.getReason();
                            certifyFailTv.setText(tip);
                            setDefaultInfo();
                            break;
                        case 1://认证中
                            certifyIngIv.setVisibility(View.VISIBLE);
                            mCurrentState = CERTIFY_ING;
                            submitButton.setText("提交认证");
                            setDefaultInfo();
                            break;
                        case 2://认证成功
                            certifySuccessIv.setVisibility(View.VISIBLE);
                            mCurrentState = CERTIFY_SUC;
                            submitButton.setText("返回");
                            setDefaultInfo();
                            break;
                        // Same as case 2, except that the success icon is not shown.
                        case 6://已通过
                            mCurrentState = CERTIFY_SUC;
                            submitButton.setText("返回");
                            setDefaultInfo();
                            break;
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Requires info to be non-null. The pictures are displayed through getBigImageUrl, but the raw
     * picture values go into imageUrls, and submit sends them back unchanged unless a new photo
     * replaces them.
     */
    private void setDefaultInfo() {
        isNameEditView.setValue(info.getRealName());
        idCardEditView.setValue(info.getIdCard());
        ImageLoadUtils.loadImage(getActivity(), Utils.getBigImageUrl(info.getCardPic()), idCardFrontImageView);
        ImageLoadUtils.loadImage(getActivity(), Utils.getBigImageUrl(info.getCardBackPic()), idCardBackImageView);
        imageUrls = new HashMap<>();
        imageUrls.put("身份证正面", info.getCardPic());
        imageUrls.put("身份证反面", info.getCardBackPic());
        idCardFrontImageInfo.setText("重新拍摄");
        idCardBackImageInfo.setText("重新拍摄");
    }

    /**
     * Reads both URLs from imageUrls. checkInput reaches this only when both keys are present,
     * whether seeded or just uploaded, because without seeded URLs it demands both photos.
     */
    private void submit() {
        RequestBuilder builder = RequestBuilder.post()
                .url("https://api.demo-app.example/certification/personalcommit")
                .addParameter("userName", name)
                .addParameter("idCard", idCard)
                .addParameter("cardPic", imageUrls.get("身份证正面"))
                .addParameter("cardBackPic", imageUrls.get("身份证反面"));
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
                ToastUtil.show("提交失败");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("提交成功");
                    // Callers from DescriptionFragment go straight to the main screen. Other
                    // callers get RESULT_OK, which replaces the 21 set in onCreate.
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
        });
    }

    /**
     * Uploads every path in images in one call, with the subscription registered on the host
     * activity.
     */
    private void uploadImage() {
        getBaseActivity().addSubscribe(UploadImageUtil.uploadImage(images, new Subscriber<HashMap<String, UploadImageUtil.Response>>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                ToastUtil.show("图片上传失败");
            }

            @Override
            public void onNext(HashMap<String, UploadImageUtil.Response> map) {
                // Merges each uploaded URL into imageUrls under its tag. If any upload failed, it
                // names that tag and stops without submitting, and URLs from earlier successes
                // stay stored. The next attempt uploads everything in images again.
                hideLoading();
                // Null when no server record seeded it, so it is created here to hold the new
                // URLs.
                if (imageUrls == null) {
                    imageUrls = new HashMap<>();
                }
                Iterator<String> iterator = map.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    UploadImageUtil.Response response = map.get(key);
                    if (response.isSuccess()) {
                        imageUrls.put(key, response.getSaveurl());
                    } else {
                        ToastUtil.show(key + " 上传失败，请重试！");
                        return;
                    }
                }
                submit();
            }
        }));
    }
}
