/*
 * Binds the live title bar and runs the follow toggle. showInfo fills the head image, location,
 * name and member count. It shows the star button only when the live is not owned by the logged-in
 * user. A star tap first checks login, then disables the button both here and through the
 * callback. It then sends the focus or cancelfocus request through the VideoFragment holder,
 * choosing by isStared. On a successful response the new state is pushed to the callback and
 * applied here, and a follow broadcast is sent. Any response or failure re-enables the button.
 */
package net.bravivan.yilive.live.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.live.VideoFragment;
import net.bravivan.yilive.live.callbacks.StarCallback;
import net.bravivan.yilive.live.entity.Live;
import net.bravivan.yilive.user.LoginFragment;

public class LiveTitleController implements StarCallback, View.OnClickListener {

    private HolderGetter<VideoFragment> holderGetter;
    private StarCallback callback;
    private ImageView circleHeadImageView, starButton;
    private TextView locationTextView, circleNameTextView, memberCountTextView;
    /**
     * Chooses which request a star tap sends. It is updated only through onStarStateChanged.
     */
    private boolean isStared = false;

    public LiveTitleController(View view, HolderGetter<VideoFragment> holderGetter,
            StarCallback callback) {
        this.holderGetter = holderGetter;
        this.callback = callback;
        circleHeadImageView = (ImageView) view.findViewById(R.id.live_title_circle_head);
        locationTextView = (TextView) view.findViewById(R.id.live_title_location);
        circleNameTextView = (TextView) view.findViewById(R.id.live_title_circle_name);
        memberCountTextView = (TextView) view.findViewById(R.id.live_title_member_count);
        starButton = (ImageView) view.findViewById(R.id.live_title_star);
        view.findViewById(R.id.live_title_circle).setOnClickListener(this);
    }

    private Live live;
    private String circleId;

    /**
     * Must run before any click or isMine call, because both read live.
     */
    public void showInfo(Live live) {
        this.live = live;
        ImageLoadUtils.loadCircleImage(circleHeadImageView.getContext(), Utils.getSmallImageUrl(live.getHead()), circleHeadImageView);
        // Province and city are joined with no separator.
        locationTextView.setText(live.getProvince()+live.getCity());
        circleNameTextView.setText(live.getRealName());
        setMemberCount(live.getUsercount());
        circleId = live.getCircleId();
        // For the owner's own live, the button keeps its layout visibility and gets no click
        // listener.
        if (!isMine()) {
            starButton.setVisibility(View.VISIBLE);
            starButton.setOnClickListener(this);
            onStarStateChanged(live.isFollow());
        }
    }

    /**
     * 设置圈子粉丝数量
     *
     * @param count 圈子粉丝数量
     */
    public void setMemberCount(long count) {
        // For example, a count of 12 shows as "12人".
        memberCountTextView.setText(count + "人");
    }
    /**
     * 更新观看数量
     */
    public void updateMemberCount() {
        // Only bumps a displayed "0人" to "1人". Any other count is left as it is.
        if (memberCountTextView.getText().toString().trim().equals("0人")) {
            memberCountTextView.setText("1人");
        }
    }

    private boolean isMine() {
        // Compares the live's user id with the logged-in user's id in string form. Visitors never
        // count as owners.
        return AppUser.isLogin() && live.getUserId().equals(AppUser.getUser().getId() + "");
    }

    private void star() {
        holderGetter.getHolder().request(RequestBuilder.get().url("https://api.live-app.example/circle/focus")
                .addParameter("circleid", circleId), new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable tr) {
                // Re-enables the button so the user can retry. The follow state is left unchanged.
                starButton.setEnabled(true);
            }

            @Override
            public void onSuccess(Response response) {
                starButton.setEnabled(true);
                if (response.isSuccess()) {
                    // The callback is told first, then local state and the icon follow.
                    callback.onStarStateChanged(true);
                    onStarStateChanged(true);
                    // Broadcasts the follow action so other screens listening for it can refresh.
                    holderGetter.getHolder().getContext().sendBroadcast(new Intent("mine_add_follow"));
                }
            }
        });
    }

    private void unStar() {
        holderGetter.getHolder().request(RequestBuilder.get().url("https://api.live-app.example/circle/cancelfocus")
                .addParameter("circleid", circleId), new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable tr) {
                starButton.setEnabled(true);
            }

            @Override
            public void onSuccess(Response response) {
                starButton.setEnabled(true);
                if (response.isSuccess()) {
                    callback.onStarStateChanged(false);
                    onStarStateChanged(false);
                    holderGetter.getHolder().getContext().sendBroadcast(new Intent("mine_del_follow"));

                }
            }
        });
    }

    @Override
    public void onStarStateChanged(boolean stared) {
        isStared = stared;
        starButton.setImageResource(isStared ? R.mipmap.live_stared : R.mipmap.live_star);
        // Once followed, the button is hidden. A false state does not change its visibility.
        if (stared)
            starButton.setVisibility(View.GONE);
    }

    /**
     * Also invoked by onClick before a request, so a tap cannot start a second request while one
     * is pending.
     */
    @Override
    public void onStarStateChanging() {
        starButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // Visitors are sent to login, and no navigation or follow request happens.
        if (!AppUser.isLogin()) {
            LoginFragment.loginVisitor(holderGetter.getHolder().getActivity());
            return;
        }
        switch (v.getId()) {
            case R.id.live_title_circle:
                // Opens the personal detail for the live's user id.
                holderGetter.getHolder().getPersonalDetail(live.getUserId());
                break;
            case R.id.live_title_star:
                onStarStateChanging();
                callback.onStarStateChanging();
                if (isStared) {
                    unStar();
                } else {
                    star();
                }
                break;

        }
    }

}
