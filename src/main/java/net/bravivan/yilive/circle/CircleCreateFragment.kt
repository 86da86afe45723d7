/*
 * Form screen that creates a new circle or edits an existing one, depending on the "conType"
 * argument passed through open. In edit mode, onCreate takes the circle from CircleInfo, fetches a
 * fresh copy by id with getData, and refreshView copies its fields into the inputs and into the
 * fields avotarPath, id and industry. Industry, area and icon choices come back through
 * onActivityResult. The icon path is cropped, compressed, uploaded, and its returned URL is kept
 * in avotarPath. submit builds the phone string, checks the required labels, and then posts either
 * create or update with the values held in those fields.
 */
package net.bravivan.yilive.circle

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.soundcloud.android.crop.Crop

import java.io.File

import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.JumpUtil
import net.bravivan.library.utils.Utils
import net.bravivan.yilive.R
import net.bravivan.yilive.address.SelectAreaFragment
import net.bravivan.yilive.circle.entity.Circle
import net.bravivan.yilive.circle.entity.CircleInfo
import net.bravivan.yilive.circle.entity.Industry
import net.bravivan.yilive.dialog.ChooseImageDialog
import net.bravivan.yilive.utils.CropUtil
import net.bravivan.yilive.utils.InputCheckUtil
import net.bravivan.yilive.utils.ToastUtil
import net.bravivan.yilive.utils.UploadImageUtil

import rx.Subscriber

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * The views are looked up lazily through findView, so none of them may be touched before
 * setContentView has run in onCreate.
 */
class CircleCreateFragment : BaseNotifyFragment(), View.OnClickListener {

    val circleInduSelect: LinearLayout by lazy { findView(R.id.fragment_circle_lin_industry) as LinearLayout }
    val circleIconSelect: RelativeLayout by lazy { findView(R.id.fragment_circle_rel_icon_select) as RelativeLayout }
    val circleAddrSelect: LinearLayout by lazy { findView(R.id.fragment_circle_lin_address_select) as LinearLayout }
    val circleInduText: TextView by lazy { findView(R.id.fragment_circle_tv_industry) as TextView }
    val circleIconImage: ImageView by lazy { findView(R.id.fragment_circle_iv_icon) as ImageView }
    val circleTitleEdit: EditText by lazy { findView(R.id.fragment_circle_et_title) as EditText }
    val circleAddrText: TextView by lazy { findView(R.id.fragment_circle_tv_address) as TextView }
    val circleDetailEdit: EditText by lazy { findView(R.id.fragment_circle_et_detail) as EditText }
    val circlePhoneEdit: EditText by lazy { findView(R.id.fragment_circle_et_phone_one) as EditText }
    val circleMobielEdit: EditText by lazy { findView(R.id.fragment_circle_et_phone_two) as EditText }
    val circleDescEdit: EditText by lazy { findView(R.id.fragment_circle_et_desc) as EditText }
    val circleSub: TextView by lazy { findView(R.id.fragment_circle_tv_create) as TextView }

    /**
     * Defaults to 0, which equals CIRCLE_CREATE, so a missing "conType" argument opens the screen
     * in create mode.
     */
    var controlType: Int = 0

