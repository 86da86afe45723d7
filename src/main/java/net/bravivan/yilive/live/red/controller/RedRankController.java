/*
 * Keeps a strip of up to five avatar slots and a list button in step with a reward ranking fetched
 * for the current live. It also opens the detail and report dialogs from those slots. setLiveId
 * must be called first: it stores the Live and user number that every request reads, then triggers
 * the first fetch through 主播收到观众打赏的红包, which refetches again each time it fires. The parsed
 * RankResult in rankResult is shared with the click handler, which maps slot n to list entry n-1.
 * Every request goes through the fragment returned by holderGetter.
 */
package net.bravivan.yilive.live.red.controller;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;

import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.live.PlayerDetailDialog;
import net.bravivan.yilive.live.ReportDialog;
import net.bravivan.yilive.live.VideoFragment;
import net.bravivan.yilive.live.entity.Live;
import net.bravivan.yilive.live.entity.LivePersonal;
import net.bravivan.yilive.live.red.RankListFragment;
import net.bravivan.yilive.main.mine.personalDynamics.PersonalDynamicsFragment;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.ToastUtil;

public class RedRankController implements GuanzongRedOperator , View.OnClickListener {

    private View view;
    private Live live;
    private String userNumber;
    private HolderGetter<VideoFragment> holderGetter;
    /**
     * Holds the latest parsed ranking. It is null until the first successful fetch and is replaced
     * by each later one.
     */
    private RankResult rankResult;

    public RedRankController(View view, HolderGetter<VideoFragment> holderGetter) {
        this.view = view;
        this.holderGetter = holderGetter;
        // rank_0 reopens the ranking list, and back_1 to back_5 open the profile of the entry
        // shown in that slot.
        view.findViewById(R.id.live_red_rank_0).setOnClickListener(this);
        view.findViewById(R.id.live_red_rank_back_1).setOnClickListener(this);
        view.findViewById(R.id.live_red_rank_back_2).setOnClickListener(this);
        view.findViewById(R.id.live_red_rank_back_3).setOnClickListener(this);
        view.findViewById(R.id.live_red_rank_back_4).setOnClickListener(this);
        view.findViewById(R.id.live_red_rank_back_5).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored until a ranking has loaded, including rank_0.
        if (rankResult == null || rankResult.getRewardRanking() == null) return;
        ArrayList<RankResult.Rank> list = rankResult.getRewardRanking();
        switch (v.getId()) {
            case R.id.live_red_rank_0:
                getRedRank(true);
                break;
            case R.id.live_red_rank_back_1:
                // The size checks skip slots with no entry. With three entries, back_4 and back_5
                // do nothing, and getRedRank also hides them.
                if (list.size() > 0) {
                    getPersonalDetail(list.get(0).getId());
                }
                break;
            case R.id.live_red_rank_back_2:
                if (list.size() > 1) {
                    getPersonalDetail(list.get(1).getId());
                }
                break;
            case R.id.live_red_rank_back_3:
                if (list.size() > 2) {
                    getPersonalDetail(list.get(2).getId());
                }
                break;
            case R.id.live_red_rank_back_4:
                if (list.size() > 3) {
                    getPersonalDetail(list.get(3).getId());
                }
                break;
            case R.id.live_red_rank_back_5:
                if (list.size() > 4) {
                    getPersonalDetail(list.get(4).getId());
                }
                break;
        }
    }

    /**
     * Must run before any click or refresh, because getRedRank and getPersonalDetail read
     * live.getId(). Null is passed because the refresh never reads the message.
     */
    public void setLiveId(Live live, String userNumber) {
        this.live = live;
        this.userNumber = userNumber;
        主播收到观众打赏的红包(null);
    }

