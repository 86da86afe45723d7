/*
 * A WebView that configures itself on construction, holds HTML until asked to show it, and reports
 * scrolling to its parent. Each touch calls onScroll, which passes the view and its scrollY to the
 * parent when the parent implements OnPagerScrollListener. atTop and atBottom let that receiver
 * check the edges. setHtmlContent must come before showContent, which loads at most once per call
 * of setHtmlContent.
 */
package net.bravivan.yilive.view.scrollPager

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

class ScrollableWebView : WebView, ScrollState {
    /**
     * 0 loads nothing, 1 loads content as a URL and 2 as HTML text; only setHtmlContent sets it,
     * always to 2.
     */
    private var contentType = 0
    private var content = ""
    /**
     * Stops the style header from being prepended and loaded twice; setHtmlContent clears it.
     */
    private var contentShown = false

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    @SuppressLint("SetJavaScriptEnabled")
    fun init() {
        settings.defaultTextEncodingName = "utf-8"
        settings.javaScriptEnabled = true
        settings.setSupportZoom(true)
        settings.textSize = WebSettings.TextSize.NORMAL
        settings.builtInZoomControls = true
        settings.useWideViewPort = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.loadWithOverviewMode = true
        settings.displayZoomControls = true
        // Every navigation loads inside this view; returning true keeps the system from handling
        // the URL itself.
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url)
                return true
            }
        }
        // mixedContentMode exists only from API 21, so older versions skip it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

    }

    fun setHtmlContent(html: String){
        content = html
        contentType = 2
        contentShown = false
    }

    fun showContent(){
        // Empty content still marks the view as shown, so later calls load nothing until new
        // content is set.
        if(!contentShown){
            contentShown = true
            if(!TextUtils.isEmpty(content)){
                // Fits images to the width, forces 40px paragraph text and disables user scaling
                // before the page body.
                content = ("<style>img{width:100%!important;height:auto;}"
                        + "span{white-space: normal!important}p{font-size: 40px!important}"
                        + "</style>"
                        + "<meta name=\"viewport\""
                        + "content=\"maximum-scale=1.0,"
                        + "user-scalable=0\">"
                        + content)
                when(contentType){
                    1 -> loadUrl(content)
                    // With a null base URL the prepared string is loaded as HTML text.
                    2 -> loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
                }
            }
        }
    }

    override fun atTop(): Boolean {
        return scrollY == 0
    }

    override fun atBottom(): Boolean {
        // Bottom when the lower edge reaches contentHeight, which is in CSS pixels and is scaled
        // to view pixels first. For example, scrollY 900 plus height 600 meets contentHeight 500
        // at scale 3.
        return scrollY + height >= contentHeight * scale
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Reported before the view handles this event, so scrollY is still the offset from before
        // this touch moves it.
        onScroll()
        return super.onTouchEvent(event)
    }

    override fun onScroll() {
        (parent as? OnPagerScrollListener)?.onPagerScroll(this, scrollY)
    }

    init {
        // Runs after WebView's own constructor on every constructor, so each instance is
        // configured.
        init()
    }
}
