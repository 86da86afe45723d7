/*
 * Lets the user rate an order's four service aspects with star bars and give each goods item a
 * star rating, a text comment and up to five images, then saves this as a new evaluation or an
 * update to an existing one. Loading is a chain: onViewCreated fetches the order, then the user's
 * existing evaluation, and showOrderInfo builds one GoodsItem row per sub-order. Rows hold no
 * images themselves; they read and change the fragment's goodsImageMap, keyed by spuId, through
 * the GoodsItem.Callback. Submitting runs checkInput, then uploadImage on an IO thread to turn
 * local files into URLs, then commit to post everything as form fields plus a JSON list.
 */
package net.bravivan.yilive.user.comment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.xlhratingbar_lib.XLHRatingBar
import com.soundcloud.android.crop.Crop

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.GsonUtil
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.JumpUtil
import net.bravivan.library.utils.ScreenUtil
import net.bravivan.library.utils.Utils
import net.bravivan.yilive.R
import net.bravivan.yilive.dialog.ChooseImageDialog
import net.bravivan.yilive.dialog.OneButtonDialog
import net.bravivan.yilive.goods.GoodsDetailFragment
import net.bravivan.yilive.order.model.Order
import net.bravivan.yilive.user.comment.entity.CommentDetail
import net.bravivan.yilive.user.comment.entity.MyComment
import net.bravivan.yilive.utils.CropUtil
import net.bravivan.yilive.utils.ToastUtil
import net.bravivan.yilive.utils.UploadImageUtil
import net.bravivan.yilive.view.FixedGridRecyclerView

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

import win.smartown.library.easyAdapter.EasyAdapter
import win.smartown.library.easyAdapter.EasyViewHolder

class CommitCommentFragment : BaseNotifyFragment() {

