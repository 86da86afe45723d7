/*
 * Shows the signed-in user's own live sessions in a list and handles each row's actions: starting,
 * resuming, playing back, sharing, editing and deleting. Every resume fetches the full list from
 * the server into homeEntity. refreshView then copies its meetings into meets, which the adapter
 * binds row by row. Row buttons carry their position as a view tag and route to onClick, which
 * looks the Meeting up in meets again. Starting a mobile live first checks the server for an
 * unfinished live and then checks the begin time before recording opens; ending a live saves the
 * record and opens the finish screen.
 */
package net.bravivan.yilive.main

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import net.bravivan.library.base.BaseNotifyFragment
import net.bravivan.library.entity.AppUser
import net.bravivan.library.request.RequestBuilder
import net.bravivan.library.request.RequestListener
import net.bravivan.library.request.Response
import net.bravivan.library.utils.DateUtils
import net.bravivan.library.utils.GsonUtil
import net.bravivan.library.utils.ImageLoadUtils
import net.bravivan.library.utils.JumpUtil
import net.bravivan.library.utils.ScreenUtil
import net.bravivan.library.utils.Utils
import net.bravivan.yilive.R
import net.bravivan.yilive.clientele.adapter.DividerItem
import net.bravivan.yilive.dialog.TwoButtonDialog
import net.bravivan.yilive.live.PreviewFragment
import net.bravivan.yilive.live.RecorderFinishFragment
import net.bravivan.yilive.live.VideoFragment
import net.bravivan.yilive.local.release.ReleaseSelector
import net.bravivan.yilive.meeting.MeetingUtil
import net.bravivan.yilive.meeting.create.CreateSaleLiveFragment
import net.bravivan.yilive.meeting.entity.MeetMainEntity
import net.bravivan.yilive.meeting.entity.Meeting
import net.bravivan.yilive.share.ShareDialog
import net.bravivan.yilive.utils.CenterAlignImageSpan
import net.bravivan.yilive.utils.ToastUtil
import win.smartown.library.easyAdapter.EasyAdapter
import win.smartown.library.easyAdapter.EasyViewHolder

class LiveFragment : BaseNotifyFragment(), View.OnClickListener {

