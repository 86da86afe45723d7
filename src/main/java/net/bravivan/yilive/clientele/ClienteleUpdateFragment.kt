/*
 * Lets a user edit one existing customer record. On creation it reads the customer id and an
 * isActive flag from the arguments, loads the customer from the server and fills the form. The
 * date dialog writes its pick straight into the form, while the area, label and crop screens
 * report back through onActivityResult, keyed by request code. A new avatar is cropped, compressed
 * and uploaded before submit, and only the path the upload returns is kept in avotarPath. The
 * title-bar save button runs submit, which validates the input, joins the label ids and posts
 * every field, closing the activity on success.
 */
package net.bravivan.yilive.clientele

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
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
import net.bravivan.library.utils.DateUtils
import net.bravivan.library.utils.GsonUtil
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.JumpUtil
import net.bravivan.library.utils.Utils
import net.bravivan.library.view.EditTextView
import net.bravivan.yilive.R
import net.bravivan.yilive.address.SelectAreaFragment
import net.bravivan.yilive.clientele.label.LabelSelectFragment
import net.bravivan.yilive.clientele.model.ClienteleCustomer
import net.bravivan.yilive.clientele.model.ClienteleLabel
import net.bravivan.yilive.dialog.ChooseImageDialog
import net.bravivan.yilive.dialog.DatePickerDialog
import net.bravivan.yilive.user.info.SelectionFragment
import net.bravivan.yilive.utils.CropUtil
import net.bravivan.yilive.utils.InputCheckUtil
import net.bravivan.yilive.utils.ParcelableData
import net.bravivan.yilive.utils.ToastUtil
import net.bravivan.yilive.utils.UploadImageUtil

