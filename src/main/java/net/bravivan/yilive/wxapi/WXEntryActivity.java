package net.bravivan.yilive.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信授权回调
 */
public class WXEntryActivity extends WXCallbackActivity {
}
