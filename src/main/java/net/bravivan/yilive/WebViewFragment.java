/*
 * Opens a web page or a block of HTML, optionally under a news header. The static openers pack the
 * arguments into a Bundle and hand it to JumpUtil with this fragment's class name. onCreate then
 * runs findViews, initViews and registerViews, and initViews reads that Bundle back. The url
 * argument is loaded as a page when it is a network URL or empty; any other text is rendered as
 * inline HTML. Both the hardware back key and the title-bar back button step back through the
 * WebView history before the screen closes.
 */
package net.bravivan.yilive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.base.OnKeyDownListener;
import net.bravivan.library.utils.JumpUtil;

/**
 * Shows a web page (agreements, rules, banners, H5 activities) or a news article in a WebView.
 * Links open inside the page, and back goes back in the page's history before leaving the screen.
 */
public class WebViewFragment extends BaseNotifyFragment {

    /**
     * Null until findViews runs, which is why goBack and onDestroy check it.
     */
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Keeps the title bar, since fullScreen is false.
     */
    public static void openUrl(Context context, String title, String url) {
        openUrl(context, title, url, false);
    }

    /**
     * fullScreen hides the title bar, for pages that draw their own.
     */
    public static void openUrl(Context context, String title, String url, boolean fullScreen) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("fullScreen", fullScreen);
        // The keys "url" and "fullScreen" must match the ones initViews reads.
        JumpUtil.jump(context, WebViewFragment.class.getName(), title, bundle);
    }

    /**
     * A news article: its headline, browse count and date above the content (HTML, or the URL of
     * the article).
     */
    public static void openNewsUrl(Context context, String title, String content, String headline,
                                   String browseCount, String date) {
        // No "fullScreen" key is put here, so getBoolean in initViews returns false and the title
        // bar stays.
        Bundle bundle = new Bundle();
        // The content goes under "url", and initViews decides from its text whether to load it as
        // a page or render it as HTML.
        bundle.putString("url", content);
        bundle.putString("headline", headline);
        bundle.putString("browseCount", browseCount);
        bundle.putString("date", date);
        JumpUtil.jump(context, WebViewFragment.class.getName(), title, bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, and the views must be found before initViews
        // configures them and registerViews hooks the back handling.
        setContentView(R.layout.fragment_web_view);
        findViews();
        initViews();
        registerViews();
    }

    @Override
    protected void findViews() {
        webView = findView(R.id.web_view);
        progressBar = findView(R.id.web_view_progress);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews() {
        Bundle arguments = getArguments();
        // With no arguments nothing is loaded, but onCreate still calls registerViews afterwards.
        if (arguments == null) {
            return;
        }
        if (arguments.getBoolean("fullScreen")) {
            hideNavigationBar();
        }
        String headline = arguments.getString("headline");
        if (!TextUtils.isEmpty(headline)) {
            findView(R.id.web_view_news).setVisibility(View.VISIBLE);
            ((TextView) findView(R.id.web_view_news_title)).setText(headline);
            ((TextView) findView(R.id.web_view_news_count)).setText("浏览 " + arguments.getString("browseCount"));
            ((TextView) findView(R.id.web_view_news_date)).setText(arguments.getString("date"));
        }
        // JavaScript and DOM storage serve H5 pages; wide viewport plus overview mode shrinks a
        // page wider than the screen to fit.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false makes the WebView load the link itself, inside this screen.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once loading reaches 100; at 40, for example, it is visible and
                // shows 40.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        String url = arguments.getString("url");
        if (TextUtils.isEmpty(url) || URLUtil.isNetworkUrl(url)) {
            webView.loadUrl(url == null ? "about:blank" : url);
        } else {
            // The base URL is null, so relative links and images in the HTML have no base to
            // resolve against.
            webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        }
    }

    @Override
    protected void registerViews() {
        ContainerActivity activity = getContainerActivity();
        // Without a container activity no back handling is installed.
        if (activity == null) {
            return;
        }
        activity.setOnKeyDownListener(new OnKeyDownListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Consumes the back key only when goBack actually stepped back in the page.
                return keyCode == KeyEvent.KEYCODE_BACK && goBack();
            }
        });
        activity.onBackButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title-bar back: page history first, then the screen is closed.
                if (!goBack()) {
                    finish();
                }
            }
        });
    }

    /**
     * Goes back in the page's history; false when there is nothing to go back to.
     */
    private boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed before super.onDestroy runs.
            webView.destroy();
        }
        super.onDestroy();
    }
}
