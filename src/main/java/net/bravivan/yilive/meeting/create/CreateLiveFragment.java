/*
 * Screen for creating a live broadcast, or for editing one when a "liveId" argument is present. It
 * collects a cover image (cropped, compressed, then uploaded), a name, a description, a start
 * time, a visibility type with a four-digit room password and an optional fee, and a client list.
 * On submit, checkInput validates the form, uploadBanner uploads the cover if needed, and then
 * create or modify posts the form. After a successful create or modify, resultControl either opens
 * a share, starts recording, or closes the page. An immediate create first goes through
 * checkHasNotFinishedLive, which can offer to resume or end an earlier unfinished live. Protected
 * hooks such as getGoodsIds, getPrice and showGoods return empty defaults here.
 */
package net.bravivan.yilive.meeting.create;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.entity.Circle;
import net.bravivan.yilive.circle.entity.CircleInfo;
import net.bravivan.yilive.clientele.model.ClienteleCustomer;
import net.bravivan.yilive.dialog.BitrateConfigDialog;
import net.bravivan.yilive.dialog.ChooseImageDialog;
import net.bravivan.yilive.dialog.LiveMoneyDialog;
import net.bravivan.yilive.dialog.LiveTimeDialog;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.goods.entity.Commodity;
import net.bravivan.yilive.live.VideoFragment;
import net.bravivan.yilive.meeting.GoodsManageFragment;
import net.bravivan.yilive.meeting.MeetingUtil;
import net.bravivan.yilive.meeting.entity.Meeting;
import net.bravivan.yilive.share.ShareSelect;
import net.bravivan.yilive.utils.CropUtil;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.utils.SystemUtil;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.utils.UploadImageUtil;
import net.bravivan.yilive.view.WeChatShareSwitch;