    private val shopImage: ImageView by lazy { findView(R.id.shop_img) as ImageView }
    private val shopName: TextView by lazy { findView(R.id.shop_name) as TextView }
    private val meetNum: TextView by lazy { findView(R.id.meeting_num) as TextView }
    private val meetList: RecyclerView by lazy { findView(R.id.meeting_recycler) as RecyclerView }
    /**
     * Backing list for the adapter. refreshView clears and refills it, and onClick reads it by the
     * position stored in view tags, so it must only change together with notifyDataSetChanged.
     */
    internal val meets: MutableList<Meeting> by lazy { ArrayList<Meeting>() }
    /**
     * Assigned only in refresh's successful callback, and refreshView reads it only after that
     * assignment.
     */
    private lateinit var homeEntity: MeetMainEntity
    /**
     * Binds one row per entry in meets. Because holders are rebound, every visibility that one
     * branch hides is set again on each bind.
     */
    private val adapter: EasyAdapter by lazy {
        object : EasyAdapter(activity) {
            override fun getItemCount(): Int {
                return meets.size
            }

            @SuppressLint("SetTextI18n")
            override fun onBindViewHolder(holder: EasyViewHolder, position: Int) {
                val meet = meets[position]
                val background = meet.background//背景图url
                var isPrivate = meet.isPrivate//是否私密直播
                val pc = meet.isPC
                val status = meet.status
                val invalid = meet.isInvalid
                val enable = meet.isEnable
                val commoditycount = meet.commoditycount
                // Rows with no background URL show the bundled default image; otherwise a
                // small-size variant of the URL is loaded with rounded corners of 2.
                if (TextUtils.isEmpty(background)) {
                    ImageLoadUtils.loadImage(context, R.mipmap.icon_default_head_v3, holder.getImageView(R.id.meeting_img))
                } else {
                    ImageLoadUtils.loadRoundImage(context, Utils.getSmallImageUrl(background),
                            holder.getImageView(R.id.meeting_img), 2)
                }
                // beginTime is converted with Long.valueOf and formatted as year, month, day, hour
                // and minute.
                holder.getTextView(R.id.meeting_date)
                        .text = "直播时间:" + DateUtils.date2String(java.lang.Long.valueOf(meet.beginTime), "yyyy年MM月dd日 HH:mm")
                // A private session shows its room password after the reservation label in orange;
                // a public one shows the public label in teal.
                when {
                    isPrivate -> {
                        holder.getTextView(R.id.meeting_private).text = "预约" + meet.roompwd
                        holder.getTextView(R.id.meeting_private).setTextColor(Color.parseColor("#ff8a18"))
                    }
                    else -> {
                        holder.getTextView(R.id.meeting_private).text = "公开"
                        holder.getTextView(R.id.meeting_private).setTextColor(Color.parseColor("#5ac4c3"))
                    }
                }
                when {
                    pc -> holder.getTextView(R.id.meeting_use).text = "电脑端直播"
                    else -> holder.getTextView(R.id.meeting_use).text = "移动端直播"
                }
                when {
                    // The goods label appears only for a positive count; for zero it is set to
                    // GONE so it takes no space.
                    commoditycount > 0L -> {
                        holder.getTextView(R.id.meeting_goods).text = "商品" + meet.commoditycount.toString()
                        holder.getTextView(R.id.meeting_goods).visibility = View.VISIBLE
                    }
                    else -> {
                        holder.getTextView(R.id.meeting_goods).visibility = View.GONE
                    }
                }
                holder.getTextView(R.id.meeting_name).text = meet.name
                // Delete is made visible on every bind and hidden further down only for a session
                // in status 1.
                holder.getView(R.id.meeting_del).visibility = View.VISIBLE
                // An expired session takes precedence over a disabled one. Both hide start,
                // computer-play and third-party share, and show their reason in meeting_overdue.
                when {
                    invalid -> {
                        holder.getTextView(R.id.meeting_start).visibility = View.GONE
                        holder.getTextView(R.id.meeting_computer_play).visibility = View.GONE
                        holder.getImageView(R.id.meeting_share_third).visibility = View.GONE
                        holder.getTextView(R.id.meeting_overdue).text = "视频已过期"
                        holder.getTextView(R.id.meeting_overdue).visibility = View.VISIBLE
                    }
                    !enable -> {
                        holder.getTextView(R.id.meeting_start).visibility = View.GONE
                        holder.getTextView(R.id.meeting_computer_play).visibility = View.GONE
                        holder.getImageView(R.id.meeting_share_third).visibility = View.GONE
                        holder.getTextView(R.id.meeting_overdue).text = "直播被禁用"
                        holder.getTextView(R.id.meeting_overdue).visibility = View.VISIBLE
                    }

                    else -> {
                        // Only a valid, enabled session reaches this branch, where a status icon
                        // is drawn inline before the name.
                        holder.getTextView(R.id.meeting_overdue).visibility = View.GONE
                        holder.getImageView(R.id.meeting_share_third).visibility = View.VISIBLE
                        // For a name "Demo" this gives "缩进Demo": index 0 becomes the icon, index 1
                        // becomes a small invisible gap, and the name starts at index 2.
                        val string = SpannableString("缩进" + meet.name)
                        var drawable: Drawable? = null
                        when {
                            status == 0 -> {//未进入直播间
                                holder.getTextView(R.id.meeting_start).text = "开始直播"
                                // A not-yet-started PC session cannot be started from the phone,
                                // so the start button is hidden and the computer-play notice is
                                // shown instead.
                                if (pc) {
                                    holder.getTextView(R.id.meeting_start).visibility = View.GONE//限制电脑直播
                                    holder.getTextView(R.id.meeting_computer_play).visibility = View.VISIBLE
                                } else {
                                    holder.getTextView(R.id.meeting_start).visibility = View.VISIBLE
                                    holder.getTextView(R.id.meeting_computer_play).visibility = View.GONE
                                }
                                drawable = ContextCompat.getDrawable(context, R.mipmap.icon_meeting_trailer)
                            }
                            status == 1 -> {//进入直播间
                                holder.getTextView(R.id.meeting_start).text = "进入直播间"
                                holder.getTextView(R.id.meeting_start).visibility = View.VISIBLE
                                holder.getTextView(R.id.meeting_computer_play).visibility = View.GONE
                                drawable = ContextCompat.getDrawable(context, R.mipmap.icon_meeting_live)
                                // A session already in its live room cannot be deleted from this
                                // list, so the delete icon is hidden.
                                holder.getView(R.id.meeting_del).visibility = View.GONE
                            }
                            status == 2 -> {//视频播放
                                holder.getTextView(R.id.meeting_start).visibility = View.GONE
                                drawable = ContextCompat.getDrawable(context, R.mipmap.icon_meeting_playback)
                            }
                        }
                        // drawable is assigned only for status 0, 1 or 2. Its bounds use the
                        // image's minimum size, so the span draws at that natural size.
                        drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        string.setSpan(CenterAlignImageSpan(drawable), 0, 1, ImageSpan.ALIGN_BASELINE)//占一个字符status
                        // The placeholder character is shrunk to 40% and made transparent, so it
                        // only adds a narrow space after the icon.
                        string.setSpan(RelativeSizeSpan(0.4f), 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        string.setSpan(ForegroundColorSpan(Color.TRANSPARENT), 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        holder.getTextView(R.id.meeting_name).text = string
                    }
                }
                when {
                    // Editing is offered only for a mobile, not-yet-started, enabled, non-expired
                    // session.
                    !pc && status == 0 && enable && !invalid -> {
                        holder.getView(R.id.meeting_modify).visibility = View.VISIBLE
                    }
                    else -> {
                        holder.getView(R.id.meeting_modify).visibility = View.GONE
                    }
                }
                // Tapping the row: an expired session does nothing and status 0 opens the preview.
                // For status 1, a PC session is watched and a mobile one records through the
                // three-argument overload. Any other status plays back.
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        when {
                            invalid -> return
                            status == 0 -> PreviewFragment.open(context, meet.id)
                            1 == status -> when {
                                pc -> VideoFragment.play(context, "", meet.id)
                                else -> VideoFragment.record(context, "", meet.id)
                            }
                            else -> VideoFragment.play(context, "", meet.id)
                        }
                    }
                })
                // Tags are rewritten on each bind so that recycled views point at their current
                // row when onClick reads them.
                holder.getTextView(R.id.meeting_start).tag = position
                holder.getTextView(R.id.meeting_share).tag = position
                holder.getImageView(R.id.meeting_share_third).tag = position
                holder.getImageView(R.id.meeting_del).tag = position
                holder.getTextView(R.id.meeting_start).setOnClickListener(this@LiveFragment)
                holder.getTextView(R.id.meeting_share).setOnClickListener(this@LiveFragment)
                holder.getImageView(R.id.meeting_share_third).setOnClickListener(this@LiveFragment)
                holder.getImageView(R.id.meeting_del).setOnClickListener(this@LiveFragment)
                // Opens the edit page for this meeting's id, with the list's title.
                holder.getImageView(R.id.meeting_modify).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        CreateSaleLiveFragment.open(context, meet.id, "我的直播")//进入修改页
                    }
                })
            }

            /**
             * Each position is its own view type, so a holder is reused only for the same
             * position.
             */
            override fun getItemViewType(position: Int): Int {
                return position
            }

            /**
             * Every view type inflates the same row layout.
             */
            override fun getItemLayout(viewType: Int): Int = R.layout.item_meet_content
        }

    }

    /**
     * Inflates the layout and wires the list once; data is loaded later, in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_main_live)
        registerViews()
    }

    /**
     * Reloads the list every time the fragment comes back to the foreground, for example after
     * creating, editing or finishing a live on another screen.
     */
    override fun onResume() {
        super.onResume()
        refresh()
    }

    override fun registerViews() {
        (findView(R.id.meeting_create) as ImageView).setOnClickListener(this)
        // Vertical list with a 12dp divider drawn from the shared divider shape.
        meetList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        meetList.addItemDecoration(DividerItem(activity, LinearLayoutManager.VERTICAL, R.drawable.divider_shape,
                ScreenUtil.dip2px(activity, 12f), true))
        meetList.adapter = adapter
    }

    /**
     * Shared handler for the create icon and the per-row buttons. Row buttons recover their
     * Meeting from the Int position tag set in onBindViewHolder.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.meeting_create -> liveCreate()
            R.id.meeting_start -> {
                val position = v.tag as Int
                val meet = meets[position]
                // Status 0 goes through the unfinished-live and begin-time checks. Status 1
                // watches a PC session, or records a mobile one through the four-argument
                // overload. Any other status does nothing here.
                if (meet.status == 0) {
                    checkHasNotFinishedLive(meet)
                } else if (meet.status == 1) {
                    when {
                        meet.isPC -> VideoFragment.play(context, "", meet.id)
                        else ->VideoFragment.record(context, "", "", meet.id)
                    }
                }
            }
            R.id.meeting_del -> {
                val position = v.tag as Int
                liveRemove(meets[position])
            }
            R.id.meeting_share -> {
                val position = v.tag as Int
                val meeting = meets[position]
                // Opens the release selector in live mode, prefilled with this meeting and started
                // from this fragment.
                ReleaseSelector.create().selectMode(ReleaseSelector.MODE_LIVE).selectMeeting(meeting).start(this)
            }
            R.id.meeting_share_third -> {
                val position = v.tag as Int
                val meeting = meets[position]
                // Third-party sharing uses the current user's real name together with the
                // meeting's circle id, id and name.
                ShareDialog.shareLive(fragmentManager, AppUser.getUser().realName, meeting.circleId, meeting.id, meeting.name)
            }
        }
    }

    //是否要删除直播
    private fun liveRemove(meeting: Meeting) {
        // Only clickNegativeButton sends the delete request; clickPositiveButton does nothing.
        val dialog = TwoButtonDialog.newInstance("是否删除直播？", "取消", "确定")
        dialog.operator = object : TwoButtonDialog.Operator {
            override fun clickPositiveButton() {
            }

            override fun clickNegativeButton() {
                remove(meeting.id)
            }
        }
        dialog.show(fragmentManager, null)
    }

    /**
     * The time difference is now minus the scheduled start in milliseconds. For example, with a
     * start at 10:00 and the time now 9:50, timeDis is -600000, so a confirmation dialog appears.
     * At or after the start, recording opens directly.
     */
    internal fun checkStartTime(meeting: Meeting) {
        val timeDis = DateUtils.getNowTimeMills() - java.lang.Long.valueOf(meeting.beginTime)//当前时间减去预约时间
        if (timeDis < 0L) {
            val dialog = TwoButtonDialog.newInstance("还未到直播时间，确定开始直播吗?", "确定", "取消")
            dialog.operator = object : TwoButtonDialog.Operator {
                override fun clickPositiveButton() {
                    // Records with the meeting's name, through the same four-argument overload as
                    // the immediate path.
                    VideoFragment.record(context, "", meeting.name, meeting.id)
                }

                override fun clickNegativeButton() {

                }

            }
            dialog.show(fragmentManager, null)
        } else {
            VideoFragment.record(context, "", meeting.name, meeting.id)
        }
    }

    /**
     * 检查是否有未结束的直播
     */
    private fun checkHasNotFinishedLive(meeting: Meeting) {
        // Asks the server whether a live is still open. The resume dialog appears only when data
        // is an object holding meetingId and ispc, and ispc is false, which means an open mobile
        // live. Any other successful reply, including an open PC live, goes on to checkStartTime
        // for the tapped meeting.
        val builder = RequestBuilder.post()
                .url("https://api.streamhub.example/live/check")
        request(builder, object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onSuccess(response: Response) {
                hideLoading()
                if (response.isSuccess) {
                    if (response.data.isJsonObject && response.data.asJsonObject.has("meetingId") && response.data.asJsonObject.has("ispc")
                            && !response.data.asJsonObject.get("ispc").asBoolean) {
                        val meetingId = response.data.asJsonObject.get("meetingId").asString
                        // meetingName is read without a has check, unlike meetingId and ispc.
                        val name = response.data.asJsonObject.get("meetingName").asString
                        // Both buttons act on the earlier open live, not on the row that was
                        // tapped.
                        val dialog = TwoButtonDialog.newInstance("你上次的“" + response.data.asJsonObject.get("meetingName").asString + "”直播未结束", "恢复直播", "结束直播")
                        dialog.operator = object : TwoButtonDialog.Operator {
                            override fun clickPositiveButton() {
                                VideoFragment.record(context, "", name, meetingId)
                            }

                            override fun clickNegativeButton() {
                                // Ends the earlier live by its id, which runs finishLive's
                                // refresh-and-save chain.
                                finishLive(response.data.asJsonObject.get("meetingId").asString)
                            }
                        }
                        dialog.show(fragmentManager, null)
                    } else {
                        checkStartTime(meeting)
                    }
                } else {
                    // A refused check shows the server's message and starts nothing.
                    ToastUtil.show(response.message)
                }
            }

            override fun onFail(e: Throwable) {
                hideLoading()
                // A network failure shows a generic retry message.
                ToastUtil.show("发生未知错误，请重试！")
            }
        })
    }

    /**
     * 删除直播
     */
    private fun remove(meetingId: String) {
        // Sends meetingId as a query parameter. On success it shows a toast and reloads the list;
        // a refusal shows the server's message and leaves the list as it is.
        val builder = RequestBuilder.get()
                .url("https://api.streamhub.example/meeting/deletemy")
                .addParameter("meetingId", meetingId)
        request(builder, object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onSuccess(response: Response) {
                hideLoading()
                if (response.isSuccess) {
                    ToastUtil.show("删除成功")
                    refresh()
                } else {
                    ToastUtil.show(response.message)
                }
            }

            override fun onFail(e: Throwable) {
                hideLoading()
                ToastUtil.show("删除失败")
            }
        })
    }

    /**
     * 结束直播
     */
    internal fun finishLive(liveId: String) {
        // Shows no loading indicator, and a failure is silently ignored. On success it reloads the
        // list and passes the response data, serialised to JSON, on to saveRecord.
        MeetingUtil.finishMeeting(this, liveId, object : RequestListener() {
            override fun onStart() {
            }

            override fun onSuccess(response: Response) {
                if (response.isSuccess) {
                    ToastUtil.show("直播已成功结束！")
                    refresh()
                    // Called with save set to false; the JSON string is handed unchanged to the
                    // finish screen.
                    saveRecord(liveId, false, GsonUtil.newGson().toJson(response.data))//传递给保存的页面
                } else {
                    ToastUtil.show(response.message)
                }
            }

            override fun onFail(e: Throwable) {
            }
        })
    }

    /**
     * 保存直播录像
     */
    private fun saveRecord(liveId: String, save: Boolean, data: String) {
        // Sends the meeting id and the save flag as the strings "true" or "false".
        val builder = RequestBuilder.post().url("https://api.streamhub.example/live/save")
                .addParameter("meetingId", liveId)
                .addParameter("save", save.toString())
        request(builder, object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onSuccess(response: Response) {
                // Any reply that reaches onSuccess opens the finish screen, without checking
                // response.isSuccess. The JSON is passed under the key "data".
                hideLoading()
                val bundle = Bundle()
                bundle.putString("data", data)
                JumpUtil.jump(activity, RecorderFinishFragment::class.java.name, "直播结束", bundle)
            }

            override fun onFail(e: Throwable) {
                hideLoading()
            }
        })
    }

    /**
     * 创建直播
     */
    private fun liveCreate() {
        // Creation happens on a separate screen; onResume reloads the list on return.
        CreateSaleLiveFragment.create(activity)
    }

    /**
     * Loads all of the user's meetings. An unsuccessful reply or a failure leaves both homeEntity
     * and the current list untouched.
     */
    private fun refresh() {
        val builder = RequestBuilder.get()
                .url("https://api.streamhub.example/meeting/mymeetingall")
        request(builder, object : RequestListener() {
            override fun onStart() {
                showLoading()
            }

            override fun onSuccess(response: Response) {
                hideLoading()
                if (response.isSuccess) {
                    // Converts the data to MeetMainEntity before refreshView reads it.
                    homeEntity = response.convertDataToObject(MeetMainEntity::class.java)
                    refreshView()
                }
            }

            override fun onFail(e: Throwable) {
                hideLoading()
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun refreshView() {
        // The header count comes from the server's meetingCount, not from the size of meets.
        meetNum.text = "我的直播(" + homeEntity.meetingCount + ")"
        shopName.text = homeEntity.circleName
        ImageLoadUtils.loadRoundImageEX(context, homeEntity.circleHead, shopImage, 2)
        // Replaces the list wholesale before notifying, so positions stored in tags stay valid
        // only after the rebind that follows.
        meets.clear()
        meets.addAll(homeEntity.meetingtotal)
        adapter.notifyDataSetChanged()
    }

    companion object {

        /**
         * Opens this screen through JumpUtil with an empty bundle and the title shown for the
         * user's lives.
         */
        fun open(context: Context) {
            val bundle = Bundle()
            JumpUtil.jump(context, LiveFragment::class.java.name, "我的直播", bundle)
        }
    }
}