    /**
     * Store-level ratings, one per aspect; checkInput requires each to be nonzero, and commit
     * sends each as its own form parameter.
     */
    private val miaoshuScore by lazy { findView(R.id.comment_score_desc) as XLHRatingBar }
    private val taiduScore by lazy { findView(R.id.comment_score_service) as XLHRatingBar }
    private val fahuoScore by lazy { findView(R.id.comment_score_fahuo) as XLHRatingBar }
    private val peisongScore by lazy { findView(R.id.comment_score_peisong) as XLHRatingBar }
    private val goodsList by lazy { findView(R.id.comment_goods) as LinearLayout }
    private val commitButton by lazy { findView(R.id.comment_commit) as TextView }
    /**
     * Put into the arguments by the companion's comment(); the !! throws if the fragment was
     * opened without arguments.
     */
    private val orderId by lazy { arguments!!.getString("orderId") }
    private var order: Order? = null
    /**
     * Stays null unless getCommentInfo gets a JSON object back; null means add mode, non-null
     * means edit mode with prefilled ratings and the update endpoint.
     */
    private var comment: CommentDetail? = null
    /**
     * Filled in sonOrder order, and LinkedHashMap keeps that order, so commit emits comments in
     * the same order as the rows on screen.
     */
    private val goodsItems by lazy { LinkedHashMap<String, GoodsItem>() }
    /**
     * Holds existing server URLs and newly compressed local files side by side; the two kinds are
     * told apart by Image.type.
     */
    private val goodsImageMap by lazy { LinkedHashMap<String, MutableList<Image>>() }
    /**
     * Set by chooseImage before the picker and crop flow starts, and read when the crop result
     * comes back, because that result carries no goods id.
     */
    private var imageGoodsId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_user_commit_comment)
        // Submitting never posts directly; validation must pass and images must upload first.
        commitButton.setOnClickListener { checkInput() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Starts the load chain that ends in building the goods rows.
        getOrderInfo()
    }

    /**
     * Only a successful crop with data is handled. The cropped Uri becomes a file path and is
     * compressed by Luban, and only the compressed file is added. If compression fails, the
     * loading indicator is hidden and the image is dropped without a message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK && data != null) {
            val s = Utils.uriToFile(activity, Crop.getOutput(data))
            Luban.with(activity).load(File(s)).setCompressListener(object : OnCompressListener {
                override fun onStart() {
                    showLoading()
                }

                override fun onSuccess(file: File) {
                    hideLoading()
                    // Uses the goods id saved by chooseImage; the !! throws if that id is not a
                    // key of either map.
                    goodsImageMap[imageGoodsId]!!.add(Image(Image.TYPE_FILE, file.path))
                    goodsItems[imageGoodsId]!!.imageAdapter.notifyDataSetChanged()
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                }
            }).launch()
        }
    }

    /**
     * Only a successful order response moves on to getCommentInfo, so showOrderInfo, which
     * dereferences order!!, runs only after order is set.
     */
    private fun getOrderInfo() {
        request(RequestBuilder.post().url("https://api.shop.example/directOrder/findDirectOrderById").addParameter("id", orderId), object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onFail(e: Throwable) {
                hideLoading()
                ToastUtil.show("发生未知错误，请重试！")
            }

            override fun onSuccess(result: Response) {
                hideLoading()
                if (result.isSuccess) {
                    order = result.convertDataToObject(Order::class.java)
                    getCommentInfo()
                } else {
                    ToastUtil.show(result.message)
                }
            }
        })
    }

    /**
     * A successful response whose data is null or not a JSON object leaves comment null, so the
     * screen opens in add mode rather than failing.
     */
    private fun getCommentInfo() {
        request(RequestBuilder.get().url("https://api.shop.example/evaluation/findMyEvaluationByOrder").addParameter("orderId", orderId), object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onFail(e: Throwable?) {
                hideLoading()
                ToastUtil.show("发生未知错误，请重试！")
            }

            override fun onSuccess(result: Response?) {
                hideLoading()
                if (result!!.isSuccess) {
                    if (result.data != null) {
                        if (result.data!!.isJsonObject) {
                            comment = result.convertDataToObject(CommentDetail::class.java)
                        }
                    }
                    showOrderInfo()
                } else {
                    ToastUtil.show(result.message)
                }
            }
        })
    }

    /**
     * Sets title, button text and store ratings by mode, then inflates and appends one GoodsItem
     * view per sub-order, registering it in both maps under its spuId.
     */
    private fun showOrderInfo() {
        if (comment == null) {
            (containerActivity.navigationBarTitle as TextView).text = "发表评价"
            commitButton.text = "发表评论"
        } else {
            (containerActivity.navigationBarTitle as TextView).text = "修改评价"
            commitButton.text = "修改评论"
            miaoshuScore.setCountSelected(comment!!.commodityDescription)
            taiduScore.setCountSelected(comment!!.serviceAttitude)
            fahuoScore.setCountSelected(comment!!.deliverySpeed)
            peisongScore.setCountSelected(comment!!.distributionAttitude)
        }
        // Tracks the sub-order's position, because existing evaluations are matched to goods by
        // index: the i-th evaluation's images go to the i-th goods, and an evaluations list
        // shorter than sonOrder throws.
        var i = 0
        order!!.sonOrder.forEach { goods ->
            val imageList = ArrayList<Image>()
            if (comment != null) {
                comment!!.evaluations[i].imageArrayList!!.imageList.forEach {
                    imageList.add(Image(Image.TYPE_URL, it))
                }
            }
            // Registered before the GoodsItem is built, since the item's adapter reads its list
            // through getImages, where the !! would throw on a missing key.
            goodsImageMap.put(goods.spuId, imageList)
            // In edit mode the per-goods comment is looked up by spuId; a null commodityCommentMap
            // throws here, while a missing key just gives an empty row.
            val item = GoodsItem(activity!!, goods,
                    if (comment != null) comment?.commodityCommentMap!![goods.spuId] else null,
                    object : GoodsItem.Callback {
                        override fun showGoodsDetail(goods: Order.Goods) {
                            // Goods that are off the shelf, disabled or deleted show a dialog
                            // instead of opening the detail page.
                            if (!goods.isShelf || !goods.isEnable || goods.isDeleted) {
                                OneButtonDialog.newInstance("此商品已下架！", "确定").show(fragmentManager, null)
                                return
                            }
                            GoodsDetailFragment.showGoodsDetail(activity, "", goods.getSpuId())
                        }

                        override fun getImages(goodsId: String): List<Image> {
                            return goodsImageMap[goodsId]!!
                        }

                        // The picked file goes to CropUtil with this fragment, so the crop result
                        // returns to this fragment's onActivityResult.
                        override fun chooseImage(goodsId: String) {
                            imageGoodsId = goodsId
                            val dialog = ChooseImageDialog.newInstance(false)
                            dialog.setOperator(object : ChooseImageDialog.Operator {
                                override fun onGetImage(file: String) {
                                    CropUtil.crop(activity, file, this@CommitCommentFragment)
                                }
                            })
                            dialog.show(fragmentManager, null)
                        }

                        // The index is the adapter position captured when the tapped cell was
                        // bound.
                        override fun removeImage(goodsId: String, index: Int) {
                            goodsImageMap[goodsId]!!.removeAt(index)
                            goodsItems[goodsId]!!.imageAdapter.notifyDataSetChanged()
                        }
                    })
            goodsItems.put(goods.spuId, item)
            goodsList.addView(item.view)
            i++
        }
    }

    /**
     * Checks all four store ratings, then each row's star rating and text. The first gap shows a
     * toast and stops; the return inside the inline forEach exits checkInput itself.
     */
    private fun checkInput() {
        if (miaoshuScore.getCountSelected() == 0 || taiduScore.getCountSelected() == 0
                || fahuoScore.getCountSelected() == 0 || peisongScore.getCountSelected() == 0) {
            ToastUtil.show("请完善评价信息")
            return
        }
        goodsItems.values.forEach {
            if (it.score.getCountSelected() == 0) {
                ToastUtil.show("请完善评价信息")
                return
            }
            if (TextUtils.isEmpty(it.commentEditText.text)) {
                ToastUtil.show("请写下您的购物体会")
                return
            }
        }
        uploadImage()
    }

    /**
     * Produces a map from spuId to a comma-joined URL string. URLs pass through, and local files
     * are uploaded one by one on the IO thread. For example, [URL a, file b] where b uploads to
     * saveurl c gives "a,c", and a goods with no images maps to "".
     */
    private fun uploadImage() {
        val client = UploadImageUtil.newHttpClient()
        // Uploads local files and joins each goods' image urls with commas
        Observable.create(Observable.OnSubscribe<HashMap<String, String>> { subscriber ->
            subscriber.onStart()
            val result = HashMap<String, String>()
            this@CommitCommentFragment.goodsImageMap.forEach { (goodsId, images) ->
                var image = ""
                images.forEach {
                    // A comma is added only once the string already has text, so the result never
                    // starts with a separator.
                    if (!TextUtils.isEmpty(image)) {
                        image += ","
                    }
                    if (it.type == Image.TYPE_URL) {
                        image += it.path
                    } else {
                        try {
                            val response = UploadImageUtil.upload(client, it.path)
                            if (response.isSuccess) {
                                image += response.saveurl
                            } else {
                                subscriber.onError(Exception(""))
                            }
                        } catch (e: Exception) {
                            subscriber.onError(e)
                        }
                    }
                }
                result.put(goodsId, image)
            }
            subscriber.onNext(result)
            subscriber.onCompleted()
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Subscriber<HashMap<String, String>>() {
            override fun onStart() {
                showLoading()
            }

            // Receives the finished map on the main thread and passes it straight to commit.
            override fun onNext(t: HashMap<String, String>?) {
                hideLoading()
                commit(t!!)
            }

            override fun onCompleted() {
                hideLoading()
            }

            override fun onError(e: Throwable?) {
                hideLoading()
                ToastUtil.show("图片上传失败")
            }
        }).let { baseActivity.addSubscribe(it) }
    }

    /**
     * Builds one Comment per row in goodsItems order. The id is the existing evaluationId when
     * that goods was reviewed before, otherwise empty. images!![id]!! relies on uploadImage having
     * produced an entry for every key, which holds because goodsImageMap and goodsItems are filled
     * with the same spuIds.
     */
    private fun commit(images: HashMap<String, String>?) {
        val comments = ArrayList<Comment>()
        goodsItems.forEach { (id, item) ->
            comments.add(Comment(if (comment != null && comment!!.commodityCommentMap != null
                    && comment!!.commodityCommentMap!!.containsKey(id))
                comment!!.commodityCommentMap!![id]!!.evaluationId
            else "", item.score.getCountSelected().toString(),
                    item.commentEditText.text.toString(), item.goods.spuId, images!![id]!!))
        }
        // Chosen by mode: add when no existing evaluation was loaded, update otherwise; the
        // parameters are the same for both.
        request(if (comment == null) {
            RequestBuilder.post().url("https://api.shop.example/evaluation/addEvaluationInfos")
        } else {
            RequestBuilder.post().url("https://api.shop.example/evaluation/updateEvaluationInfos")
        }
                .addParameter("circleId", order!!.circleId)
                .addParameter("orderId", orderId)
                .addParameter("commodityDescription", miaoshuScore.getCountSelected().toString())
                .addParameter("serviceAttitude", taiduScore.getCountSelected().toString())
                .addParameter("deliverySpeed", fahuoScore.getCountSelected().toString())
                .addParameter("distributionAttitude", peisongScore.getCountSelected().toString())
                .addParameter("evaluationJson", GsonUtil.newGson().toJson(comments)),

                object : RequestListener() {
                    override fun onStart() {
                        showLoading()
                    }

                    override fun onFail(e: Throwable?) {
                        hideLoading()
                        ToastUtil.show("发生未知错误，请重试！")
                    }

                    // Only a new evaluation sends the "mine_add_evaluation" broadcast; in both
                    // modes success shows a toast and closes the hosting activity.
                    override fun onSuccess(result: Response?) {
                        hideLoading()
                        if (result!!.isSuccess) {
                            var text = "评价成功"
                            if (comment != null) {
                                text = "修改成功"
                            } else {
                                context!!.sendBroadcast(Intent("mine_add_evaluation"))
                            }
                            ToastUtil.show(text)
                            activity!!.finish()
                        } else {
                            ToastUtil.show(result.message)
                        }
                    }
                })
    }

    /**
     * One goods row. It owns its inflated view and inputs, but its images live in the fragment and
     * are reached only through Callback, so each bind reads the current list.
     */
    class GoodsItem(val context: Context, val goods: Order.Goods,
                    val comment: MyComment.Comment?, val callback: Callback) {

        val view by lazy { LayoutInflater.from(context).inflate(R.layout.fragment_user_commit_comment_item, null) }
        val score by lazy { view.findViewById(R.id.goods_score) as XLHRatingBar }
        private val goodsImageView by lazy { view.findViewById(R.id.goods_image) as ImageView }
        val nameTextView by lazy { view.findViewById(R.id.goods_name) as TextView }
        private val priceTextView by lazy { view.findViewById(R.id.goods_price_count) as TextView }
        val commentEditText by lazy { view.findViewById(R.id.goods_comment) as EditText }
        val commentLengthTextView by lazy { view.findViewById(R.id.goods_comment_length) as TextView }
        private val imageRecyclerView by lazy { view.findViewById(R.id.goods_comment_images) as FixedGridRecyclerView }
        // Up to 5 images; while below that, the last cell is the "add" button
        val imageAdapter by lazy {
            object : EasyAdapter(context) {
                override fun getItemCount(): Int {
                    // Example: 3 images give 4 cells, the last being the add button; 5 images give
                    // exactly 5 cells and no add button.
                    return if (imageCount < 5) imageCount + 1 else 5
                }

                override fun getItemView(parent: ViewGroup?, viewType: Int): View {
                    val view = ImageView(context)
                    view.scaleType = ImageView.ScaleType.CENTER_CROP
                    view.layoutParams = imageLayoutParams
                    return view
                }

                override fun onBindViewHolder(holder: EasyViewHolder, position: Int) {
                    if (imageCount >= 5) {
                        showImage(holder, position)
                    } else {
                        // With fewer than five images, the last position is the add cell; every
                        // earlier position is a real image.
                        if (position == itemCount - 1) {
                            (holder.itemView as ImageView).setImageResource(R.mipmap.add_file)
                            holder.itemView.setOnClickListener {
                                callback.chooseImage(goods.spuId)
                            }
                        } else {
                            showImage(holder, position)
                        }
                    }
                }

                private fun showImage(holder: EasyViewHolder, position: Int) {
                    holder.itemView.setOnClickListener {
                        callback.removeImage(goods.spuId, position)
                    }
                    val image = callback.getImages(goods.spuId)[position]
                    when (image.type) {
                        Image.TYPE_FILE -> ImageLoadUtils.loadImage(context, "file:///" + image.path, holder.itemView as ImageView)
                        Image.TYPE_URL -> ImageLoadUtils.loadImage(context, Utils.getSmallImageUrl(image.path), holder.itemView as ImageView)
                    }
                }
            }
        }
        val margin by lazy { ScreenUtil.dip2px(context, 4f) }
        /**
         * Five equal cells across the screen after 56dp of horizontal space is taken off. For
         * example, 1080px width with 56dp as 168px gives (1080-168)/5 = 182.4, truncated to 182px.
         */
        private val imageSize by lazy { ((ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 56f)) / 5f).toInt() }
        val imageLayoutParams by lazy {
            ViewGroup.MarginLayoutParams(imageSize, imageSize).apply {
                setMargins(margin, margin, margin, margin)
            }
        }
        /**
         * Recomputed on each access through the callback, so it follows additions and removals
         * made in the fragment.
         */
        private val imageCount: Int
            get() = callback.getImages(goods.spuId).size

        init {
            (view.findViewById(R.id.goods_click) as LinearLayout).setOnClickListener {
                callback.showGoodsDetail(goods)
            }
            // Keeps the counter in step with the text as "length/200".
            commentEditText.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    commentLengthTextView.text = "${commentEditText.length()}/200"
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
            ImageLoadUtils.loadImage(context, Utils.getSmallImageUrl(goods.img), goodsImageView)
            nameTextView.text = goods.productName
            priceTextView.text = "${Utils.getRMBMoneyString(goods.amount)} ×${goods.productQuantity}"
            imageRecyclerView.adapter = imageAdapter
            // In edit mode the row is prefilled with the earlier star rating and text.
            if (comment != null) {
                score.setCountSelected(comment.evaluationOfStar)
                commentEditText.setText(comment.evaluationContent)
            }
        }

        interface Callback {
            fun showGoodsDetail(goods: Order.Goods)

            fun getImages(goodsId: String): List<Image>

            fun chooseImage(goodsId: String)

            fun removeImage(goodsId: String, index: Int)
        }
    }

    /**
     * TYPE_FILE marks a local compressed file that still needs uploading; TYPE_URL marks an image
     * already on the server.
     */
    class Image(val type: Int, val path: String) {
        companion object {
            val TYPE_FILE = 1
            val TYPE_URL = 2
        }
    }

    /**
     * One per goods in the evaluationJson payload; Gson uses these property names as JSON keys,
     * and the star rating is sent as a string.
     */
    class Comment(val id: String,
                  val evaluationOfStar: String,
                  val evaluationContent: String,
                  val commodityId: String,
                  val evaluationImage: String)

    companion object {
        /**
         * Entry point: puts orderId into the arguments that the orderId property reads, and has
         * JumpUtil open this fragment by class name.
         */
        fun comment(context: Context, orderId: String) {
            val bundle = Bundle()
            bundle.putString("orderId", orderId)
            JumpUtil.jump(context, CommitCommentFragment::class.java.name, "", bundle)
        }
    }
}
