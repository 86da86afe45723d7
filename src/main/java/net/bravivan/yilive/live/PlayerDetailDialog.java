/*
 * Shows a profile card for one participant of a live room and offers actions on that person. A
 * caller opens it through checkByPerson, which stores the Live and LivePersonal as JSON in the
 * arguments and attaches a holder fragment and an Operator callback before showing the dialog.
 * onCreate decodes the arguments and then runs initViews, registerViews and refreshViews in that
 * order, because each step relies on the views and the data prepared before it. Which buttons
 * appear depends on the recorder flag, whether the room is private, whether the person has a
 * circle id, and whether the card belongs to the signed-in user. Follow, gag, ungag and kick send
 * requests through the holder and update their labels only when the response succeeds; report and
 * detail clicks are handed to the Operator.
 */
package net.bravivan.yilive.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.CircleInfoFragment;
import net.bravivan.yilive.live.entity.Live;
import net.bravivan.yilive.live.entity.LivePersonal;
import net.bravivan.yilive.main.mine.personalDynamics.PersonalDynamicsFragment;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 观众信息
 */
public class PlayerDetailDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView liveReport;
    private ImageView liveClose;
    private ImageView liveImg;
    private TextView liveName;
    private TextView liveLocate;
    private ImageView liveGender;
    private ImageView liveFans;
    private ImageView liveStore;
    private TextView liveDesc;
    private TextView livePersonStar;
    private TextView liveStar;
    private TextView liveGag;


    /**
     * Current mute state of the person, seeded from personal.isgag() in initViews and flipped by
     * the gag and ungag requests so that the next click calls the opposite one.
     */
    private boolean isGag = false;
    /**
     * True when the viewer of the card is the host; it selects the host buttons (liveStar,
     * liveGag) over the viewer's follow button (livePersonStar).
     */
    private boolean recorder = false;
    /**
     * When true, the report icon is hidden; only the second checkByPerson overload sets it.
     */
    private boolean report = false;
    private Operator operator;
    private LivePersonal personal;
    private Live live;
    /**
     * Holder whose request method sends every network call; if it is null, star, liveGag,
     * liveDelGag and livekick return without doing anything.
     */
    private BaseNotifyFragment fragment;

    /**
     * Leaves the "report" key out of the bundle, so onCreate keeps report false and the report
     * icon stays visible unless the card shows the user's own profile.
     */
    public static void checkByPerson(boolean recorder, BaseNotifyFragment holder, LivePersonal personal, Live live, FragmentManager manager, Operator operator) {
        PlayerDetailDialog dialog = new PlayerDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("recorder", recorder);
        bundle.putString("live", GsonUtil.newGson().toJson(live));
        bundle.putString("personal", GsonUtil.newGson().toJson(personal));
        // The holder and the operator are kept in plain fields rather than in the bundle, so only
        // the bundle values come back if the framework re-creates the dialog.
        dialog.setHolder(holder);
        dialog.setArguments(bundle);
        dialog.setOperator(operator);
        dialog.show(manager, null);
    }

    /**
     * Same as the first overload but also stores the report flag, so passing true hides the report
     * icon.
     */
    public static void checkByPerson(boolean report, boolean recorder, BaseNotifyFragment holder, LivePersonal personal, Live live, FragmentManager manager, Operator operator) {
        PlayerDetailDialog dialog = new PlayerDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("report", report);
        bundle.putBoolean("recorder", recorder);
        bundle.putString("live", GsonUtil.newGson().toJson(live));
        bundle.putString("personal", GsonUtil.newGson().toJson(personal));
        dialog.setHolder(holder);
        dialog.setArguments(bundle);
        dialog.setOperator(operator);
        dialog.show(manager, null);
    }

    public void setHolder(BaseNotifyFragment holder) {
        // A null holder is ignored and any holder set earlier is kept.
        if (holder != null) {
            fragment = holder;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            personal = ParcelableData.convert(getArguments().getString("personal"), LivePersonal.class);
            live = ParcelableData.convert(getArguments().getString("live"), Live.class);
            recorder = getArguments().getBoolean("recorder");
            // The key is checked first so that dialogs opened through the first overload keep the
            // default false.
            if (getArguments().containsKey("report")) {
                report = getArguments().getBoolean("report");
            }
        }
        // The layout has to be set before initViews, because findView looks the ids up in it.
        setContentView(R.layout.dialog_live_audience_detail);
        initViews();
        registerViews();
        refreshViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        liveReport = findView(R.id.live_action_report);
        liveClose = findView(R.id.live_action_close);
        liveImg = findView(R.id.live_audience_img);
        liveName = findView(R.id.live_audience_name);
        liveLocate = findView(R.id.live_audience_locate);
        liveGender = findView(R.id.live_audience_gender);
        liveFans = findView(R.id.live_audience_fans);
        liveStore = findView(R.id.live_audience_store);
        liveDesc = findView(R.id.live_audience_desc);
        livePersonStar = findView(R.id.live_player_star);
        liveStar = findView(R.id.live_recorder_star);
        liveGag = findView(R.id.live_recorder_gag);
        if (report) {
            liveReport.setVisibility(View.GONE);
        }
        // Needs personal to be decoded already, so the dialog cannot be built without a "personal"
        // argument.
        isGag = personal.isgag();
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        liveReport.setOnClickListener(this);
        liveClose.setOnClickListener(this);
        liveImg.setOnClickListener(this);
        livePersonStar.setOnClickListener(this);
        liveStar.setOnClickListener(this);
        liveGag.setOnClickListener(this);
        liveStore.setOnClickListener(this);
        liveName.setOnClickListener(this);
    }

    private void refreshViews() {
        ImageLoadUtils.loadCircleImage(getContext(), personal.getUserHead(), liveImg);    // 观众头像展示
        liveName.setText(personal.getUserName());    // 观众姓名显示
        liveLocate.setText(personal.getProvince() + " " + personal.getCity());    // 观众地理位置显示

        if (TextUtils.isEmpty(personal.getSex())) {
            liveGender.setVisibility(View.GONE);
        } else {
            // The one fixed value selects the male icon; any other non-empty value shows the
            // female icon.
            liveGender.setImageResource(personal.getSex().equals("男") ? R.mipmap.live_audience_male : R.mipmap.live_audience_female);
        }
        liveFans.setVisibility(View.GONE);    // 未使用
        // The store entry only appears for people who belong to a circle, and tapping it opens
        // that circle.
        liveStore.setVisibility(TextUtils.isEmpty(personal.getCircleId()) ? View.GONE : View.VISIBLE);    // 没有所属店铺的不展示
        if (TextUtils.isEmpty(personal.getSignature())) {    // 个人简介
            liveDesc.setVisibility(View.GONE);
        } else {
            liveDesc.setText(personal.getSignature());
        }

        if (recorder) {    // 针对主播的设值
            // The label reads as followed only when there is a circle id and isuserfans is true;
            // in every other case it offers to follow.
            liveStar.setText(!TextUtils.isEmpty(personal.getCircleId()) && personal.isuserfans() ? "已关注" : "关注");
            // The user id is compared as a string against the signed-in user's numeric id, so the
            // host never sees a gag button on their own card.
            liveGag.setVisibility(personal.getUserId().equals(String.valueOf(AppUser.getUser().getId())) ? View.GONE : View.VISIBLE);    // 主播省自己之外的粉丝屏蔽禁言
            if (live.isBooleanPrivate()) {
                // In a private room this replaces the value set just above and also hides the
                // button once the person has been kicked; for example another user with iskick
                // true gives GONE.
                liveGag.setVisibility(personal.getUserId().equals(String.valueOf(AppUser.getUser().getId())) || personal.iskick() ? View.GONE : View.VISIBLE);
            }
            livePersonStar.setVisibility(View.GONE);
        } else {
            liveStar.setVisibility(View.GONE);
            liveGag.setVisibility(View.GONE);
            livePersonStar.setText(!TextUtils.isEmpty(personal.getCircleId()) && personal.isuserfans() ? "已关注" : "关注");
        }
        // Runs after both branches, so without a circle id neither follow button is shown,
        // whatever was set above.
        if (TextUtils.isEmpty(personal.getCircleId())) {
            liveStar.setVisibility(View.GONE);
            livePersonStar.setVisibility(View.GONE);
        }
        // In a private room the same button kicks the person, and in a public room it mutes them;
        // the label follows the kick state or the isGag state.
        if (live.isBooleanPrivate()) {
            liveGag.setText(personal.iskick() ? "已踢除" : "踢除");
        } else {
            liveGag.setText(isGag ? "已禁言" : "禁言");
        }

        // Runs last, so on the user's own card every action button is hidden, overriding the
        // choices made earlier.
        if (personal.getUserId().equals(String.valueOf(AppUser.getUser().getId()))) {
            liveReport.setVisibility(View.GONE);
            liveStar.setVisibility(View.GONE);
            liveGag.setVisibility(View.GONE);
            livePersonStar.setVisibility(View.GONE);
            liveFans.setVisibility(View.GONE);
        }
    }


    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Makes the dialog 280dp wide, converted to pixels for the screen density, with the height
        // wrapping its content.
        return new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ScreenUtil.dip2px(getContext(), 280), ViewGroup.LayoutParams.WRAP_CONTENT));
    }


    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Report and detail are forwarded to the Operator when one is set, and the dialog is
            // closed in either case.
            case R.id.live_action_report:
                if (operator != null) {
                    operator.report(personal.getUserId());
                }
                dismiss();
                break;

            case R.id.live_action_close:
                dismiss();
                break;

            case R.id.live_audience_img:
                if (operator != null) {
                    operator.detail(personal.getUserId());
                }
                dismiss();
                break;

            case R.id.live_audience_store:
                CircleInfoFragment.Open.showCircleInfo(getContext(), personal.getCircleId());
                dismiss();
                break;

            // The user id is turned into a string by concatenation before the personal page is
            // opened.
            case R.id.live_audience_name:
                PersonalDynamicsFragment.goIn(getActivity(), "" + personal.getUserId());
                dismiss();
                break;

            // Sends a follow request only if the person is not shown as already followed; the
            // dialog stays open so the label can change when the request succeeds.
            case R.id.live_player_star:
                if (!(!TextUtils.isEmpty(personal.getCircleId()) && personal.isuserfans())) {
                    star(personal.getCircleId());
                }
                break;

            case R.id.live_recorder_star:
                if (!(!TextUtils.isEmpty(personal.getCircleId()) && personal.isuserfans())) {
                    star(personal.getCircleId());
                }
                break;

            case R.id.live_recorder_gag:
                // Here the private check uses getIsPrivate() == 1, while refreshViews uses
                // isBooleanPrivate() to choose the label.
                if (live.getIsPrivate() == 1) {
                    livekick(personal.getUserId());
                } else {
                    if (isGag) {
                        liveDelGag(personal.getUserId());
                    } else {
                        liveGag(personal.getUserId());
                    }
                }
                break;

        }
    }


    /**
     * The argument passed in is the circle id, which is sent as "circleid".
     */
    private void star(String userId) {
        if (fragment == null) {
            return;
        }
        fragment.request(RequestBuilder.get()//
                .url("https://api.stream.example/circle/focus")//
                .addParameter("circleid", userId), new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    // Only the button that matches the recorder flag changes to followed, and its
                    // listener is removed so that repeated taps send nothing more.
                    if (recorder) {
                        liveStar.setText("已关注");
                        liveStar.setOnClickListener(null);
                    } else {
                        livePersonStar.setText("已关注");
                        livePersonStar.setOnClickListener(null);
                    }
                    // The "mine_add_follow" broadcast is sent only while the dialog is attached to
                    // an activity.
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(new Intent("mine_add_follow"));
                    }
                }
            }

            // Network failures are ignored, so the button keeps its earlier label.
            @Override
            public void onFail(Throwable e) {
            }
        });
    }

    /**
     * 禁言
     */
    public void liveGag(String userId) {
        if (fragment == null) {
            return;
        }
        // Posts the person's id together with the live id as meetingId.
        fragment.request(RequestBuilder.post()//
                .url("https://api.stream.example/meeting/meetinggag")//
                .addParameter("userId", userId)//
                .addParameter("meetingId", live.getId()), new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Response response) {
                // On success the label changes to muted and isGag becomes true, so the next click
                // goes to liveDelGag; a failed response shows the server message.
                if (response.isSuccess()) {
                    liveGag.setText("已禁言");
                    isGag = true;
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable e) {
            }
        });
    }

    /**
     * 取消禁言
     */
    public void liveDelGag(String userId) {
        if (fragment == null) {
            return;
        }
        fragment.request(RequestBuilder.post()//
                .url("https://api.stream.example/meeting/meetingdeletegag")//
                .addParameter("userId", userId)//
                .addParameter("meetingId", live.getId()), new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Response response) {
                // Reverses liveGag: on success the label changes back and isGag becomes false, so
                // the next click mutes again.
                if (response.isSuccess()) {
                    liveGag.setText("禁言");
                    isGag = false;
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable e) {
            }
        });
    }

    /**
     * 踢出
     */
    public void livekick(String userId) {
        if (fragment == null) {
            return;
        }
        fragment.request(RequestBuilder.post()//
                .url("https://api.stream.example/meeting/meetingkickuser")//
                .addParameter("userId", userId)//
                .addParameter("meetingId", live.getId()), new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Response response) {
                // A successful kick hides the button rather than relabelling it; personal.iskick
                // is left unchanged.
                if (response.isSuccess()) {
                    liveGag.setVisibility(View.GONE);
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onFail(Throwable e) {
            }
        });
    }

    /**
     * Callbacks for the host screen, each given the person's user id; the dialog closes itself
     * after calling either one.
     */
    public interface Operator {
        /**
         * 查看详细信息
         */
        void detail(String userId);

        /**
         * 举报
         */
        void report(String userId);
    }
}
