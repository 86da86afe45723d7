/*
 * Shows the viewer's end-of-live summary and lets them follow or unfollow the host's circle.
 * onCreate reads the "data" argument into a Settle with Gson and fills in the peak audience,
 * duration, host name, like count and avatar. isFans holds the current follow state; one click
 * sends unStar or star depending on it, and the state, the button style and a follow broadcast
 * change only after a successful response. Tapping the head or the name opens the circle, and
 * fee_action closes the activity.
 */
package net.bravivan.yilive.live;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.circle.CircleInfoFragment;

public class PlayerFinishFragment extends BaseNotifyFragment implements View.OnClickListener,HolderGetter<PlayerFinishFragment> {

    /**
     * Circle id from Settle; it is used both for the follow requests and for opening the circle
     * page.
     */
    private String circleId;
    private TextView feeStared;
    /**
     * Decides whether the next click unfollows or follows; it is seeded from Settle and changes
     * only when a request succeeds.
     */
    private boolean isFans = false;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_player_finish_live);
        findView(R.id.fee_action).setOnClickListener(this);
        // Requires a "data" argument holding a Settle JSON string; without one the later reads
        // fail.
        Settle settle = GsonUtil.newGson().fromJson(getArguments().getString("data"), Settle.class);
        ((TextView) findView(R.id.fee_member)).setText(settle.getHignPerson() + "人");
        // When minutes is empty, fee_time keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(settle.getMinutes())) {    // 显示时长
            ((TextView) findView(R.id.fee_time)).setText(settle.getMinutes() + "分钟");
        }

        ((TextView) findView(R.id.fee_name)).setText(settle.getAuthname());    // 显示主播昵称
        ((TextView) findView(R.id.fee_star)).setText(getDZCountText(settle.getThumUp()));    // 显示点赞统计
        // The avatar is drawn as a circle from the host's head image URL.
        ImageLoadUtils.loadCircleImage(getContext(), settle.getUserhead(), (ImageView) findViewById(R.id.fee_head));    // 显示主播头像

        feeStared = findView(R.id.fee_stared);
        isFans = settle.isfans();
        circleId = settle.getCircleId();

        // Reads the field directly; this is the same value that isFans was given just above.
        if (settle.isfans) {
            feeStared.setText("已关注");
            feeStared.setTextColor(ContextCompat.getColor(getContext(), R.color.common_main));
            feeStared.setBackgroundResource(R.drawable.shape_rec_trans_stroke_ff892a_corner_16dp);
        } else {
            feeStared.setText("关注TA");
            feeStared.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            feeStared.setBackgroundResource(R.drawable.shape_rec_ff892a_corner_16dp);
        }

        findView(R.id.fee_head).setOnClickListener(this);
        findView(R.id.fee_name).setOnClickListener(this);
        feeStared.setOnClickListener(this);
    }

    /**
     * Counts above 9999 are shown in units of ten thousand with one decimal, for example 12345
     * gives "1.2万" and 15000 gives "1.5万"; 9999 and below are shown as plain digits. Locale.CHINA
     * fixes the decimal separator to a dot.
     */
    private String getDZCountText(int count) {
        if (count > 9999) {
            return String.format(Locale.CHINA, "%.1f", count / 10000.0) + "万";
        } else {
            return "" + count;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.fee_stared:
                // The click toggles the follow state: already following sends unStar, otherwise
                // star.
                if (isFans) {
                    unStar();
                } else {
                    star();
                }
                break;

            case R.id.fee_head:
            case R.id.fee_name:
                // The head and the name lead to the same circle page.
                CircleInfoFragment.Open.showCircleInfo(getContext(), circleId);
                break;

            case R.id.fee_action:
                getActivity().finish();
                break;
        }
    }

    /**
     * GET with the circle id; on success it switches the button to the followed style and
     * broadcasts "mine_add_follow", and on failure it leaves everything unchanged.
     */
    private void star() {    // 关注
        request(RequestBuilder.get()//
                .url("https://api.stream.example/circle/focus")//
                .addParameter("circleid", circleId), new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    isFans = true;
                    feeStared.setText("已关注");
                    feeStared.setTextColor(ContextCompat.getColor(getContext(), R.color.common_main));
                    feeStared.setBackgroundResource(R.drawable.shape_rec_trans_stroke_ff892a_corner_16dp);
                    getActivity().sendBroadcast(new Intent("mine_add_follow"));
                }
            }

            @Override
            public void onFail(Throwable e) {
            }
        });
    }

    /**
     * The reverse of star: on success it clears isFans, restores the filled style and broadcasts
     * "mine_del_follow".
     */
    private void unStar() {    // 取消关注
        request(RequestBuilder.get()//
                .url("https://api.stream.example/circle/cancelfocus")//
                .addParameter("circleid", circleId), new RequestListener() {
            @Override
            public void onStart() {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(Response response) {
                if (response.isSuccess()) {
                    isFans = false;
                    feeStared.setText("关注TA");
                    feeStared.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    feeStared.setBackgroundResource(R.drawable.shape_rec_ff892a_corner_16dp);
                    getActivity().sendBroadcast(new Intent("mine_del_follow"));
                }
            }

            @Override
            public void onFail(Throwable e) {
            }
        });
    }

    @Override
    public PlayerFinishFragment getHolder() {
        return this;
    }

    /**
     * Gson fills this from the "data" argument; hignPerson appears as the number of people and
     * thumUp as the like count.
     */
    public class Settle {
        private String userhead;    // 主播头像
        private String authname;
        private String circleId;    // 圈子id
        private int hignPerson;
        private int thumUp;
        private String minutes;    // 时长
        private boolean isfans;    // 是否关注

        public String getUserhead() {
            return userhead;
        }

        public void setUserhead(String userhead) {
            this.userhead = userhead;
        }

        public int getHignPerson() {
            return hignPerson;
        }

        public void setHignPerson(int hignPerson) {
            this.hignPerson = hignPerson;
        }

        public int getThumUp() {
            return thumUp;
        }

        public void setThumUp(int thumUp) {
            this.thumUp = thumUp;
        }

        public String getMinutes() {
            return minutes;
        }

        public void setMinutes(String minutes) {
            this.minutes = minutes;
        }

        public boolean isfans() {
            return isfans;
        }

        public void setIsfans(boolean isfans) {
            this.isfans = isfans;
        }

        public String getAuthname() {
            return authname;
        }

        public void setAuthname(String authname) {
            this.authname = authname;
        }

        public String getCircleId() {
            return circleId;
        }

        public void setCircleId(String circleId) {
            this.circleId = circleId;
        }
    }
}
