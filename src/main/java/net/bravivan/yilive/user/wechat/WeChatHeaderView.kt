/*
 * Shows a remote avatar in a circle and, when its URL is not null, downloads it as a bitmap and
 * uploads that bitmap again. The upload's save URL is stored in uploadUrl and passed to the
 * callback. Download and upload errors are swallowed, so on failure uploadUrl stays empty and the
 * callback is never called.
 */
package net.bravivan.yilive.user.wechat

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.yilive.R
import net.bravivan.yilive.utils.DownloadFileUtil
import net.bravivan.yilive.utils.UploadImageUtil
import rx.Subscriber

class WeChatHeaderView(val view: View,
                       imageUrl: String?,
                       var mCallBack: CallBack) {
    /**
     * Lazy, so the lookup first runs inside init when the image is loaded.
     */
    private val headerView by lazy { view.findViewById(R.id.user_head_image) as ImageView }
    var uploadUrl = ""

    init {
        ImageLoadUtils.loadCircleImage(headerView.context,
                imageUrl,
                headerView)
        // 将微信头像下载后重新上传，得到自己的头像地址
        if (imageUrl != null) {
            getCaptcha(imageUrl)
        }
    }

    private fun getCaptcha(headerUrl: String) {
        DownloadFileUtil.downloadImage(headerUrl, object : Subscriber<Bitmap>() {
            override fun onNext(t: Bitmap?) {
                // A null bitmap ends the chain without an upload.
                if (t != null)
                uploadImage(t)
            }

            override fun onCompleted() {}

            override fun onError(e: Throwable) {}
        })
    }

    private fun uploadImage(bitmap: Bitmap) {
        UploadImageUtil.uploadImage(bitmap, object : Subscriber<UploadImageUtil.Response>() {
            override fun onNext(t: UploadImageUtil.Response) {
                // Set before the callback so uploadUrl already holds the new address when
                // getHeaderUrl runs.
                uploadUrl = t.saveurl
                mCallBack.getHeaderUrl(uploadUrl)
            }

            override fun onCompleted() {

            }

            override fun onError(e: Throwable) {

            }
        })
    }


    interface CallBack {
        fun getHeaderUrl(url: String)
    }

}
