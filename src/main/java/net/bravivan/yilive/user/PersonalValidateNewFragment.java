/*
 * Collects and submits a personal certification form: name, ID-card number, and front and back
 * ID-card photos. A record passed in the info argument prefills the form and seeds imageUrls, so
 * its photos need not be retaken. Picked photos are compressed with Luban and stored by side in
 * images. On submit, checkInput validates the fields, uploadImage turns local paths into URLs in
 * imageUrls, and submit posts the form. After a successful post, getInitialCertification reloads
 * the record and closes the fragment.
 */
package net.bravivan.yilive.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.ChooseImageDialog;
import net.bravivan.yilive.user.entity.CompanyValidateInfo;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.utils.UploadImageUtil;

import rx.Subscriber;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class PersonalValidateNewFragment extends BaseNotifyFragment implements View.OnClickListener {
    private EditText personalName;
    private EditText personalCard;
    private ImageView cardFront;
    private ImageView cardOpposite;
    private TextView frontTip;
    private TextView oppositeTip;

    /**
     * Local paths of compressed photos picked here, keyed by side. A non-empty map means
     * checkInput uploads before submitting.
     */
    private HashMap<String, String> images;
    /**
     * URLs sent by submit, keyed by side. They are seeded from info and then overwritten per side
     * by each successful upload.
     */
    private HashMap<String, String> imageUrls;

    private String name = "";
    private String idCard = "";
    /**
     * Record from the arguments. When non-null, its existing photo URLs stand in for photos that
     * are not retaken. getInitialCertification later replaces it or clears it to null.
     */
    private CompanyValidateInfo info;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before findViews, which reads info to decide whether to prefill the form.
        init();
        setContentView(R.layout.fragment_personal_validate_new);
        findViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle == null) return;
        if (bundle.containsKey("info")) {
            info = (CompanyValidateInfo) bundle.getSerializable("info");
        }
    }

    @Override
    protected void findViews() {
        // Both maps are created before showPersonalValidateInfo writes into imageUrls. Moving this
        // below the prefill would throw on the null map.
        images = new HashMap<>();
        imageUrls = new HashMap<>();

        personalName = findView(R.id.personal_name);
        personalCard = findView(R.id.personal_card);
        cardFront = findView(R.id.card_front);
        cardOpposite = findView(R.id.card_opposite);
        frontTip = findView(R.id.front_tip);
        oppositeTip = findView(R.id.opposite_tip);

        if (null != info) {//显示个人认证信息
            showPersonalValidateInfo();
        }

        registerViews();
    }

    @Override
    protected void registerViews() {
        cardFront.setOnClickListener(this);
        cardOpposite.setOnClickListener(this);
        findView(R.id.certification_submit).setOnClickListener(this);
    }

    /**
     * Copies the record into the fields and into name and idCard, and hides the tips. The stored
     * picture values go into imageUrls unchanged so that submit can reuse them.
     */
    private void showPersonalValidateInfo() {
        name = info.getRealName();
        idCard = info.getIdCard();
        personalName.setText(name);
        personalCard.setText(idCard);
        frontTip.setVisibility(View.GONE);
        oppositeTip.setVisibility(View.GONE);
        ImageLoadUtils.loadRoundImage(getContext(), info.getCardPic(), cardFront, 5);
        ImageLoadUtils.loadRoundImage(getContext(), info.getCardBackPic(), cardOpposite, 5);
        imageUrls.put("身份证正面", info.getCardPic());
        imageUrls.put("身份证反面", info.getCardBackPic());
    }

    /**
     * 检查个人认证信息
     */
    private void checkInput() {
        name = personalName.getText().toString().trim();
        if (!InputCheckUtil.isRightName(name, "")) return;
        idCard = personalCard.getText().toString().trim();
        if (!InputCheckUtil.isIdCard(idCard, "")) {
            return;
        }
        // Photos are required only when there is no record. Example: with a record and only the
        // front retaken, images has one entry, so uploadImage sends just that one and the back
        // keeps its URL from info.
        if (info == null) {//判断图片
            if (!images.containsKey("身份证正面")) {
                ToastUtil.show("请选择身份证正面图片");
                return;
            } else if (!images.containsKey("身份证反面")) {
                ToastUtil.show("请选择身份证反面图片");
                return;
            }
        }
        if (!images.isEmpty()) {
            uploadImage();
        } else {
            submit();
        }
    }

    /**
     * The Luban callback stores the compressed file's path, not the picked one, so the compressed
     * file is the one uploaded. If compression fails nothing is stored and that side stays
     * unchanged.
     */
    private void chooseImage(final String tag, int type) {
        ChooseImageDialog dialog = ChooseImageDialog.newInstance(type);
        dialog.setOperator(new ChooseImageDialog.Operator() {
            @Override
            public void onGetImage(String imagePath) {
                Luban.with(getActivity())
                        .load(new File(imagePath))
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
        dialog.show(getFragmentManager(), null);
    }

    /**
     * 显示选择图片
     */
    private void showImages() {
        String imagePath = images.get("身份证正面");
        if (!TextUtils.isEmpty(imagePath)) {
            ImageLoadUtils.loadRoundImage(getContext(), "file://" + imagePath, cardFront, 5);
            frontTip.setVisibility(View.GONE);
        }
        imagePath = images.get("身份证反面");
        if (!TextUtils.isEmpty(imagePath)) {
            ImageLoadUtils.loadRoundImage(getContext(), "file://" + imagePath, cardOpposite, 5);
            oppositeTip.setVisibility(View.GONE);
        }
    }

    /**
     * 上传图片
     */
    private void uploadImage() {
        // Without a host BaseActivity there is nowhere to register the subscription, so the submit
        // is dropped without a message.
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity == null) {
            return;
        }
        baseActivity.addSubscribe(UploadImageUtil.uploadImage(images, new Subscriber<HashMap<String, UploadImageUtil.Response>>() {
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
                ToastUtil.show("上传失败");
            }

            @Override
            public void onNext(HashMap<String, UploadImageUtil.Response> map) {
                // hideLoading is called here because onCompleted is empty. The loop stops at the
                // first failed tag without submitting, and URLs from earlier successes in this
                // pass stay in imageUrls.
                hideLoading();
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

    /**
     * 提交个人认证信息
     */
    private void submit() {
        // Both URLs come from imageUrls, filled either from info or by uploadImage before this
        // runs.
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
                // A successful post does not close the screen by itself. getInitialCertification
                // does that once the fresh record arrives.
                if (response.isSuccess()) {
                    //提交成功后,重新获取
                    getInitialCertification();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * 获取最新个人认证信息
     */
    private void getInitialCertification() {
        // Reloads the record after a submit. On success it stores the record and finishes. On
        // failure it clears info, so a later checkInput asks for both photos again, while the
        // seeded URLs stay in imageUrls.
        RequestBuilder builder = RequestBuilder.post().url("https://api.demo-app.example/certification/init");
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
                info = null;
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    info = response.convertDataToObject(CompanyValidateInfo.class);
                    finish();
                } else {
                    ToastUtil.show(response.getMessage());
                    info = null;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_front://正面
                chooseImage("身份证正面", 1);
                break;
            case R.id.card_opposite://反面
                chooseImage("身份证反面", 2);
                break;
            case R.id.certification_submit://提交
                checkInput();
                break;
        }
    }
}