import rx.Subscriber

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class ClienteleUpdateFragment : BaseNotifyFragment() {

    /**
     * Identifies the record for both the load and the update request; it stays empty until
     * initialData reads the "id" argument.
     */
    var customerId: String = ""

    /**
     * Avatar path sent as "head". It starts as the loaded customer's head and is replaced only
     * after an upload succeeds, so a failed or pending upload leaves the old value.
     */
    var avotarPath: String = ""

    /**
     * Filled from the area selection result under request 22; only city is shown on screen.
     */
    var id: String = ""

    var city: String = ""

    /**
     * Read from the arguments; in refreshData it alone decides whether the label row and its
     * divider are shown.
     */
    var isActive = false

    /**
     * The views are resolved lazily by findView on first use, so none may be touched before
     * setContentView runs in onCreate.
     */
    private val nameEdit by lazy { findView(R.id.et_input_name) as EditTextView }
    private val phoneEdit by lazy { findView(R.id.et_input_phone) as EditTextView }
    private val emailEdit by lazy { findView(R.id.et_input_email) as EditTextView }
    private val proEdit by lazy { findView(R.id.et_input_pro) as EditTextView }
    private val birFormSelect by lazy { findView(R.id.fs_select_bir) as LinearLayout }
    private val sexFormSelect by lazy { findView(R.id.fs_select_sex) as LinearLayout }
    private val cityFormSelect by lazy { findView(R.id.fs_select_city) as LinearLayout }
    private val labelFormSelect by lazy { findView(R.id.fs_select_label) as LinearLayout }
    private val dividerView by lazy { findView(R.id.view_label_divider) as View }

    private val birTvSelect by lazy { findView(R.id.tv_select_bir) as TextView }
    private val sexTvSelect by lazy { findView(R.id.tv_select_sex) as TextView }
    private val cityTvSelect by lazy { findView(R.id.tv_select_city) as TextView }
    private val labelTvSelect by lazy { findView(R.id.tv_select_label) as TextView }

    private val headInfo by lazy { findView(R.id.user_info_head) as RelativeLayout }
    private val headImage: ImageView by lazy { findView(R.id.user_info_head_image) as ImageView }

    /**
     * Starts empty, gets the loaded customer's labels appended, and is replaced wholesale by the
     * label screen's result.
     */
    private var labels: MutableList<ClienteleLabel>? = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initialData runs first so customerId is set before getData builds its request, and
        // registerViews follows setContentView because the lazy views need the layout.
        initialData()
        setContentView(R.layout.fragment_clientele_update)
        registerViews()
        getData()
    }

    private fun initialData() {
        val bundle = arguments
        if (bundle != null) {
            customerId = bundle.getString("id")
            isActive = bundle.getBoolean("isActive")
        }
    }

    override fun registerViews() {
        super.registerViews()

        headInfo.setOnClickListener { chooseImage() }
        birFormSelect.setOnClickListener { dateBirPicker() }
        sexFormSelect.setOnClickListener {
            SelectionFragment.select(this, "选择性别", "", 20, "男", "女")
        }
        cityFormSelect.setOnClickListener {
            // The area screen is opened with request code 22, and its pick is accepted only with
            // result code 0x100.
            JumpUtil.jumpForResult(this, SelectAreaFragment::class.java.name, "收货区域选择", 22)
        }
        labelFormSelect.setOnClickListener { labelSelect() }
    }

    private fun labelSelect() {
        val bundle = Bundle()
        // The current labels travel to the label screen as one JSON string, and the new list
        // returns under request code 24.
        val data = GsonUtil.newGson().toJson(labels)
        bundle.putString("labels", data)
        JumpUtil.jumpForResult(this, LabelSelectFragment::class.java.name, "选择标签", bundle, 24)
    }

    private fun chooseImage() {
        val chooseImageDialog = ChooseImageDialog.newInstance()
        chooseImageDialog.setOperator(object : ChooseImageDialog.Operator {
            override fun onGetImage(url: String?) {
                // This fragment is passed as the crop target, so the cropped image comes back in
                // onActivityResult under Crop.REQUEST_CROP.
                CropUtil.crop(activity, url, this@ClienteleUpdateFragment)
            }
        })
        chooseImageDialog.show(fragmentManager, null)
    }

    private fun dateBirPicker() {

        DatePickerDialog.show(fragmentManager, 0, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(timeStamp: Long) {
                // Stores the date as yyyy-MM-dd text, and submit sends that text unchanged as the
                // birthday.
                birTvSelect.setText(DateUtils.date2String(timeStamp, "yyyy-MM-dd"))
            }

        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This button is the only caller of submit; if getContainerActivity returns null, no save
        // button is added.
        getContainerActivity()?.addTextButton("保存", resources.getColor(R.color.title_text_btn), View.OnClickListener { submit() })
    }

    private fun submit() {

        // Every value is read from the views at submit time and trimmed, so the picker fields send
        // whatever text they display, empty text included.
        val name = nameEdit.text.toString().trim()
        val phone = phoneEdit.text.toString().trim()
        val email = emailEdit.text.toString().trim()
        val fullAddress = proEdit.text.toString().trim()
        val birth = birTvSelect.text.toString().trim()
        val sex = sexTvSelect.text.toString().trim()
        val seatAddress = cityTvSelect.text.toString().trim()


        // The checks run in order (phone, name, email), and the first failure ends submit without
        // a request; email is checked only when non-empty, so a blank email passes.
        if (!InputCheckUtil.isPhoneNumber(phone, "")) {
            return
        }

        if (InputCheckUtil.isEmpty(name, "客户名称不能为空")) {
            return
        }

        if (!InputCheckUtil.isEmpty(email, "")) {
            if (!InputCheckUtil.isRightEmail(email, "")) {
                return
            }
        }

        // The first label alone decides which field is joined: if its id is non-empty, every
        // label's id is used; otherwise, if its labelId is non-empty, every labelId is used; else
        // the result stays "". For ids "3", "7", "9" this gives "3,7,9", and an empty list gives
        // "".
        var labelsId = ""
        if (labels!!.size > 0) {
            if (!TextUtils.isEmpty(labels!![0].id)) {
                for (i in labels!!.indices) {
                    // Every entry but the last gets a trailing comma, so one label "5" yields just
                    // "5".
                    labelsId = if (i != labels!!.size - 1) {
                        labelsId + labels!![i].id + ","
                    } else {
                        labelsId + labels!![labels!!.size - 1].id
                    }
                }
            } else if (!TextUtils.isEmpty(labels!![0].labelId)) {
                for (i in labels!!.indices) {
                    labelsId = if (i != labels!!.size - 1) {
                        labelsId + labels!![i].labelId + ","
                    } else {
                        labelsId + labels!![labels!!.size - 1].labelId
                    }
                }
            }
        }


        // All fields are sent even when unchanged, with head taken from avotarPath rather than the
        // on-screen preview.
        request(RequestBuilder.post().url("https://api.shop.example/miniCustomer/updateCustomerInfo")
                .addParameter("id", customerId)
                .addParameter("customerPhone", phone)
                .addParameter("nickName", name)
                .addParameter("head", avotarPath)
                .addParameter("sex", sex)
                .addParameter("birthday", birth)
                .addParameter("email", email)
                .addParameter("seatAddress", seatAddress)
                .addParameter("fullAddress", fullAddress)
                .addParameter("labelIds", labelsId), object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onFail(exception: Throwable) {
                hideLoading()
                ToastUtil.show(exception.message)
            }

            override fun onSuccess(response: Response) {
                hideLoading()
                // On success the hosting activity is finished; otherwise the server message is
                // shown and the form stays open for another try.
                if (response.isSuccess) {
                    ToastUtil.show("修改成功")
                    activity!!.finish()
                } else {
                    ToastUtil.show(response.message)
                }
            }
        })

    }

    /**
     * A failed load only hides the loading indicator, leaving the form empty; on success the
     * labels are stored before refreshData so it can show their count.
     */
    fun getData() {
        request(RequestBuilder.get().url("https://api.shop.example/miniCustomer/findMiniCustomerByid")
                .addParameter("id", customerId), object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onFail(exception: Throwable) {
                hideLoading()
            }

            override fun onSuccess(response: Response) {
                hideLoading()
                if (response.isSuccess) {
                    val customer = response.convertDataToObject(ClienteleCustomer::class.java)
                    // Labels are appended rather than assigned; since the list starts empty, one
                    // load leaves exactly the customer's labels in it.
                    labels!!.addAll(customer.miniLabels!!)
                    refreshData(customer)
                }
            }
        })
    }

    /**
     * Copies the loaded customer into the form and sets avotarPath, so a save without edits sends
     * the loaded values back.
     */
    fun refreshData(customer: ClienteleCustomer) {
        labelFormSelect.visibility = if (isAdded) View.VISIBLE else View.GONE
        dividerView.visibility = if (isAdded) View.VISIBLE else View.GONE
        if (labels != null && labels!!.size > 0) {
            // Shows the number of labels, not their names; with no labels the text keeps whatever
            // the layout holds.
            labelTvSelect.text = labels!!.size.toString()
        }
        nameEdit.setText(customer.nickName)
        // Puts the cursor after the loaded name.
        nameEdit.setSelection(customer.nickName!!.length)
        phoneEdit.setText(customer.customerPhone)
        // The phone is shown read-only, yet submit still validates it and sends it.
        phoneEdit.isEnabled = false
        // A null head becomes "", so submit always has a string for the head parameter.
        avotarPath = customer.head ?: ""
        ImageLoadUtils.loadCircleImage(activity, customer.head, headImage)
        proEdit.setText(customer.fullAddress)
        emailEdit.setText(customer.email)
        birTvSelect.text = customer.birthday
        sexTvSelect.text = customer.sex
        cityTvSelect.text = customer.seatAddress

        // This last branch settles the visibility of the label row and divider, whatever the
        // isAdded check above chose.
        if (isActive) {
            dividerView.visibility = View.VISIBLE
            labelFormSelect.visibility = View.VISIBLE
        } else {
            dividerView.visibility = View.GONE
            labelFormSelect.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val result: String?
        when (requestCode) {

            18 -> {
                result = data?.getStringExtra("result")
                // The sex field changes only when a non-empty result arrives with result code 20.
                if (!TextUtils.isEmpty(result) && resultCode == 20) {
                    sexTvSelect.text = result

                }
            }
            22 -> {
                data ?: return
                // Only result code 0x100 updates the city; any other code leaves the field as it
                // was.
                if (resultCode == 0x100) {
                    id = data.getStringExtra("id")
                    city = data.getStringExtra("name")
                    cityTvSelect.text = city
                }
            }
            Crop.REQUEST_CROP -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The cropped file is previewed at once, before it is compressed or uploaded.
                    val filePath = Utils.uriToFile(activity, Crop.getOutput(data))
                    ImageLoadUtils.loadCircleImage(activity, filePath, headImage)
                    // Luban compresses the cropped file first, and only the compressed file is
                    // uploaded.
                    Luban.with(activity).load(File(filePath))
                            .setCompressListener(object : OnCompressListener {

                                override fun onStart() {
                                    showLoading()
                                }

                                override fun onSuccess(file: File) {
                                    hideLoading()
                                    // The upload starts only after compression succeeds and shows
                                    // its own loading indicator.
                                    UploadImageUtil.uploadImage(file.path, object : Subscriber<UploadImageUtil.Response>() {

                                        override fun onStart() {
                                            showLoading()
                                        }

                                        override fun onCompleted() {

                                        }

                                        override fun onError(e: Throwable) {
                                            hideLoading()
                                            // On upload failure the preview goes back to the image
                                            // at avotarPath, so the screen matches what submit
                                            // would send.
                                            ImageLoadUtils.loadCircleImage(activity, avotarPath, headImage)
                                            ToastUtil.show("头像上传失败")
                                        }

                                        override fun onNext(rsp: UploadImageUtil.Response) {
                                            hideLoading()
                                            // Only here does a new avatar become the value that
                                            // submit sends as head.
                                            avotarPath = rsp.saveurl
                                        }
                                    })
                                }

                                // If compression fails, the preview keeps the cropped image while
                                // avotarPath keeps the old value.
                                override fun onError(e: Throwable) {
                                    hideLoading()

                                }
                            }).launch()
                }
            }

            24 -> {
                if (resultCode == 0x100) {
                    // The returned list replaces the current labels entirely, and the field shows
                    // its new size.
                    labels = ParcelableData.convertList(data?.getStringExtra("labels"), ClienteleLabel::class.java)
                    labelTvSelect.text = labels?.size.toString()
                }
            }
        }
    }
}
