/*
 * Shows the operator description page in a WebView and gates the application behind an agreement
 * checkbox. The submit button and the agreement row stay hidden until the page finishes loading.
 * Ticking the box enables submit, and tapping the agreement text opens the agreement page. The fee
 * request, apply dialog and invite-code check form a chain: agentScan stores the fee,
 * showApplyDialog lets the user skip or enter a code, and checkInviteCode verifies it. The chain
 * ends by opening the pay screen with the fee and either an empty or a verified code, then
 * finishing the activity.
 */
package net.bravivan.yilive.agents;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonElement;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.money.entity.QDZRequestListener;
import net.bravivan.yilive.money.entity.Response;
import net.bravivan.yilive.pay.PayFragment;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 运营商说明
 */
public class AgentsDesFragment extends BaseNotifyFragment implements View.OnClickListener {

    private ProgressBar progressBar;
    private TextView agentSubmit, agentSigned;
    private WebView webView;
    private CheckBox agentCheck;
    private View agentsCheckLayout;
    /**
     * Fee taken from the "number" field of the fee response in agentScan and read later by both
     * dialog paths, so it is still 0 if those paths run before a successful fee request.
     */
    private double payAmount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_agents_describe);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        agentSubmit = (TextView) findView(R.id.agents_submit);
        agentSigned = (TextView) findView(R.id.agents_signed_text);
        agentCheck = (CheckBox) findView(R.id.agent_check_box);
        agentsCheckLayout = findViewById(R.id.agents_check_layout);
        // Builds the agreement label around the app name and renders the title underlined and
        // coloured through Html.fromHtml.
        agentSigned.setText(Html.fromHtml("我已阅读<u><font color = \"#ff7200\">《"
                + getResources().getString(R.string.app_name) + "平台运营商服务协议》</font></u>"));
        // Submit and the agreement row start hidden; the chrome client below reveals them only
        // once the page reports full progress.
        agentSubmit.setVisibility(View.GONE);
        agentsCheckLayout.setVisibility(View.GONE);
        agentSubmit.setOnClickListener(this);
        webView = (WebView) findView(R.id.web_webview);
        // Ignores any cached copy, so each load fetches the description page from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        progressBar = (ProgressBar) findView(R.id.web_progress);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the load is done, so the bar is hidden and the apply controls appear.
                // Below 100 the bar is shown again if it was hidden, so a later reload shows
                // progress again.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                    agentSubmit.setVisibility(View.VISIBLE);
                    agentsCheckLayout.setVisibility(View.VISIBLE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.getSettings().setDefaultTextEncodingName("utf-8"); // 设置编码
        webView.getSettings().setJavaScriptEnabled(true); // 允许js代码
        webView.getSettings().setSupportZoom(false); // 不允许缩放
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Mixed content mode exists only from Lollipop, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        // Loaded after all settings are applied so they take effect for this page.
        webView.loadUrl("https://api.streamhub.example/web/html/agents/agents.html");
        agentCheck.setOnClickListener(this);
        agentSigned.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.agents_signed_text://协议
                WebViewFragment.openUrl(getActivity(), "运营商服务协议", "https://api.streamhub.example/web/html/serviceAgreement.html", false);
                break;
            case R.id.agents_submit://我要成为运营商
                ToastUtil.show("暂不支持申请运营商，详情联系平台客服！");
                break;
            case R.id.agent_check_box:
                // Submit's enabled state follows the checkbox on each tap; before the first tap it
                // is whatever the layout sets.
                if (agentCheck.isChecked()) {
                    agentSubmit.setEnabled(true);
                } else {
                    agentSubmit.setEnabled(false);
                }
                break;
        }
    }

    /**
     * Fetches the direct service fee between showLoading and hideLoading. A successful response
     * stores the fee and opens the apply dialog; a failure or an unsuccessful response only shows
     * a toast.
     */
    private void agentScan() {
        String url = "https://pay.paycenter.example/api/configurationSet/getDirectServiceFee";
        request(RequestBuilder.get().url(url), new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
                ToastUtil.show("发生未知错误，请重试！");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    JsonElement element = response.getDatabody();
                    // For example, a databody of {"number": 99.5} sets payAmount to 99.5 before
                    // the dialog opens, so both dialog paths pass that amount on.
                    payAmount = element.getAsJsonObject().get("number").getAsDouble();
                    showApplyDialog();
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

    /**
     * Skip goes straight to payment with an empty invite code, while apply routes the code through
     * a server check first.
     */
    private void showApplyDialog() {
        ApplyForAgentDialog dialog = ApplyForAgentDialog.newInstance(new ApplyForAgentDialog.Callback() {
            @Override
            public void skip() {
                PayFragment.applyForAgent(AgentsDesFragment.this, payAmount, "");
                // The activity is finished right after the pay screen is requested, so this page
                // is not left behind it.
                getActivity().finish();
            }

            @Override
            public void apply(String code) {
                checkInviteCode(code);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Asks the server to verify the invite code, and only a successful response whose message is
     * empty opens payment with that code.
     */
    private void checkInviteCode(String code) {
        String url = "https://api.streamhub.example/agent/checkcode";
        request(RequestBuilder.get().url(url).addParameter("code", code), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                hideLoading();
                ToastUtil.show("发生未知错误，请重试！");
            }

            @Override
            public void onSuccess(net.bravivan.library.request.Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    String message = response.getMessage();
                    // An empty message or the literal text "null" counts as a valid code; any
                    // other message is taken as the rejection reason and shown, and the user stays
                    // on this page.
                    if (TextUtils.isEmpty(message) || "null".equals(message)) {
                        PayFragment.applyForAgent(AgentsDesFragment.this, payAmount, code);
                        getActivity().finish();
                    } else {
                        ToastUtil.show(message);
                    }
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