    /**
     * show is true only for the rank_0 click, which also opens RankListFragment after a successful
     * reply. Refreshes pass false and only redraw the strip. The live id is sent as meetId with
     * stored cookies attached.
     */
    private void getRedRank(final boolean show) {
        holderGetter.getHolder().request(RequestBuilder
                        .post()
                        .url("https://pay.service.example/api/user/findRewardRanking")
                        .useCookie("https://pay.service.example")
                        .addParameter("meetId", live.getId()),
                new QDZRequestListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        // The strip view is re-enabled whether the request fails or succeeds.
                        view.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Response response) {
                        view.setEnabled(true);
                        if (response.isSuccess()) {
                            rankResult = response.convert(RankResult.class);
                            // The whole strip is hidden when total.amount is 0 or less. The slots
                            // are still updated below so they are ready when it shows again.
                            view.setVisibility(rankResult.getTotal().amount > 0 ? View.VISIBLE : View.GONE);
                            ArrayList<RankResult.Rank> list = rankResult.getRewardRanking();
                            // All slots are hidden first, then those with an entry are shown again.
                            // Avatar URLs go through getSmallImageUrl.
                            view.findViewById(R.id.live_red_rank_back_1).setVisibility(View.GONE);
                            view.findViewById(R.id.live_red_rank_back_2).setVisibility(View.GONE);
                            view.findViewById(R.id.live_red_rank_back_3).setVisibility(View.GONE);
                            view.findViewById(R.id.live_red_rank_back_4).setVisibility(View.GONE);
                            view.findViewById(R.id.live_red_rank_back_5).setVisibility(View.GONE);
                            // A null list leaves every slot hidden. Entries past the fifth are
                            // ignored, so a list of 8 fills all five slots.
                            if (list != null) {
                                if (list.size() > 0) {
                                    view.findViewById(R.id.live_red_rank_back_1).setVisibility(View.VISIBLE);
                                    ImageLoadUtils.loadCircleImage(view.getContext(), Utils.getSmallImageUrl(list.get(0).getHeadImg()), (ImageView) view.findViewById(R.id.live_red_rank_1));
                                }
                                if (list.size() > 1) {
                                    view.findViewById(R.id.live_red_rank_back_2).setVisibility(View.VISIBLE);
                                    ImageLoadUtils.loadCircleImage(view.getContext(), Utils.getSmallImageUrl(list.get(1).getHeadImg()), (ImageView) view.findViewById(R.id.live_red_rank_2));
                                }
                                if (list.size() > 2) {
                                    view.findViewById(R.id.live_red_rank_back_3).setVisibility(View.VISIBLE);
                                    ImageLoadUtils.loadCircleImage(view.getContext(), Utils.getSmallImageUrl(list.get(2).getHeadImg()), (ImageView) view.findViewById(R.id.live_red_rank_3));
                                }
                                if (list.size() > 3) {
                                    view.findViewById(R.id.live_red_rank_back_4).setVisibility(View.VISIBLE);
                                    ImageLoadUtils.loadCircleImage(view.getContext(), Utils.getSmallImageUrl(list.get(3).getHeadImg()), (ImageView) view.findViewById(R.id.live_red_rank_4));
                                }
                                if (list.size() > 4) {
                                    view.findViewById(R.id.live_red_rank_back_5).setVisibility(View.VISIBLE);
                                    ImageLoadUtils.loadCircleImage(view.getContext(), Utils.getSmallImageUrl(list.get(4).getHeadImg()), (ImageView) view.findViewById(R.id.live_red_rank_5));
                                }
                            }
                            // The list opens only when it was asked for and while holderGetter
                            // still returns a fragment. It gets the live and user number stored by
                            // setLiveId.
                            if (show && holderGetter != null && holderGetter.getHolder() != null) {
                                RankListFragment.showRank(holderGetter.getHolder().getContext(), live, userNumber);
                            }
                        }
                    }
                });
    }

    /**
     * Ranking reply holding the ordered rewardRanking entries and a Total, kept as rankResult.
     * Like its nested types it is Parcelable.
     */
    public static class RankResult implements Parcelable {

        private ArrayList<Rank> rewardRanking;
        private Total total;

        /**
         * Reads the list and then the Total, the same order writeToParcel writes them; changing
         * one order without the other breaks the read.
         */
        protected RankResult(Parcel in) {
            rewardRanking = in.createTypedArrayList(Rank.CREATOR);
            total = in.readParcelable(Total.class.getClassLoader());
        }

        public static final Creator<RankResult> CREATOR = new Creator<RankResult>() {
            @Override
            public RankResult createFromParcel(Parcel in) {
                return new RankResult(in);
            }

            @Override
            public RankResult[] newArray(int size) {
                return new RankResult[size];
            }
        };

        public ArrayList<Rank> getRewardRanking() {
            return rewardRanking;
        }

        public Total getTotal() {
            return total;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(rewardRanking);
            dest.writeParcelable(total, flags);
        }

        public static class Total implements Parcelable {

            /**
             * amount decides the strip's visibility in getRedRank; ct is only exposed through
             * getCt.
             */
            private double amount;
            private int ct;

            public static final Creator<Total> CREATOR = new Creator<Total>() {
                @Override
                public Total createFromParcel(Parcel in) {
                    return new Total(in);
                }

                @Override
                public Total[] newArray(int size) {
                    return new Total[size];
                }
            };

            /**
             * Reads amount and then ct, matching writeToParcel.
             */
            protected Total(Parcel in) {
                amount = in.readDouble();
                ct = in.readInt();
            }

            public double getAmount() {
                return amount;
            }

            public int getCt() {
                return ct;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeDouble(amount);
                dest.writeInt(ct);
            }
        }

        public static class Rank implements Parcelable {

            private double amount;
            private String headImg;
            private String orgId;
            private String orgName;
            /**
             * id is what a slot click passes as customerId to getPersonalDetail.
             */
            private String id;

            public static final Creator<Rank> CREATOR = new Creator<Rank>() {
                @Override
                public Rank createFromParcel(Parcel in) {
                    return new Rank(in);
                }

                @Override
                public Rank[] newArray(int size) {
                    return new Rank[size];
                }
            };

            /**
             * Reads the five fields in the order writeToParcel writes them: amount, headImg,
             * orgId, orgName, id.
             */
            protected Rank(Parcel in) {
                amount = in.readDouble();
                headImg = in.readString();
                orgId = in.readString();
                orgName = in.readString();
                id = in.readString();
            }
            public double getAmount() {
                return amount;
            }

            public String getOrgId() {
                return orgId;
            }

            public String getOrgName() {
                return orgName;
            }

            public String getHeadImg() {
                return headImg;
            }

            public String getId() {
                return id;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeDouble(amount);
                dest.writeString(headImg);
                dest.writeString(orgId);
                dest.writeString(orgName);
                dest.writeString(id);
            }
        }
    }

    /**
     * Sends a GET with customerId as userId, together with the live id and circle id. On success
     * it opens PlayerDetailDialog. On an unsuccessful reply it shows the server message. On a
     * network failure it does nothing.
     */
    public void getPersonalDetail(String customerId) {
        holderGetter.getHolder().request(RequestBuilder
                        .get()
                        .url("https://api.live.example/meeting/findbyroomdetails")
                        .addParameter("userId", customerId)
                        .addParameter("meetingId", live.getId())
                        .addParameter("circleId", live.getCircleId()),
                new RequestListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFail(Throwable e) {
                    }

                    @Override
                    public void onSuccess(net.bravivan.library.request.Response response) {
                        if (response.isSuccess()) {
                            LivePersonal livePersonal = response.convertDataToObject(LivePersonal.class);
                            // The second flag is true when the current user owns the live. The
                            // live's user id is compared as a string with the current user's id
                            // turned into a string, so owner "42" matches user id 42.
                            PlayerDetailDialog.checkByPerson(true, live.getUserId().equals(String.valueOf(AppUser.getUser().getId())),
                                    holderGetter.getHolder(), livePersonal, live,
                                    holderGetter.getHolder().getFragmentManager(), new PlayerDetailDialog.Operator() {

                                        @Override
                                        public void report(String reportedUserId) {
                                            reportUser(reportedUserId);
                                        }

                                        @Override
                                        public void detail(String userId) {
                                            // A null or empty id opens nothing.
                                            if (!TextUtils.isEmpty(userId)) {
                                                PersonalDynamicsFragment.goIn(holderGetter.getHolder().getActivity(), "" + userId);
                                            }
                                        }
                                    });
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }
                });
    }
    /**
     * Nothing is sent until the user picks a report type in ReportDialog; that type then goes to
     * reportUserRequest.
     */
    public void reportUser(final String reportedUserId) {
        ReportDialog.report(holderGetter.getHolder().getFragmentManager(), new ReportDialog.Callback() {
            @Override
            public void report(int reportType) {
                reportUserRequest(reportedUserId, reportType);
            }
        });
    }

    private void reportUserRequest(String reportedUserId, int reportType) {
        // Users who are not logged in are sent to the visitor login instead, and the report type
        // they picked is dropped.
        if (!AppUser.isLogin()) {
            LoginFragment.loginVisitor(holderGetter.getHolder().getActivity());
            return;
        }
        // Posts the picked type as status, a fixed type of 3, the live id, the reported user and
        // the reporter's id. The loading indicator shown in onStart is hidden on both failure and
        // success.
        holderGetter.getHolder().request(RequestBuilder
                .post()
                .url("https://api.live.example/meeting/reportmeetinguser")
                .addParameter("status", "" + reportType)
                .addParameter("meetingId", live.getId())
                .addParameter("type", "3")
                .addParameter("reportuserId", reportedUserId)
                .addParameter("userId", AppUser.getUser().getId() + "")
                , new RequestListener() {

                    @Override
                    public void onStart() {
                        holderGetter.getHolder().showLoading();

                    }

                    @Override
                    public void onFail(Throwable e) {
                        holderGetter.getHolder().hideLoading();
                        ToastUtil.show("发生未知错误，请重试！");
                    }

                    @Override
                    public void onSuccess(net.bravivan.library.request.Response response) {
                        holderGetter.getHolder().hideLoading();
                        if (response.isSuccess()) {
                            ToastUtil.show("举报成功！感谢您的参与，我们将尽快核实！");
                        } else {
                            ToastUtil.show(response.getMessage());
                        }
                    }
                });
    }

    /**
     * Any call refetches the ranking without opening the list. The message is never read, which is
     * why setLiveId can pass null.
     */
    @Override
    public void 主播收到观众打赏的红包(EMMessage message) {
        getRedRank(false);
    }
}