    private var circle : Circle? = null
    /**
     * Sent as "head". It stays empty until an upload's onNext sets it, or until refreshView copies
     * the existing head URL in edit mode. If the user submits before an upload finishes, the older
     * value is sent.
     */
    var avotarPath: String = ""
    /**
     * Area id sent as "areaId". It is filled either by the area picker result or by refreshView
     * from the circle's cityId.
     */
    var id: String = ""
    var city: String = ""
    var phone: String = ""
    /**
     * Starts as an empty Industry so the picker has an object to receive. In edit mode refreshView
     * overwrites its id and name, so an unchanged industry is resubmitted with the stored id.
     */
    var industry: Industry? = Industry()
    companion object {
        val CIRCLE_CREATE: Int = 0
        var CIRCLE_UPDATE: Int = 1
            private set

        // Puts the control type under "conType", the key that initial reads back, and opens this
        // fragment with circleTitle as the page title.
        fun open(context: Context, circleControlType: Int, circleTitle: String) {
            val bundle = Bundle()
            bundle.putInt("conType", circleControlType)
            JumpUtil.jump(context, CircleCreateFragment::class.java.name, circleTitle, bundle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adjust-pan mode shifts the window instead of resizing it, so the focused input stays
        // visible above the keyboard.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // initial must run first, because the null check on circle below depends on what it loads.
        initial()
        setContentView(R.layout.fragment_circle_desc_input)
        if (this.circle != null) {
            // The request is asynchronous. Its result reaches the views through refreshView only
            // after registerViews and the rest of onCreate have finished.
            getData()
        }
        registerViews()
    }

    fun initial() {
        // Reads the control type only when the key is present; otherwise the create default is
        // kept.
        if (arguments != null && arguments!!.containsKey("conType")) {
            controlType = arguments!!.getInt("conType")
        }
        circle = CircleInfo.getCircle()
    }
    override fun registerViews() {
        circleInduSelect.setOnClickListener(this)
        circleIconSelect.setOnClickListener(this)
        circleAddrSelect.setOnClickListener(this)
        circleSub.setOnClickListener(this)
        // Puts an image into the icon view with an empty path before anything is picked. In edit
        // mode refreshView later reloads it with the stored head.
        ImageLoadUtils.loadCircleImage(activity, "", circleIconImage)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.fragment_circle_tv_create -> {
                submit()
            }
            // The current industry object and the code 20 are handed to the picker. The pick
            // itself is read back in onActivityResult under request code 18.
            R.id.fragment_circle_lin_industry -> IndusSelectionFragment.select(this, "圈子行业", industry as Industry, 20)
            R.id.fragment_circle_rel_icon_select -> {
                chooseImage()
            }
            R.id.fragment_circle_lin_address_select -> {
                val bundle = Bundle()
                bundle.putInt("Type", 2)
                // the picked area comes back in onActivityResult with request code 22
                JumpUtil.jumpForResult(this, SelectAreaFragment::class.java.name, "收货区域选择", bundle, 22)
            }
        }
    }

    /**
     * Joins the two phone fields into one comma-separated value. For example, "123" and "456" give
     * "123,456", only the second field "456" gives "456", and both empty give "". refreshView
     * splits on the same comma.
     */
    private fun submit() {
        if (TextUtils.isEmpty(circlePhoneEdit.text.toString())) {
            phone = ""
            if (!TextUtils.isEmpty(circleMobielEdit.text.toString())) {
                phone = circleMobielEdit.text.toString()
            }
        } else {
            phone = circlePhoneEdit.text.toString()
            if (!TextUtils.isEmpty(circleMobielEdit.text.toString())) {
                phone += "," + circleMobielEdit.text.toString()
            }
        }
        // The checks run in order: industry label, name, then address label. Each check runs only
        // when InputCheckUtil.isEmpty returned false for the one before, so the request is sent
        // only when all three pass.
        if (!InputCheckUtil.isEmpty(circleInduText.text.toString(), "圈子行业不能为空")) {
            if (!InputCheckUtil.isEmpty(circleTitleEdit.text.toString(), "圈子名称不能为空")) {
                if (!InputCheckUtil.isEmpty(circleAddrText.text.toString(), "圈子地址不能为空")) {
                    // Any control type other than CIRCLE_CREATE is treated as an update.
                    if (controlType == CIRCLE_CREATE) {
                        create()
                    } else {
                        update()
                    }
                }
            }
        }
    }

    private fun create() {
        // industry is dereferenced with !!, so it must not have been set to null by an industry
        // result without a "result" extra.
        request(RequestBuilder.post().url("https://api.circleapp.example/circle/create")
                .addParameter("head", avotarPath)
                .addParameter("name", circleTitleEdit.text.toString())
                .addParameter("areaId", id)
                .addParameter("streetaddress", circleDetailEdit.text.toString())
                .addParameter("phone", phone)
                .addParameter("description", circleDescEdit.text.toString())
                .addParameter("industryId", industry!!.id.toString()), object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onFail(e: Throwable) {
                hideLoading()
            }

            override fun onSuccess(result: Response) {
                hideLoading()
                if (result.isSuccess()) {
                    ToastUtil.show("创建成功")
                    // The returned circle is passed on as a Parcelable under "circle" to the
                    // success page. This screen itself is not finished here.
                    val circle = result.convertDataToObject(Circle::class.java) as Circle
                    val bundle = Bundle()
                    bundle.putParcelable("circle", circle)
                    JumpUtil.jump(activity, CircleSucFragment::class.java.name, "圈子创建成功", bundle)
                } else {
                    ToastUtil.show(result.message)
                }
            }
        })
    }

