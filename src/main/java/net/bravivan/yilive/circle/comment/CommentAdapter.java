/*
 * Lists circle comments kept in its own list, which addComments appends to and clear empties, each
 * followed by a full refresh. Each row shows avatar, author, formatted time, text and commodity
 * name. The commodity view carries the commodity id as its tag, and clicking it opens goods detail
 * for that id. Attached images go into a grid whose cell size is worked out from screen width
 * once, in the constructor.
 */
package net.bravivan.yilive.circle.comment;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.goods.adapter.CommentImageAdapter;
import net.bravivan.yilive.goods.entity.Comment;
import net.bravivan.yilive.view.FixedGridRecyclerView;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class CommentAdapter extends EasyAdapter implements View.OnClickListener {

    private List<Comment> comments = new ArrayList<>();

    private int imageWidth;

    public CommentAdapter(Context context) {
        super(context);
        // Splits screen width, minus 44dp of padding and gaps, into three equal cells. For
        // example, 1080px wide with 44dp giving 132px: (1080 - 132) / 3 = 316px per image.
        imageWidth = (int) ((ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2pxbyFloat(context, 44)) / 3);
    }

    public void addComments(List<Comment> list) {
        comments.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        comments.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_circle_comment;
    }

    @Override
    public void onBindViewHolder(EasyViewHolder easyViewHolder, int i) {
        Comment comment = comments.get(i);
        ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(comment.getHead()), easyViewHolder.getImageView(R.id.comment_head));
        easyViewHolder.getTextView(R.id.comment_name).setText(comment.getEvaluationPerson());
        easyViewHolder.getTextView(R.id.comment_time).setText(getCommentTime(comment.getAddTime()));
        easyViewHolder.getTextView(R.id.comment_desc).setText(comment.getEvaluationContent());
        easyViewHolder.getTextView(R.id.comment_commodity).setText(comment.getCommodityName());
        // The commodity id is stored as the tag so onClick can read it back. This adapter is the
        // one listener for all rows.
        easyViewHolder.getView(R.id.comment_commodity).setTag(comment.getCommodityId());
        easyViewHolder.getView(R.id.comment_commodity).setOnClickListener(this);
        FixedGridRecyclerView imagesRecyclerView = (FixedGridRecyclerView) easyViewHolder.getView(R.id.comment_images);
        // The grid rows get the same size as the width handed to CommentImageAdapter below.
        imagesRecyclerView.setItemHeight(imageWidth);
        ArrayList<String> images = comment.getImageArrayList().getImageList();
        // VISIBLE is set explicitly in the other branch, because a recycled row may have been
        // hidden by an earlier bind.
        if (images.isEmpty()) {
            imagesRecyclerView.setVisibility(View.GONE);
        } else {
            imagesRecyclerView.setVisibility(View.VISIBLE);
            imagesRecyclerView.setAdapter(new CommentImageAdapter(getContext(), imageWidth, images));
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Shows the year only when the comment's calendar year differs from the current one, both in
     * the default time zone. A time from this year gives "MM-dd HH:mm"; one from last year gives
     * "yyyy-MM-dd HH:mm".
     */
    public static String getCommentTime(long milliseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        if (calendar.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)) {
            return DateUtils.date2String(milliseconds, "yyyy-MM-dd HH:mm");
        } else {
            return DateUtils.date2String(milliseconds, "MM-dd HH:mm");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_commodity:
                // Passes an empty first argument and the commodity id read from the tag set in
                // onBindViewHolder.
                GoodsDetailFragment.showGoodsDetail(getContext(), "", (String) v.getTag());
                break;
            default:
                break;
        }
    }
}
