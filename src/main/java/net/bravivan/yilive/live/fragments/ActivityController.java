/*
 * Shows the live host's current vote ranking and vote count, and keeps it updated by polling. The
 * constructor reads the host's user id, wires a click that opens a detail web page, finds the two
 * text views and sends the first request. Each request, whether it succeeds or fails, schedules
 * the next one 3000 ms later with refreshAfter3S. A non-empty result fills the texts and shows the
 * view, an empty list hides it, and an unsuccessful response leaves the view unchanged.
 */
package net.bravivan.yilive.live.fragments;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.live.VideoFragment;

public class ActivityController {

    private View view;
    private HolderGetter<VideoFragment> holderGetter;
    private TextView rankTextView, votesTextView;
    /**
     * Id of the first ranking from the latest non-empty response, used in the click URL; it stays
     * null until such a response arrives.
     */
    private String activityUserId;
    private String userId;

    public ActivityController(View view, HolderGetter<VideoFragment> holderGetter) {
        this.view = view;
        this.holderGetter = holderGetter;
        // Read once at construction, so every poll sends the same userId.
        this.userId = holderGetter.getHolder().getLive().getUserId();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is built when the view is clicked, so it carries the current
                // activityUserId and a fresh timestamp.
                WebViewFragment.openUrl(v.getContext(), "", String.format("http://m.shop-app.example/component/anchorVote/anchorDetail.html?timeStamp=%s&id=%s", DateUtils.getTimeMills(), activityUserId), true);
            }
        });
        rankTextView = (TextView) view.findViewById(R.id.live_activity_rank);
        votesTextView = (TextView) view.findViewById(R.id.live_activity_votes);
        try {
            getActivityInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the request through the holder's activity, which must be a BaseActivity for the cast
     * to pass; callers catch any exception and only print it.
     */
    private void getActivityInfo() throws Exception {
        ((BaseActivity) holderGetter.getHolder().getActivity()).request(RequestBuilder.get().url("https://api.shop-app.example/vote/currentInfo").addParameter("userId", userId), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {
                try {
                    // Retrying after a failure keeps the 3-second polling going through network
                    // errors.
                    refreshAfter3S();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Response result) {
                if (result.isSuccess()) {
                    List<Ranking> rankings = result.convertDataToList(Ranking.class);
                    if (rankings.size() > 0) {
                        // Only the first ranking in the list is shown.
                        Ranking ranking = rankings.get(0);
                        activityUserId = ranking.getId();
                        view.setVisibility(View.VISIBLE);
                        // Appending "" turns the int into a String; passing an int to setText
                        // would be read as a string resource id.
                        rankTextView.setText(ranking.getRanking() + "");
                        votesTextView.setText(ranking.getVotes() + "票");
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
                try {
                    // Runs whether or not isSuccess() was true, so polling continues after error
                    // responses too.
                    refreshAfter3S();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void refreshAfter3S() throws Exception {
        // The Runnable is posted to the view's message queue, so getActivityInfo runs on the UI
        // thread 3000 ms later.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    getActivityInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 3000);
    }

    /**
     * Filled by convertDataToList from each item of the response data; only id, votes and ranking
     * are read here.
     */
    private static class Ranking {

        private String id;
        private String name;
        private int votes;
        private int ranking;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getVotes() {
            return votes;
        }

        public int getRanking() {
            return ranking;
        }
    }
}