    private fun update() {
        // Same parameters as create plus "id", taken from the circle loaded in initial or replaced
        // in getData, so circle must be non-null in update mode.
        request(RequestBuilder.post().url("https://api.circleapp.example/circle/save")
                .addParameter("id", circle!!.id.toString())
                .addParameter("head", avotarPath)
                .addParameter("name", circleTitleEdit.text.toString())
                .addParameter("areaId", id)
                .addParameter("streetaddress", circleDetailEdit.text.toString())
                .addParameter("phone", phone)
                .addParameter("description", circleDescEdit.text.toString())
                .addParameter("industryId", industry!!.id.toString()), object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onFail(e: Throwable) {
                hideLoading()
            }

            override fun onSuccess(result: Response) {
                hideLoading()
                if (result.isSuccess()) {
                    ToastUtil.show("修改成功")
                    // A successful update closes the hosting activity instead of opening a success
                    // page.
                    activity!!.finish()
                } else {
                    ToastUtil.show(result.message)
                }
            }
        })
    }

    private fun getData() {
        request(RequestBuilder.get().url("https://api.circleapp.example/circle/get")
                .addParameter("id", circle!!.id.toString()), object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onFail(e: Throwable) {
                hideLoading()
            }

            override fun onSuccess(result: Response) {
                hideLoading()
                if (result.isSuccess()) {
                    // Replaces the stored circle with the server copy before filling the views. If
                    // the conversion yields null, refreshView does nothing.
                    circle = result.convertDataToObject(Circle::class.java)
                    refreshView()
                } else {
                    ToastUtil.show(result.message)
                }
            }
        })
    }

    private fun refreshView() {
        // Views are filled only in update mode. In create mode a stored circle is fetched but
        // never shown.
        if (circle != null && controlType == CIRCLE_UPDATE) {
            avotarPath = circle!!.head
            ImageLoadUtils.loadCircleImage(activity, avotarPath, circleIconImage)
            circleTitleEdit.setText(circle!!.name)
            // Places the cursor after the last character of the loaded name.
            circleTitleEdit.setSelection(circle!!.name.length)
            if(!TextUtils.isEmpty(circle!!.phone)){
                // Reverses the join done in submit. For example, "123,456" fills both fields,
                // while "123" fills only the first one. Any parts after the second comma are
                // ignored.
                val bean = circle!!.phone.split(",")
                if(bean.size > 1){
                   circlePhoneEdit.setText(bean[0])
                    circleMobielEdit.setText(bean[1])
                } else{
                    circlePhoneEdit.setText(bean[0])
                }
            }

            circleDetailEdit.setText(circle!!.streetaddress)
            circleInduText.setText(circle!!.industryName)
            // On load the address shows province and city separated by a space. A later pick from
            // the area picker replaces it with the picked name alone.
            circleAddrText.setText(circle!!.province + " " + circle!!.city)
            circleDescEdit.setText(circle!!.description)

            // Relabels the submit button for edit mode.
            circleSub.setText("修改圈子")
            industry!!.id = circle!!.industryId
            industry!!.name = circle!!.industryName
            // Restores the area id so an unchanged address is resent with the stored city id.
            id = circle!!.cityId.toString()
        }
    }

    private fun chooseImage() {
        val dialog = ChooseImageDialog.newInstance()
        dialog.setOperator(object : ChooseImageDialog.Operator {
            override fun onGetImage(path: String) {
               // Cropping reports back to this fragment, so its result arrives in onActivityResult
               // under Crop.REQUEST_CROP.
               CropUtil.crop(activity,path,this@CircleCreateFragment)
            }
        })
        dialog.show(fragmentManager, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // area selection
            22 -> if (data != null) {
                when (resultCode) {
                    256 -> {
                        // The extras are read only when the picker returns result code 256. Other
                        // result codes leave id and the label unchanged.
                        id = data.getStringExtra("id")
                        city = data.getStringExtra("name")
                        circleAddrText.setText(city)
                    }
                }
            }
            // industry selection
            18 -> if (data != null) {
                when (resultCode) {
                    20 -> {
                        // Replaces the whole industry object, which submit later reads for
                        // "industryId". The label is updated with the safe-call name.
                        industry = data.getParcelableExtra("result") as Industry?
                        circleInduText.setText(industry?.name)
                    }
                }
            }
            Crop.REQUEST_CROP -> {
                if(resultCode == Activity.RESULT_OK) {
                    // The cropped URI is turned into a file path and previewed at once, before
                    // compression and upload finish.
                    var path : String = Utils.uriToFile(activity,Crop.getOutput(data))
                    ImageLoadUtils.loadCircleImage(activity,path,circleIconImage)
                    // The compressed copy is what gets uploaded. The local cropped file is used
                    // only for the preview above.
                    Luban.get(activity).load(File(path)).putGear(Luban.THIRD_GEAR)
                            .setCompressListener(object : OnCompressListener {  //设置回调
                                override fun onStart() {
                                    // 压缩开始前调用，在方法内启动 loading UI
                                    showLoading()
                                }

                                override fun onSuccess(file: File) {
                                    // 压缩成功后调用
                                    hideLoading()
                                    // Each stage shows and hides its own loading state, so
                                    // compression and upload appear as two loading phases in
                                    // sequence.
                                    UploadImageUtil.uploadImage(file.path, object : Subscriber<UploadImageUtil.Response>() {
                                        override fun onStart() {
                                            showLoading()
                                        }
                                        override fun onCompleted() {
                                        }
                                        override fun onError(e: Throwable) {
                                            hideLoading()
                                        }
                                        override fun onNext(response: UploadImageUtil.Response) {
                                            hideLoading()
                                            // Only a successful upload changes avotarPath. A
                                            // failed compression or upload leaves the previous URL
                                            // in place even though the preview already shows the
                                            // new image.
                                            avotarPath = response.saveurl
                                        }
                                    })
                                }
                                override fun onError(e: Throwable) {
                                    // 当压缩过程出现问题时调用
                                    hideLoading()
                                }
                            }).launch()    //启动压缩
                }
            }
        }

    }
}
