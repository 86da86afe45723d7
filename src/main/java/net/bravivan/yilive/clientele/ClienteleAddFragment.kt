/*
 * Builds a form for adding a customer: text fields plus birthday, sex and area pickers and an
 * avatar that is cropped, compressed and uploaded before submission. Pickers either write straight
 * into their TextViews or start child screens whose answers come back through onActivityResult,
 * keyed by request code. The TextViews and avoPath are the form's state, and submit reads it all
 * at once when the title-bar button is tapped. The avatar path runs chooseImage, then crop, then
 * the crop branch of onActivityResult, then Luban compression, then upload, ending with avoPath
 * set to the server URL. A successful save opens a result screen and finishes the host activity.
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
import net.bravivan.yilive.clientele.model.ClienteleCustomer
import net.bravivan.yilive.dialog.ChooseImageDialog
import net.bravivan.yilive.dialog.DatePickerDialog
import net.bravivan.yilive.user.info.SelectionFragment
import net.bravivan.yilive.utils.CropUtil
import net.bravivan.yilive.utils.InputCheckUtil
import net.bravivan.yilive.utils.ToastUtil
import net.bravivan.yilive.utils.UploadImageUtil
import rx.Subscriber
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.ArrayList

class ClienteleAddFragment : BaseNotifyFragment() {
    /**
     * Views are resolved lazily on first use, so nothing here may be touched before setContentView
     * in onCreate has inflated the layout.
     */
    private val nameEdit: EditTextView by lazy { findView(R.id.et_input_name) as EditTextView }
    private val phoneEdit: EditTextView by lazy { findView(R.id.et_input_phone) as EditTextView }
    private val emailEdit: EditTextView by lazy { findView(R.id.et_input_email) as EditTextView }
    private val proEdit: EditTextView by lazy { findView(R.id.et_input_pro) as EditTextView }


    private val birFormSelect: LinearLayout by lazy { findView(R.id.fs_select_bir) as LinearLayout }
    private val sexFormSelect: LinearLayout by lazy { findView(R.id.fs_select_sex) as LinearLayout }
    private val cityFormSelect: LinearLayout by lazy { findView(R.id.fs_select_city) as LinearLayout }
    private val birTvSelect: TextView by lazy { findView(R.id.tv_select_bir) as TextView }
    private val sexTvSelect: TextView by lazy { findView(R.id.tv_select_sex) as TextView }
    private val cityTvSelect: TextView by lazy { findView(R.id.tv_select_city) as TextView }

    private val headInfo: RelativeLayout by lazy { findView(R.id.user_info_head) as RelativeLayout }
    private val headImage: ImageView by lazy { findView(R.id.user_info_head_image) as ImageView }
    /**
     * Holds the server URL of the uploaded avatar, not a local file; it stays empty until an
     * upload succeeds and is sent as the head parameter.
     */
    var avoPath = ""
    /**
     * Filled from the area picker's result alongside city; submit does not read it.
     */
    var id = ""
    var city = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_clientele_add)
        // Called here right after the layout is set, so the lazy view lookups in registerViews
        // find their views.
        registerViews()
    }

    override fun registerViews() {
        super.registerViews()
        headInfo.setOnClickListener { chooseImage() }
        birFormSelect.setOnClickListener { dalPicker() }
        sexFormSelect.setOnClickListener {
            // The third argument is the request code this selection screen is started with.
            SelectionFragment.select(this, "选择性别", "", 20, "男", "女")
        }
        cityFormSelect .setOnClickListener {
            // Request code 22 routes the picked area back to the second branch of
            // onActivityResult.
            JumpUtil.jumpForResult(this, SelectAreaFragment::class.java.name, "收货区域选择", 22)
        }
        // The avatar starts from an empty path, matching the empty avoPath.
        ImageLoadUtils.loadCircleImage(activity, "", headImage)
    }

    private fun chooseImage() {
        val dialog = ChooseImageDialog.newInstance()
        dialog.setOperator(object : ChooseImageDialog.Operator {
            override fun onGetImage(path: String?) {
                // The crop result returns to this fragment under Crop.REQUEST_CROP and is handled
                // in onActivityResult.
                CropUtil.crop(activity, path, this@ClienteleAddFragment)
            }
        })
        dialog.show(fragmentManager, null)
    }
    // 日期选择
    fun dalPicker() {
        DatePickerDialog.show(fragmentManager, 0, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(time: Long) {
                // The TextView is the only place the birthday is kept; submit sends this formatted
                // text as is.
                birTvSelect.text = DateUtils.date2String(time, "yyyy-MM-dd")

            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = containerActivity
        // A safe call is used here, so no save button is added when there is no container
        // activity.
        activity?.addTextButton("保存", resources.getColor(R.color.title_text_btn)) {
            submit()
        }
    }

    private fun submit() {
        val name = nameEdit.text.toString().trim()
        val phone = phoneEdit.text.toString().trim()
        val email = emailEdit.text.toString().trim()
        val proAddress = proEdit.text.toString().trim()
        val birDate = birTvSelect.text.toString().trim()
        val sex = sexTvSelect.text.toString().trim()
        val area = cityTvSelect.text.toString().trim()

        // Checks run in order phone, name, then email, and the first failure stops the save. Email
        // is optional and is only format-checked when it is not empty.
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

        // Optional pickers that were never used send their TextView text unchanged. If no avatar
        // upload has finished, head is sent as the empty avoPath.
        val builder = RequestBuilder.post()
                .url("https://api.shop.example/miniCustomer/addUserMiniCustomer")
                .addParameter("customerPhone", phone)
                .addParameter("nickName", name)
                .addParameter("head", avoPath)
                .addParameter("sex", sex)
                .addParameter("birthday", birDate)
                .addParameter("email", email)
                .addParameter("seatAddress", area)
                .addParameter("fullAddress", proAddress)

        request(builder, object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onFail(e: Throwable) {
                hideLoading()
                ToastUtil.show("保存失败")
            }

            override fun onSuccess(result: Response) {
                hideLoading()
                // A request that reaches the server but is rejected shows the server's message.
                // Transport failures in onFail hide the loading indicator and show a short notice.
                if (result.isSuccess) {
                    val customer = result.convertDataToObject(ClienteleCustomer::class.java)
                    // The single new customer is wrapped in a one-element list and serialized to
                    // JSON under the key phones, so the next screen receives a list.
                    var customers = ArrayList<ClienteleCustomer>()
                    customers.add(customer)
                    val bundle = Bundle()
                    bundle.putString("phones", GsonUtil.newGson().toJson(customers))
                    JumpUtil.jump(context, ClienteleImportScu::class.java.name, "添加客户成功", bundle);
                    // Finishing the host activity removes this form from the back stack after the
                    // result screen is opened.
                    activity!!.finish()
                } else {
                    ToastUtil.show(result.message)
                }
            }
        })

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Requires both a non-empty result extra and result code 20 before changing the sex text.
        // A missing intent is ignored.
        if (requestCode == 18) {
            if (data == null)
                return
            val result = data.getStringExtra("result")
            if (!TextUtils.isEmpty(result) && resultCode == 20) {
                sexTvSelect.text = result
            }
        } else if (requestCode == 22) {
            if (data == null)
                return;
            // Only result code 256 is accepted. The non-null assertions throw if the returned
            // intent lacks the id or name extra.
            if (resultCode == 256) {
                id = data.getStringExtra("id")!!
                city = data.getStringExtra("name")!!
                cityTvSelect.text = city
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            // A cancelled or failed crop returns before any file work, leaving the current avatar
            // and avoPath unchanged.
            if (resultCode != Activity.RESULT_OK) {
                return
            }
            val path = Utils.uriToFile(activity, Crop.getOutput(data))
            // The cropped file is shown at once, before compression and upload finish.
            ImageLoadUtils.loadCircleImage(activity, path, headImage)
            Luban.with(activity)
                    .load(File(path))
                    .setCompressListener(object : OnCompressListener {
                        override fun onStart() {
                            showLoading()
                        }

                        override fun onSuccess(file: File) {
                            // The loading indicator is hidden here and shown again by the upload's
                            // onStart, so it stays visible through compression and upload.
                            hideLoading()
                            UploadImageUtil.uploadImage(file.path, object : Subscriber<UploadImageUtil.Response>() {
                                override fun onStart() {
                                    showLoading()
                                }

                                override fun onCompleted() {

                                }

                                override fun onError(e: Throwable) {
                                    hideLoading()
                                    // On upload failure the image is reloaded from avoPath. That
                                    // restores the last successfully uploaded avatar, or the empty
                                    // starting image, instead of the unsent crop.
                                    ImageLoadUtils.loadCircleImage(activity, avoPath, headImage)
                                    ToastUtil.show("头像上传失败")
                                }

                                override fun onNext(response: UploadImageUtil.Response) {
                                    hideLoading()
                                    // Only this callback changes avoPath, so the saved head
                                    // changes only after a successful upload.
                                    avoPath = response.saveurl
                                }
                            })
                        }

                        override fun onError(e: Throwable) {
                            // A compression failure only hides the loading indicator. The preview
                            // already shows the cropped image, while avoPath keeps its previous
                            // value.
                            hideLoading()
                        }
                    })
                    .launch()
        }

    }
}
