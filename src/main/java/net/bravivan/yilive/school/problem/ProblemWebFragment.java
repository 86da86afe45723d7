/*
 * Shows a problem's web page and lets the user share it or mark it useful. openUrl packs the page
 * URL and problem id into the arguments, which onCreate reads before it builds the WebView and
 * loads that URL. It then fetches the problem's details by id, which fill the "useful" count and
 * thumb icon and set searchProblem. Until that request succeeds, searchProblem stays null and
 * clicks on the share and thumb views are ignored. Thumb clicks switch between the increase and
 * reduce requests according to the stored flag, and each success updates the local count and flag
 * to match.
 */
package net.bravivan.yilive.school.problem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.school.entity.SearchResult;
import net.bravivan.yilive.share.ShareDialog;
import net.bravivan.yilive.user.LoginFragment;
import net.bravivan.yilive.utils.ToastUtil;

public class ProblemWebFragment extends BaseNotifyFragment implements View.OnClickListener {
    private String url;
    private ProgressBar progressBar;
    private ImageView pThumbState;
    private ImageView pShareImage;
    private TextView pThumbCount;
    private int problemId;
    private TextView pShareTitle;
    private SearchResult.SearchProblem searchProblem;

    /**
     * The bundle keys "url" and "problemId" must match the keys init reads back.
     */
    public static void openUrl(Context context, String title, String url, int problemId) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("problemId", problemId);
        JumpUtil.jump(context, ProblemWebFragment.class.getName(), title, bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_problem_web);
        // init must run before findViews, because findViews calls loadUrl(url) and url would
        // otherwise still be null.
        init();
        findViews();
        // Runs after findViews because the success handler writes into pThumbCount and
        // pThumbState.
        getProblemDetailInfo();
    }

    private void init() {
        Bundle bundle = getArguments();
        // If a key is missing, url stays null and problemId stays 0, so the detail request is sent
        // with id "0".
        if (bundle != null) {
            if (bundle.containsKey("url")) {
                url = bundle.getString("url");
            }
            if (bundle.containsKey("problemId")) {
                problemId = bundle.getInt("problemId");
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void findViews() {
        WebView webView = (WebView) findView(R.id.school_problem_web);
        progressBar = (ProgressBar) findView(R.id.school_problem_web_progress);
        pThumbState = (ImageView) findViewById(R.id.problem_thumb_state);
        pShareImage = (ImageView) findViewById(R.id.problem_share_image);
        pThumbCount = (TextView) findViewById(R.id.problem_thumb_count);
        pShareTitle = (TextView) findViewById(R.id.problem_share_title);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView follow links itself rather than passing them to
                // another app.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and reappears when a later navigation reports less. For
                // example, progress 30 after a finished load makes it visible again and sets it to
                // 30.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        //支持javascript
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置可以支持缩放
        webView.getSettings().setSupportZoom(true);
        // 设置出现缩放工具
        webView.getSettings().setBuiltInZoomControls(true);
        //扩大比例的缩放
        webView.getSettings().setUseWideViewPort(true);
        //自适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(true);
        // setMixedContentMode exists only from API 21 (Lollipop), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置运行http和https 混合加载
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        // The URL is loaded only after every setting above, so they apply to the first load.
        webView.loadUrl(url);
        // Listeners are attached here because the clickable views have only just been assigned.
        registerViews();
    }

    @Override
    protected void registerViews() {
        pThumbState.setOnClickListener(this);
        pShareImage.setOnClickListener(this);
        pThumbCount.setOnClickListener(this);
        pShareTitle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.problem_share_image:
            case R.id.problem_share_title:
                    // Sharing needs the name and sketch from the detail response, so clicks do
                    // nothing until it arrives.
                    if (searchProblem == null) {
                        return;
                    }
                    // The timestamp is joined with '&', so the result is a valid query only when
                    // url already has a '?'. For example, "...?id=5" becomes
                    // "...?id=5&timeStamp=<millis>".
                    String shareUrl = url + "&timeStamp=" + DateUtils.getTimeMills();
                    ShareDialog.share(getFragmentManager(), shareUrl, searchProblem.getName(), searchProblem.getSketch(),
                            "", ShareDialog.SHARE_TYPE_URL);
                break;
            case R.id.problem_thumb_count:
            case R.id.problem_thumb_state:
                // Visitors are sent to login and the click does nothing else. Login is checked
                // before searchProblem.
                if (!AppUser.isLogin()) {
                    LoginFragment.loginVisitor(getActivity());
                    return;
                }else if (searchProblem == null) {
                    return;
                }else if (searchProblem.getFlog() == 0) {
                    thumb();
                }else {
                    noThumb();
                }
                break;
        }
    }

    /**
     * Sends the increase request for problemId. On success, the shown count is bumped locally
     * instead of being re-fetched, so 4 becomes "有用（5）", the icon switches to the filled state and
     * the flag becomes 1. On network failure only the loading view is hidden, and a server-side
     * error shows its message.
     */
    private void thumb() {
        RequestBuilder builder = RequestBuilder.get().url("https://api.school.example/problem/increase")
                .addParameter("id", ""+problemId);
        request(builder, new RequestListener() {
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
                if (response.isSuccess()){
                    int beofuse = searchProblem.getBeofuse() + 1;
                    searchProblem.setBeofuse(beofuse);
                    pThumbCount.setText("有用（"+beofuse+"）");
                    pThumbState.setImageResource(R.mipmap.local_dianzan_yes);
                    searchProblem.setFlog(1);
                }else{
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Mirrors thumb with the reduce request. On success the local count drops by one, for example
     * 5 to "有用（4）", the icon switches back and the flag returns to 0, so the next click increases
     * again.
     */
    private void noThumb() {
        RequestBuilder builder = RequestBuilder.get().url("https://api.school.example/problem/reduce")
                .addParameter("id", ""+problemId);
        request(builder, new RequestListener() {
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
                if (response.isSuccess()){
                    int beofuse = searchProblem.getBeofuse() - 1;
                    searchProblem.setBeofuse(beofuse);
                    pThumbCount.setText("有用（"+beofuse+"）");
                    pThumbState.setImageResource(R.mipmap.local_dianzan_no);
                    searchProblem.setFlog(0);
                }else{
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the problem by id and stores it in searchProblem, which enables the share and thumb
     * clicks. The count is shown from getBeofuse, and only a flag of exactly 1 shows the filled
     * icon.
     */
    private void getProblemDetailInfo() {
        RequestBuilder builder = RequestBuilder.get().url("https://api.school.example/problem/findById")
                .addParameter("id", ""+problemId);
        request(builder, new RequestListener() {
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
                if (response.isSuccess()){
                    searchProblem = response.convertDataToObject(SearchResult.SearchProblem.class);
                    pThumbCount.setText("有用（"+searchProblem.getBeofuse()+"）");
                    if (searchProblem.getFlog() == 1) {
                        pThumbState.setImageResource(R.mipmap.local_dianzan_yes);
                    }else{
                        pThumbState.setImageResource(R.mipmap.local_dianzan_no);
                    }
                }else{
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