import rx.Subscriber;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CreateLiveFragment extends BaseNotifyFragment implements View.OnClickListener {

    private ImageView meetingOpen;
    private View meetingExpand;
    private ImageView meetingPrivate;

    private TextView dateTextView;
    private TextView meetingDescNum;
    protected TextView meetNum;
    private TextView clientText;
    private EditText nameEditText, discEditText;
    private ImageView bannerImageView;
    private TextView meetingConfig, meetingCommit;
    private TextView meetingTypeSelect;
    private LinearLayout moneyClick;
    private TextView tvMeetingMoney;
    private WeChatShareSwitch typeSwitchButton;
    /**
     * Number of chosen clients, sent as the "customer" parameter. It is set to clients.size()
     * after a chooser result, or to the id array length when an existing meeting is loaded.
     */
    private int customerNum = 0;


    protected Circle circle;
    private String startDateTime;
    private String name;
    /**
     * Four-digit room password for the "预约" type, sent as "roompwd". It is regenerated on every
     * type switch to "预约" and on every fee choice.
     */
    protected String liveSecret;

    /**
     * Local path of the compressed cover image. It is empty or null until a crop succeeds, and the
     * remove button resets it to empty. When it is empty in edit mode, the meeting's existing
     * server background is reused instead of uploading.
     */
    private String bannerImagePath;
    private String disc;
    private String goodsIds;
    protected List<Commodity> goods;
    private List<ClienteleCustomer> clients;
    private Meeting meeting;
    /**
     * Set true only after the server accepts a create or modify.
     */
    protected boolean isSuccess = false;

    /**
     * Holds either "公开" or "预约"; isPrivate tests for "预约", so any other value counts as public.
     */
    protected String liveTypeSelect = "公开";
    private int liveMoneyMode; // 0:免费, 1:收费

    /**
     * Fee amount from the money dialog; it is sent as "chargeAmount" only when liveMoneyMode is 1
     * and the live is private.
     */
    private double liveMoney;

    /**
     * Comma-joined user ids of the chosen clients, such as "5,8,9". It is sent as "userMiniId" for
     * private lives and handed back to the client chooser.
     */
    private String clientsIds = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the page opens, so the name field does not pop it up
        // straight away.
        hideNavigationBar();
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Result of the type selector opened from onClick. It is accepted only with result
            // code 21 and a non-empty "result" extra.
            case 18:
                if (data == null) {
                    return;
                }
                String result = data.getStringExtra("result");
                if (!TextUtils.isEmpty(result) && resultCode == 21) {
                    // The goods hook is refreshed only when the type actually changes, so picking
                    // the same type again leaves the goods as they are.
                    if (!result.equals(liveTypeSelect)) {
                        refreshGoods();
                    }
                    liveTypeSelect = result;
                    if (liveTypeSelect.equals("预约")) {
                        meetingPrivate.setImageResource(R.mipmap.live_create_close);
                        // Switching to "预约" resets the date text to "选择时间", which checkInput
                        // rejects, so the user must pick a fresh time. It also shows the fee row.
                        liveSecret = randomPassword();
                        meetingTypeSelect.setText(liveTypeSelect + liveSecret);
                        dateTextView.setText("选择时间");
                        moneyClick.setVisibility(View.VISIBLE);
                    } else {
                        // Switching back to public sets the date text to "立即直播" and hides the fee
                        // row, so a public create always starts immediately unless a time is
                        // picked later.
                        meetingPrivate.setImageResource(R.mipmap.live_create_open);
                        meetingTypeSelect.setText("公开直播");
                        dateTextView.setText("立即直播");
                        moneyClick.setVisibility(View.GONE);
                    }
                    refreshUi();
                }
                break;
            // The cropped image is compressed before use, and on a compression error the previous
            // banner path is kept.
            case Crop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    String imagePath = Utils.uriToFile(getContext(), Crop.getOutput(data));
                    Luban.with(getContext()).load(new File(imagePath)).setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            showLoading();
                        }

                        @Override
                        public void onSuccess(File file) {
                            hideLoading();
                            bannerImagePath = file.getPath();
                            ImageLoadUtils.loadImage(getContext(), "file:///" + bannerImagePath, bannerImageView);
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideLoading();
                        }
                    }).launch();
                }
                break;
            // The chooser's constant serves as both the request code and the expected result code.
            case ChooseClienteleFragment.resultCode:
                if (resultCode == ChooseClienteleFragment.resultCode) {
                    clients = ChooseClienteleFragment.getResult(data);
                    // createClients rebuilds clientsIds first. customerNum is then overwritten
                    // with the full list size, so entries without a user id still count toward
                    // "customer".
                    createClients();
                    customerNum = clients.size();
                    if (customerNum > 0) {
                        clientText.setVisibility(View.VISIBLE);
                        clientText.setText("" + clients.size());
                    } else {
                        clientText.setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A non-empty liveId means edit mode, so the stored meeting is fetched and shown before
        // the button text is refreshed.
        if (!TextUtils.isEmpty(liveId)) {
            getMeetingInfo();
        }
        refreshUi();
    }

    protected void init() {
        clients = new ArrayList<>();
        // liveId comes only from the arguments. Null or empty here selects create mode everywhere
        // else, in uploadBanner and refreshUi.
        liveId = getArguments().getString("liveId");
        circle = CircleInfo.getCircle();
        goods = new ArrayList<>();
    }

    @Override
    protected void findViews() {
        meetNum = (TextView) findView(R.id.meeting_goods_num);
        meetingExpand = findView(R.id.meeting_expand);
        nameEditText = (EditText) findView(R.id.meeting_name);
        typeSwitchButton = new WeChatShareSwitch(findView(R.id.switch_layout));
        meetingOpen = (ImageView) findView(R.id.meeting_open);
        meetingPrivate = (ImageView) findView(R.id.iv_meeting_screen_attr);
        dateTextView = (TextView) findView(R.id.meeting_date);
        discEditText = (EditText) findView(R.id.meeting_disc);
        meetingDescNum = (TextView) findView(R.id.meeting_desc_num);
        bannerImageView = (ImageView) findView(R.id.meeting_banner);
        clientText = (TextView) findView(R.id.meeting_client_num);
        meetingConfig = (TextView) findView(R.id.meeting_config);
        meetingCommit = (TextView) findView(R.id.meeting_commit);
        meetingTypeSelect = (TextView) findView(R.id.tv_meeting_screen_attr);
        View meeting_lin = findView(R.id.lin_meeting_screen_attr);
        moneyClick = (LinearLayout) findView(R.id.meeting_money_click);
        tvMeetingMoney = (TextView) findView(R.id.tv_meeting_money);

        moneyClick.setOnClickListener(this);
        findView(R.id.meeting_goods_click).setOnClickListener(this);
        findView(R.id.meeting_close).setOnClickListener(this);
        findView(R.id.meeting_date_click).setOnClickListener(this);
        findView(R.id.meeting_banner_remove).setOnClickListener(this);
        findViewById(R.id.meeting_client_click).setOnClickListener(this);

        meetingOpen.setOnClickListener(this);
        bannerImageView.setOnClickListener(this);
        meetingConfig.setOnClickListener(this);
        meetingCommit.setOnClickListener(this);
        meeting_lin.setOnClickListener(this);
        discEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            @SuppressLint("SetTextI18n")
            public void afterTextChanged(Editable s) {
                // Shows the current description length against a 200-character figure, such as
                // "37/200".
                meetingDescNum.setText(s.length() + "/200");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_meeting_screen_attr:
                // Opens the type selector with the current type. The answer arrives in
                // onActivityResult under request code 18.
                SelectionTypeFragment.select(this, "选择直播性质", liveTypeSelect, 21);
                break;
            case R.id.meeting_goods_click:
                // The goods manager receives the current private flag and the shared goods list.
                GoodsManageFragment.manage(this, isPrivate(), goods);
                break;
            case R.id.meeting_close:
                finish();
                break;
            case R.id.meeting_money_click:
                chooseLiveMoney();
                break;
            case R.id.meeting_date_click:
                chooseDate();
                break;
            case R.id.meeting_open:
                // Toggles the extra-options panel and flips the arrow's selected state, so the two
                // stay in step.
                boolean show = meetingExpand.getVisibility() == View.VISIBLE;
                meetingExpand.setVisibility(show ? View.GONE : View.VISIBLE);
                meetingOpen.setSelected(!meetingOpen.isSelected());
                break;
            case R.id.meeting_banner:
                ChooseImageDialog chooseImageDialog = ChooseImageDialog.newInstance();
                chooseImageDialog.setOperator(new ChooseImageDialog.Operator() {
                    @Override
                    public void onGetImage(String file) {
                        // The picked file is cropped with this fragment as host. The crop result
                        // is handled in onActivityResult under Crop.REQUEST_CROP.
                        CropUtil.crop(getContext(), file, CreateLiveFragment.this, 4, 3);
                    }
                });
                chooseImageDialog.show(getFragmentManager(), null);
                break;
            case R.id.meeting_banner_remove:
                // Clearing the path means a later submit in create mode fails the cover check. In
                // edit mode the meeting's stored background is used instead.
                bannerImagePath = "";
                bannerImageView.setImageDrawable(null);
                break;
            case R.id.meeting_config:
                BitrateConfigDialog configDialog = new BitrateConfigDialog();
                // The chosen push configuration is kept in mLivePushConfig and used later when
                // recording starts.
                configDialog.setBitrateListener(mBitrateListener);
                configDialog.show(getFragmentManager(), null);
                break;
            case R.id.meeting_commit:
            // Both the commit and apply ids run the same validation and submit path.
            case R.id.meeting_apply:
                checkInput();
                break;
            case R.id.meeting_client_click:
                ChooseClienteleFragment.chooseClient(this, clientsIds);
                break;
        }
    }

    private void chooseLiveMoney() {
        LiveMoneyDialog liveMoneyDialog = LiveMoneyDialog.newInstance();
        liveMoneyDialog.setOperator(new LiveMoneyDialog.Operator() {
            @Override
            public void clickNegativeButton() {
                // Free choice: mode 0 with a new password, and the type label shows the type
                // followed by that password.
                liveMoneyMode = 0;
                liveSecret = randomPassword();
                tvMeetingMoney.setText("免费预约");
                meetingTypeSelect.setText(liveTypeSelect + liveSecret);
            }

            @Override
            public void clickPositiveButton(double money) {
                liveMoney = money;
                // Paid choice: mode 1 stores the amount, regenerates the password, and labels the
                // type as the type followed by "直播" rather than the password.
                liveMoneyMode = 1;
                liveSecret = randomPassword();
                tvMeetingMoney.setText(Utils.getRMBMoneyString(money));
                meetingTypeSelect.setText(liveTypeSelect + "直播");
            }
        });
        liveMoneyDialog.show(getFragmentManager(), null);
    }

    private synchronized void chooseDate() {
        long currentTimeMillis = System.currentTimeMillis();
        // The dialog offers times from now until 15 days later. 15*24*60*60*1000 = 1,296,000,000
        // is computed in int, which stays below the int maximum, and is widened at the addition to
        // the long current time.
        LiveTimeDialog dialog = LiveTimeDialog.newInstance(DateUtils.date2String(currentTimeMillis, "yyyy-MM-dd HH:mm:ss"), DateUtils.date2String(currentTimeMillis + 15 * 24 * 60 * 60 * 1000, "yyyy-MM-dd HH:mm:ss"), isPrivate());
        dialog.setOperator(new LiveTimeDialog.Operator() {
            @Override
            public void onSelectTime(String time) {
                // A picked time replaces the label, which refreshUi then reads through isNow to
                // show "发布直播" instead of "立即开播".
                dateTextView.setText(time);
                refreshUi();
            }

            @Override
            public void onNowTime() {
                dateTextView.setText("立即直播");
                refreshUi();
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void checkInput() {
        // A cover is required. In create mode it must be a local image, and in edit mode the
        // stored meeting must have a background. Passing this check is what lets uploadBanner
        // assume a meeting exists whenever bannerImagePath is empty.
        if (meeting == null && TextUtils.isEmpty(bannerImagePath) || meeting != null && TextUtils.isEmpty(meeting.getBackground())) {
            ToastUtil.show("请添加封面");
            return;
        }

        name = nameEditText.getText().toString();
        if (InputCheckUtil.isEmpty(name, "请输入直播名称")) {
            return;
        }

        startDateTime = dateTextView.getText().toString();
        // The date label holds either a formatted time, "立即直播", or the placeholder "选择时间", which
        // counts as missing.
        if (!TextUtils.isEmpty(startDateTime) && !"选择时间".equals(startDateTime)) {
            if (isPrivate()) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long nowDate = System.currentTimeMillis();
                long diff = 0;
                try {
                    long target = format.parse(startDateTime).getTime();
                    // Minutes until the start, truncated. For example, a start 12 minutes ahead
                    // gives 720000 / 1000 / 60 = 12 and passes. A start 9 min 59 s ahead gives 9
                    // and is refused.
                    diff = (target - nowDate) / 1000 / 60;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A parse failure leaves diff at 0, and past times give negative values, so both
                // are refused like a start that is too close. Public lives skip this check.
                if (diff < 10) {
                    ToastUtil.show("开播时间须大于10分钟");
                    return;
                }
            }
        } else {
            ToastUtil.show("请选择开播时间");
            return;
        }

        // Goods ids and description are captured only after all checks pass, right before
        // uploading.
        goodsIds = getGoodsIds();
        disc = discEditText.getText().toString();
        uploadBanner();
    }

    // 上传背景图片
    private void uploadBanner() {
        if (TextUtils.isEmpty(bannerImagePath)) {

            // 提交修改
            modify(meeting.getBackground());
        } else {
            // 上传背景图片后创建或修改直播
            UploadImageUtil.uploadImage(bannerImagePath, new Subscriber<UploadImageUtil.Response>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    hideLoading();
                    ToastUtil.show("上传会议背景图失败");
                }

                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onNext(UploadImageUtil.Response response) {
                    hideLoading();
                    if (response.isSuccess()) {
                        // The uploaded image's server URL goes to create when there is no liveId,
                        // or to modify when editing.
                        if (TextUtils.isEmpty(liveId)) {

                            // 创建直播
                            create(response.getSaveurl());
                        } else {

                            // 提交修改
                            modify(response.getSaveurl());
                        }
                    } else {
                        ToastUtil.show("上传会议背景图失败");
                    }
                }
            });
        }
    }

    private void getMeetingInfo() {
        MeetingUtil.getMeetingInfo(this, liveId, new RequestListener() {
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
                    // The loaded meeting is shown only on a success reply. A failure just hides
                    // the loading indicator and leaves the form blank.
                    meeting = response.convertDataToObject(Meeting.class);
                    showMeetingInfo();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }


    @SuppressLint("SetTextI18n")
    private void showMeetingInfo() {
        // In edit mode the date and type rows stop responding to taps, so begin time and
        // visibility keep their stored values. modify resends the stored begin time as well.
        findView(R.id.meeting_date_click).setClickable(false);
        findView(R.id.lin_meeting_screen_attr).setClickable(false);
        ImageLoadUtils.loadBannerImage(getContext(), Utils.getBigImageUrl(meeting.getBackground()), bannerImageView);
        nameEditText.setText(meeting.getName());
        nameEditText.setSelection(meeting.getName().length());
        // The begin time is stored as a millisecond string and shown as "yyyy-MM-dd HH:mm:ss".
        dateTextView.setText(DateUtils.date2String(Long.valueOf(meeting.getBeginTime()), "yyyy-MM-dd HH:mm:ss"));

        showGoods(meeting);
        showFiles(meeting);

        // The description is stored as HTML and rendered to styled text for editing.
        discEditText.setText(Html.fromHtml(meeting.getDescription()));

        if (meeting != null && meeting.getUserMiniCustomerIds() != null) {
            clientText.setText("" + meeting.getUserMiniCustomerIds().length);
        }

        if (meeting != null) {
            meetNum.setText(meeting.getCommoditiescount() + "");
            // The type is derived from the meeting's private flag. The label then shows only the
            // type, without a password or fee.
            liveTypeSelect = meeting.isPrivate() ? "预约" : "公开";
        }
        meetingTypeSelect.setText(liveTypeSelect);
        // Rebuilds clientsIds and customerNum from the meeting's stored customer ids.
        updateClients();
        refreshUi();
    }

    /**
     * Default hook: no goods ids, so create sends an empty "commodityId". As a protected method it
     * can be overridden.
     */
    protected String getGoodsIds() {
        return "";
    }


    /**
     * Default hook that does nothing.
     */
    protected void showGoods(Meeting meeting) {
    }

    /**
     * The live's files; only meeting lives have any.
     */
    public List<MeetingFile> getFiles() {
        return new ArrayList<>();
    }

    /**
     * Default hook that does nothing.
     */
    protected void showFiles(Meeting meeting) {
    }

    /**
     * The kind of live this page creates, e.g. "会议直播".
     */
    protected void setMeetingType(String meetingType) {
        this.meetingType = meetingType;
    }

    protected String meetingType;

    private void create(String imgUrl) {
        // "立即直播" is sent as an empty begin time. An empty startDateTime later selects the
        // immediate-start path in both the success handler and resultControl.
        if ("立即直播".equals(startDateTime)) {
            startDateTime = "";
        }
        RequestBuilder builder = RequestBuilder.post().url("https://api.streaming.example/meeting/appendmeeting");
        // Only private lives send clients, the room password and the charge type. The amount is
        // sent only for paid mode.
        if (isPrivate()) {
            builder.addParameter("userMiniId", String.valueOf(clientsIds));
            builder.addParameter("roompwd", liveSecret);
            if (liveMoneyMode == 0) {
                builder.addParameter("chargeType", "0");
            } else {
                builder.addParameter("chargeType", "1");
                builder.addParameter("chargeAmount", liveMoney + "");
            }
        }

        request(builder
                .addParameter("version", "320")
                .addParameter("name", name)
                .addParameter("isPrivate", isPrivate() ? "1" : "0")
                .addParameter("background", imgUrl)
                .addParameter("begin", startDateTime)
                .addParameter("commodityId", goodsIds)
                .addParameter("description", disc)
                .addParameter("phonemodel", SystemUtil.getSystemModel())
                .addParameter("Json", getPrice()) // 直播商品规则
                .addParameter("circleId", circle.getId() + "")
                .addParameter("customer", customerNum + "")
                .addParameter("userId", AppUser.getUser().getId() + ""), new RequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("提交失败");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    isSuccess = true;
                    // A scheduled live goes straight to resultControl. An immediate one first
                    // checks the server for an earlier unfinished live.
                    if (!TextUtils.isEmpty(startDateTime)) {
                        resultControl(response);
                    } else {
                        checkHasNotFinishedLive(response);
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    private void modify(String imgUrl) {
        // Goods rule when editing, where "had" means the stored meeting's commodity list. Had
        // goods and still has goods: proceed. Had goods but now none: "请先添加商品". Had none and still
        // none: proceed. Had none but now some: "不能添加商品". With no stored list, any goods are
        // refused.
        if (meeting.getCommodities() != null) {
            if (meeting.getCommodities().size() > 0 && !TextUtils.isEmpty(goodsIds)) {
            } else if (meeting.getCommodities().size() > 0 && TextUtils.isEmpty(goodsIds)) {
                ToastUtil.show("请先添加商品");
                return;
            } else if (meeting.getCommodities().size() == 0 && TextUtils.isEmpty(goodsIds)) {
            } else if (meeting.getCommodities().size() == 0 && !TextUtils.isEmpty(goodsIds)) {
                ToastUtil.show("不能添加商品");
                return;
            }
        } else if (!TextUtils.isEmpty(goodsIds)) {
            ToastUtil.show("不能添加商品");
            return;
        }


        request(RequestBuilder.post()
                .url("https://api.streaming.example/meeting/update")
                .addParameter("version", "320")
                .addParameter("id", meeting.getId())
                .addParameter("name", name)
                .addParameter("background", imgUrl)
                .addParameter("estate", meeting.getEstate() + "")
                .addParameter("commodityId", goodsIds)
                .addParameter("Json", getPrice()) // 直播商品规则
                .addParameter("begin", DateUtils.date2String(Long.valueOf(meeting.getBeginTime()), "yyyy-MM-dd HH:mm:ss"))
                .addParameter("description", disc), new RequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("修改失败");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    isSuccess = true;
                    resultControl(response);
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Stores the chosen push config string and dismisses the dialog. mLivePushConfig stays null
     * until a config is chosen.
     */
    private BitrateListener mBitrateListener = new BitrateListener() {
        @Override
        public void onBitrateConfig(BitrateConfigDialog dialog, String livePushConfig) {
            mLivePushConfig = livePushConfig;
            if (dialog != null) dialog.dismiss();
        }
    };
    private String mLivePushConfig;

    private void resultControl(Response response) {
        // The response data is read as a string and used as the live id for sharing and recording.
        String result = response.getData().getAsString();
        // Channel values 2 and 3 open a share first. Any other value skips sharing: an immediate
        // live starts recording, and a scheduled one just confirms and closes.
        if (typeSwitchButton.getTypeSelect() == 2) {
            WechatShare("微信好友", result, AppUser.getUser().getRealName(), getLiveType());
        } else if (typeSwitchButton.getTypeSelect() == 3) {
            WechatShare("微信朋友圈", result, AppUser.getUser().getRealName(), getLiveType());
        } else {
            if (TextUtils.isEmpty(startDateTime)) {
                VideoFragment.record(getContext(), mLivePushConfig, "", result);
                finish();
            } else {
                ToastUtil.show("提交成功");
                finish();
            }
        }
    }

    /**
     * Default hook: live type 0, passed on to the share call.
     */
    protected int getLiveType() {
        return 0;
    }

    public interface BitrateListener {
        void onBitrateConfig(BitrateConfigDialog dialog, String livePushConfig);

    }

    /**
     * Shares the new live under the current circle's name and id. The result, error and cancel
     * callbacks all continue the same way, so a failed or cancelled share never blocks starting or
     * closing.
     */
    private void WechatShare(String share_type, final String liveId, String userName, int livetype) {
        ShareSelect.shareLive(getActivity(), share_type, circle.getName(), String.valueOf(circle.getId()), liveId, userName, livetype, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                if (TextUtils.isEmpty(startDateTime)) {
                    VideoFragment.record(getContext(), mLivePushConfig, "", liveId);
                    finish();
                } else {
                    ToastUtil.show("提交成功");
                    finish();
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                if (TextUtils.isEmpty(startDateTime)) {
                    VideoFragment.record(getContext(), mLivePushConfig, "", liveId);
                    finish();
                } else {
                    ToastUtil.show("提交成功");
                    finish();
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                if (TextUtils.isEmpty(startDateTime)) {
                    VideoFragment.record(getContext(), mLivePushConfig, "", liveId);
                    finish();
                } else {
                    ToastUtil.show("提交成功");
                    finish();
                }
            }
        });
    }

    protected void setSuccess(boolean success) {
        isSuccess = success;
    }

    protected boolean isSuccess() {
        return false;
    }

    protected boolean isPrivate() {
        // Private exactly when the type is "预约".
        return liveTypeSelect.equals("预约");
    }

    protected boolean isNow() {
        // Reads the date label, so it is true for public lives until a time is picked, and after
        // choosing "now" in the time dialog.
        return dateTextView.getText().toString().equals("立即直播");
    }

    protected void refreshUi() {
        // Button text: "修改直播" when editing, otherwise "立即开播" for an immediate start or "发布直播" for
        // a scheduled one.
        if (TextUtils.isEmpty(liveId)) {
            if (isNow()) {
                meetingCommit.setText("立即开播");
            } else {
                meetingCommit.setText("发布直播");
            }
        } else {
            meetingCommit.setText("修改直播");
        }
    }

    /**
     * Default hook: empty goods price rules, sent as "Json".
     */
    protected String getPrice() {
        return "";
    }

    private void updateClients() {
        clientsIds = "";
        // Joins the ids with commas and no trailing comma. For example [5, 8, 9] gives "5,8,9".
        // With no ids, clientsIds stays empty and customerNum keeps its prior value.
        if (meeting != null && meeting.getUserMiniCustomerIds() != null && meeting.getUserMiniCustomerIds().length > 0) {
            customerNum = meeting.getUserMiniCustomerIds().length;
            for (int i = 0; i < meeting.getUserMiniCustomerIds().length; i++) {
                if (i != customerNum - 1) {
                    clientsIds += meeting.getUserMiniCustomerIds()[i] + ",";
                } else {
                    clientsIds += meeting.getUserMiniCustomerIds()[i];
                }
            }
        }
    }

    private void createClients() {
        clientsIds = "";
        // Skips clients without a user id and adds a comma only before later entries. For example,
        // ids "3", "", "7" give "3,7".
        for (ClienteleCustomer clienteleCustomer : clients) {
            if (!TextUtils.isEmpty(clienteleCustomer.getUserId())) {
                customerNum++;
                if (!TextUtils.isEmpty(clientsIds)) {
                    clientsIds += ",";
                }
                clientsIds += clienteleCustomer.getUserId();
            }
        }
    }

    protected String randomPassword() {
        StringBuilder password = new StringBuilder();
        // Four independent digits from 0 to 9, kept as a string so leading zeros survive, as in
        // "0427". That gives 10,000 possible values.
        for (int i = 0; i < 4; i++) {
            password.append(new SecureRandom().nextInt(10));
        }
        return password.toString();
    }


    /**
     * Id of the live being edited. Null or empty means create mode.
     */
    private String liveId;

    /**
     * Keeps the create reply so that finishLive can continue with it after ending the earlier
     * live.
     */
    private Response mCreatedResponse;

    private void checkHasNotFinishedLive(final Response sucResult) {
        mCreatedResponse = sucResult;
        request(RequestBuilder.post().url("https://api.streaming.example/live/check"), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                // On failure, the flow goes on with the newly created live.
                hideLoading();
                ToastUtil.show("发生未知错误，请重试！");
                resultControl(sucResult);
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    // The prompt appears only when the reply is an object with "meetingId" and
                    // "ispc", and "ispc" is false. Any other success reply continues with the new
                    // live.
                    if (result.getData().isJsonObject() && result.getData().getAsJsonObject().has("meetingId") && result.getData().getAsJsonObject().has("ispc") && !result.getData().getAsJsonObject().get("ispc").getAsBoolean()) {
                        final String liveId = result.getData().getAsJsonObject().get("meetingId").getAsString();
                        final String liveName = result.getData().getAsJsonObject().get("meetingName").getAsString();
                        TwoButtonDialog dialog = TwoButtonDialog.newInstance("你上次的“" + result.getData().getAsJsonObject().get("meetingName").getAsString() + "”直播未结束", "恢复直播", "结束直播");
                        dialog.setOperator(new TwoButtonDialog.Operator() {
                            @Override
                            public void clickPositiveButton() {
                                // Resuming records the earlier live by its id and name. The newly
                                // created live is not passed to resultControl on this path.
                                VideoFragment.record(getContext(), mLivePushConfig, liveName, liveId);
                            }

                            @Override
                            public void clickNegativeButton() {
                                // Ending the earlier live goes through finishLive, which then
                                // continues with mCreatedResponse.
                                finishLive(result.getData().getAsJsonObject().get("meetingId").getAsString());
                            }
                        });
                        dialog.show(getFragmentManager(), null);
                    } else {
                        resultControl(sucResult);
                    }
                }
            }
        });
    }


    private void finishLive(final String liveId) {
        // No loading indicator is shown for this request. Only a failed request reports an error.
        MeetingUtil.finishMeeting(this, liveId, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show("发生未知错误，请重试！");
            }

            @Override
            public void onSuccess(Response result) {
                if (result.isSuccess()) {
                    ToastUtil.show("直播已成功结束！");
                    // After ending the earlier live, it is saved with save=true and the flow goes
                    // on with the newly created live. A failed end request shows nothing.
                    saveRecord(liveId, true);
                    resultControl(mCreatedResponse);
                }
            }
        });
    }

    private void saveRecord(String liveId, boolean isSave) {
        // Sends the meeting id and the save flag as strings. Every callback is empty, so the
        // result is ignored and no loading indicator appears.
        request(RequestBuilder.post().url("https://api.streaming.example/live/save").addParameter("meetingId", liveId).addParameter("save", String.valueOf(isSave)), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onSuccess(Response result) {

            }
        });
    }

    /**
     * Default hook called when the live type changes; it does nothing here.
     */
    protected void refreshGoods() {
    }
}
