/*
 * Drives the red-packet counter badge. It holds at most one Red: 主播发红包 replaces it and resets its
 * remaining count, while 观众抢红包 adopts the first Red or copies the remaining count into the stored
 * one. refresh shows the badge as "claimed/total" or as the sold-out text, and hides it when no
 * Red is held. A click either fetches the ranking detail and shows it in a dialog, or hands the
 * Red to the Callback. ReceiveDetail and Rank are the Parcelable results of that request.
 */
package net.bravivan.yilive.live.red.controller;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import net.bravivan.library.request.RequestBuilder;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.live.VideoFragment;
import net.bravivan.yilive.live.red.Red;
import net.bravivan.yilive.live.red.dialog.RedReceivedDetailDialog;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;

/**
 * 主播端红包控制器
 */
public class ZhuboRedController implements ZhuboRedOperator {

    private View view;
    private TextView countTextView;

    private HolderGetter<VideoFragment> holderGetter;

    private Red red;
    /**
     * The two-argument constructor sets this to false, so every click then fetches the detail.
     */
    private boolean isWatcher;

    public ZhuboRedController(View view, HolderGetter<VideoFragment> holderGetter) {
        this(view, false, holderGetter);
    }

    public ZhuboRedController(View view, boolean isWatcher, HolderGetter<VideoFragment> holderGetter) {
        this.holderGetter = holderGetter;
        this.isWatcher = isWatcher;
        this.view = view;
        countTextView = (TextView) view.findViewById(R.id.live_red_count_text);
        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no Red held, a click does nothing. Otherwise the detail is fetched unless
                // this is a watcher who has not yet received the packet. In that case the Red goes
                // to the callback, and nothing happens when no callback is set.
                if (red != null) {
                    if (!isWatcher || red.isReceive()) {
                        getDetail();
                    } else {
                        if (callback != null) {
                            callback.抢红包(red);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void 主播发红包(Red red) {
        // Replaces any earlier packet, and sets the remaining count to the full count so the badge
        // starts at zero. For example, a count of 10 shows "0/10".
        this.red = red;
        this.red.setSurplusCount(this.red.getCount());
        refresh();
    }

    @Override
    public void 观众抢红包(Red red) {
        if (red != null) {
            if (this.red == null) {
                this.red = red;
            } else {
                this.red.setSurplusCount(red.getSurplusCount());
            }
            refresh();
        }
    }

    public void setReceived() {
        // Needs a Red to be held, or it throws a NullPointerException. Afterwards, a click opens
        // the detail instead of calling the callback.
        red.setReceive(true);
    }

    private void refresh() {
        if (red != null) {
            view.setVisibility(View.VISIBLE);
            // A remaining count of 0 shows the sold-out text. Otherwise the badge shows
            // claimed/total, where claimed is the total minus the remaining count.
            if (red.getSurplusCount() == 0) {
                countTextView.setText("已抢完");
            } else {
                countTextView.setText((red.getCount() - red.getSurplusCount()) + "/" + red.getCount());
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void getDetail() {
        // Disables the view so repeated clicks cannot start more requests. Both the failure and
        // the success handlers enable it again.
        view.setEnabled(false);
        // Sends the held Red's id as the "id" parameter, with cookies for the same host.
        holderGetter.getHolder().request(RequestBuilder.get().url("https://pay.redlive.example/api/live/findRedPacketRanking").useCookie("https://pay.redlive.example").addParameter("id", red.getId()), new QDZRequestListener() {
            @Override
            public void onFail(Throwable e) {
                view.setEnabled(true);
            }

            @Override
            public void onSuccess(Response response) {
                view.setEnabled(true);
                if (response.isSuccess()) {
                    RedReceivedDetailDialog.newInstance(response.convert(ReceiveDetail.class))
                            .show(holderGetter.getHolder().getFragmentManager(), null);
                    // Converted again to update the badge from the server's counts. The stored Red
                    // is left unchanged, and a null result leaves the badge as it was.
                    ReceiveDetail detail = response.convert(ReceiveDetail.class);
                    if (detail != null) {
                        if (detail.getSurplusCount() == 0) {
                            countTextView.setText("已抢完");
                        } else {
                            countTextView.setText((detail.getCount() - detail.getSurplusCount()) + "/" + detail.getCount());
                        }
                    }
                }
            }

            @Override
            public void onStart() {
            }
        });
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void 抢红包(Red red);
    }

    /**
     * Parcelable ranking result. The constructor must read the fields in the same order that
     * writeToParcel writes them: ranking list, remaining amount, remaining count, total count.
     */
    public static class ReceiveDetail implements Parcelable {
        private ArrayList<Rank> receiveRanking;
        private String surplusAmount;
        private int surplusCount;
        private int count;

        public ArrayList<Rank> getReceiveRanking() {
            return receiveRanking;
        }

        public String getSurplusAmount() {
            return surplusAmount;
        }

        public int getSurplusCount() {
            return surplusCount;
        }

        public int getCount() {
            return count;
        }

        protected ReceiveDetail(Parcel in) {
            // Rank.CREATOR rebuilds each list element.
            receiveRanking = in.createTypedArrayList(Rank.CREATOR);
            surplusAmount = in.readString();
            surplusCount = in.readInt();
            count = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(receiveRanking);
            dest.writeString(surplusAmount);
            dest.writeInt(surplusCount);
            dest.writeInt(count);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ReceiveDetail> CREATOR = new Creator<ReceiveDetail>() {
            @Override
            public ReceiveDetail createFromParcel(Parcel in) {
                return new ReceiveDetail(in);
            }

            @Override
            public ReceiveDetail[] newArray(int size) {
                return new ReceiveDetail[size];
            }
        };

        /**
         * One ranking entry. Its parcel order is amount, orgId, orgName, time, headImg, and the
         * constructor and writeToParcel must keep that order matched.
         */
        public static class Rank implements Parcelable {
            private double amount;
            private String orgId;
            private String orgName;
            private String time;
            private String headImg;

            protected Rank(Parcel in) {
                amount = in.readDouble();
                orgId = in.readString();
                orgName = in.readString();
                time = in.readString();
                headImg = in.readString();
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

            public String getTime() {
                return time;
            }

            public String getHeadImg() {
                return headImg;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeDouble(amount);
                dest.writeString(orgId);
                dest.writeString(orgName);
                dest.writeString(time);
                dest.writeString(headImg);
            }

            @Override
            public int describeContents() {
                return 0;
            }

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
        }
    }
}
