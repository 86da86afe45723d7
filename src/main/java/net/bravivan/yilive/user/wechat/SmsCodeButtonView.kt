/*
 * Sends an SMS verification code in two steps: a caller hands in a phone number and endpoint, an
 * image-captcha dialog collects a code, and that code is posted with the phone to the endpoint
 * through the fragment's request method. The button is disabled from the moment of sending until a
 * failure re-enables it; on success it gets a retry label and disableIn(60). A CallBack must be
 * set before any request starts, because each listener step throws NullPointerException when
 * mCallBack is null.
 */
package net.bravivan.yilive.user.wechat

import android.text.TextUtils
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.yilive.dialog.CodeCertifyDialog
import net.bravivan.yilive.utils.InputCheckUtil
import net.bravivan.yilive.utils.ToastUtil
import net.bravivan.yilive.view.GetSMSCodeButton

/**
 * @Describe: 发送短信按钮
 */
class SmsCodeButtonView(val smsButton: GetSMSCodeButton,
                        val fragment: WetChatRegisterFragment) {

    /**
     * Kept in fields so getCodeFailed can reopen the captcha dialog later with the same phone and
     * endpoint.
     */
    var phone = ""
    var apiUrl = ""
    var mCallBack: CallBack? = null

    //绑定手机号 ==> 先弹出输入图文验证码
    fun showAuthorDialog(phone: String, apiUrl: String) {
        this.phone = phone
        this.apiUrl = apiUrl
        showAuthImageDialog()
    }

    //显示图文验证码
    private fun showAuthImageDialog() {

        val instance = CodeCertifyDialog.CodeCertifyInstance(phone)
        instance.show(fragment.fragmentManager, null)
        instance.setResultCode(object : CodeCertifyDialog.GetResultCode {
            override fun resultCode(code: String?) {
                // When the check reports the code as empty, nothing is sent; otherwise the code is
                // treated as non-null below.
                if (InputCheckUtil.isEmpty(code, "输入图片验证码为空")) return
                getSmsCode(code!!)
            }
        })

    }

    private fun getSmsCode(imageCode: String) {
        // Disabled before sending so repeated taps cannot fire more requests. In this class
        // getCodeFailed and onFail enable it again.
        disableCodeButton()
        fragment.request(RequestBuilder.post()
                .url(apiUrl)
                .addParameter("phone", phone)
                .addParameter("code", imageCode),
                object : RequestListener() {
                    override fun onStart() {
                        // The elvis throw fires only when mCallBack is null, which means
                        // setCallBack was never called.
                        mCallBack?.showDialog()?: throw NullPointerException()
                    }

                    override fun onFail(e: Throwable) {
                        enableCodeButton()
                        mCallBack?.hideDialog() ?: throw NullPointerException()
                    }

                    override fun onSuccess(result: Response) {
                        mCallBack?.hideDialog() ?: throw NullPointerException()
                        if (result.isSuccess) {
                            smsButton.setText("重新获取")
                            // The button stays disabled here; disableIn(60) takes over its state
                            // instead of enableCodeButton.
                            smsButton.disableIn(60)
                        } else {
                            getCodeFailed(result.message)
                        }
                    }

                })
    }

    private fun disableCodeButton() {
        smsButton.setEnabled(false)
    }

    private fun enableCodeButton() {
        smsButton.setEnabled(true)
    }

    private fun getCodeFailed(msg: String) {
        enableCodeButton()
        if (TextUtils.isEmpty(msg)) {
            ToastUtil.show("获取验证码失败")
        } else {
            ToastUtil.show(msg)
            // A server message about the image captcha sends the user straight back to the captcha
            // dialog to enter a new one.
            if (msg.contains("图形验证码")) {
                showAuthImageDialog()
            }
        }
    }

    fun setCallBack(callBack: CallBack) {
        this.mCallBack = callBack
    }

    interface CallBack {
        fun showDialog()
        fun hideDialog()
    }
}
