/*
 * Shows one group member's profile and lets the viewer call, report or remove that member.
 * Arguments give the user id, group id and a type flag. initData fetches the profile, stores it in
 * user and fills the views through refreshData. The call button, the report action and the delete
 * request run from click handlers. Dialing and reporting read user, so both do nothing until the
 * profile fetch has succeeded.
 */
package net.bravivan.yilive.chat.group

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.tbruyelle.rxpermissions.RxPermissions

import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.entity.User
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.DateUtils
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.yilive.R
import net.bravivan.yilive.chat.dialog.ChatReportDialog
import net.bravivan.yilive.utils.ToastUtil

class GroupChatDetailFragment : BaseNotifyFragment(), View.OnClickListener {
    val circleIcon: ImageView by lazy { findView<ImageView>(R.id.fragment_iv_circle_icon) }
    val circleTitle: TextView by lazy { findView<TextView>(R.id.fragment_tv_circle_title) }
    val circleDesc: TextView by lazy { findView<TextView>(R.id.fragment_tv_circle_desc) }
    val circlePhone: TextView by lazy { findView<TextView>(R.id.fragment_tv_circle_phone) }
    val circleBir: TextView by lazy { findView<TextView>(R.id.fragment_tv_circle_bir) }
    val circleSex: TextView by lazy { findView<TextView>(R.id.fragment_tv_circle_sex) }
    val circleCity: TextView by lazy { findView<TextView>(R.id.fragment_tv_circle_city) }
    val circleCall: ImageView by lazy { findView<ImageView>(R.id.fragment_iv_circle_phone) }
    val circleDel: TextView by lazy { findView<TextView>(R.id.fragment_tv_del) }
    private var userId: String = ""
    private var groupId: String = ""
    /**
     * Defaults to 2, so if no arguments are given the delete button stays hidden.
     */
    private var type: Int = 2
    /**
     * Stays null until initData's request succeeds; refreshData, dialing and reporting all read
     * it.
     */
    private var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initData and the visibility check below, because both read the ids and
        // type that it sets.
        initial()
        setContentView(R.layout.fragment_chat_group_detail)

        initData()
        circleCall.setOnClickListener(this)
        circleDel.setOnClickListener(this)
        // Only type 1 shows the delete button. For example, 2, or 0 from a missing key, hides it
        // with GONE, so it takes no layout space.
        if (type == 1) {
            circleDel.visibility = View.VISIBLE
        } else {
            circleDel.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds an image button to the hosting activity's toolbar. Tapping it opens the report
        // dialog, and confirming in the dialog calls addReport.
        containerActivity.addImageButton(R.mipmap.icon_more_control, "举报", View.OnClickListener {
            val dialog = ChatReportDialog.newInstance()
            dialog.setOperator(object : ChatReportDialog.Operator {
                override fun onReport() {
                    addReport()
                }
            })
            dialog.show(fragmentManager, null)
        })
    }

    private fun initial() {
        if (arguments != null) {
            userId = getArguments()!!.getString("userId")
            groupId = getArguments()!!.getString("groupId")
            // Bundle.getInt returns 0 when the key is absent, which hides the delete button.
            type = arguments!!.getInt("EXTRA_GROUP_TYPE")
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // Dials only when the permission is granted and a phone number has been loaded.
            // ACTION_CALL places the call directly instead of opening the dialer.
            R.id.fragment_iv_circle_phone -> RxPermissions(activity!!).request(Manifest.permission.CALL_PHONE).subscribe {
                if (it && user?.phone != null) {
                    val intent = Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:${user?.phone}"))
                    startActivity(intent)
                }
            }
            R.id.fragment_tv_del -> deleteGroupUser()
        }
    }

    private fun deleteGroupUser() {
        // Posts the group and user ids. On success it finishes the hosting activity, closing this
        // screen. Otherwise it shows the server's message.
        request(RequestBuilder.post().url("https://api.app.example/usergroup/deleteGroupUser")
                .addParameter("groupid", groupId)
                .addParameter("userId", userId), object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            // A failed request only hides the loading indicator and shows no message.
            override fun onFail(e: Throwable) {
                hideLoading()
            }

            override fun onSuccess(result: Response) {
                hideLoading()
                if (result.isSuccess) {
                    ToastUtil.show("删除成功")
                    activity!!.finish()
                } else {
                    ToastUtil.show(result.message)
                }
            }
        })
    }


    /**
     * Fetches the profile for userId. On success it stores it and repopulates the views; on a
     * server-side failure it shows the returned message.
     */
    private fun initData() {
        request(RequestBuilder.get().url("https://api.app.example/user/userinfo").addParameter("userId", userId), object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onFail(e: Throwable) {
                hideLoading()
            }

            override fun onSuccess(result: Response) {
                hideLoading()
                if (result.isSuccess) {
                    user = result.convertDataToObject(User::class.java)
                    refreshData()
                } else {
                    ToastUtil.show(result.message)
                }
            }
        })
    }

    fun addReport() {
        // Returns without sending anything while the profile has not loaded.
        val reportUser = user ?: return
        request(RequestBuilder.post().url("https://api.app.example/user/addreportuser")
                .addParameter("userId", reportUser.id.toString())
                .addParameter("reportType", "0"), object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onFail(e: Throwable) {
                hideLoading()
            }

            override fun onSuccess(result: Response) {
                hideLoading()
                if (result.isSuccess) {
                    ToastUtil.show("举报成功")
                } else {
                    ToastUtil.show(result.message)
                }
            }
        })
    }

    private fun refreshData() {
        // Runs only after a successful fetch, so user is set here.
        ImageLoadUtils.loadCircleImage(activity as Context, user!!.head, circleIcon)
        circleTitle.text = user!!.realName
        if (!TextUtils.isEmpty(user!!.locaTime)) {
            // The join time arrives as a numeric string. It is parsed to a Long and formatted as
            // year-month-day after the fixed label text.
            var l: Long = java.lang.Long.valueOf(user!!.locaTime)
            circleDesc.text = "加入时间" + DateUtils.date2String(l, "yyyy-MM-dd")
        }
        circlePhone.text = user!!.phone
        // Tests the string form of birthday, not birthday itself, before formatting it with the
        // same date pattern.
        if (!TextUtils.isEmpty(user!!.birthday.toString())) {
            circleBir.text = DateUtils.date2String(user!!.birthday, "yyyy-MM-dd")
        }
        circleSex.text = user!!.sex
        // Shows province and city joined by one space, for example "A B".
        circleCity.text = "${user!!.province} ${user!!.city}"
    }


}
