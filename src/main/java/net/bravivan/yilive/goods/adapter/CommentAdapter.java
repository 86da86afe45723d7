/*
 * Binds goods comments into list rows, one per comment. Each row shows the reviewer's avatar,
 * name, formatted time, star score and text, plus a grid of attached images when there are any.
 * Comments only accumulate, through addComments, which appends them and refreshes the whole list.
 * The constructor works out one image cell width from the screen width, and each row's grid and
 * its CommentImageAdapter reuse that width so that thumbnails are square cells sized to fit three
 * across.
 */
package net.bravivan.yilive.goods.adapter;

import android.content.Context;
import android.view.View;

import com.example.xlhratingbar_lib.XLHRatingBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.goods.entity.Comment;
import net.bravivan.yilive.view.FixedGridRecyclerView;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 商品评论列表的Adapter
 */
public class CommentAdapter extends EasyAdapter {

    public List<Comment> comments = new ArrayList<>();
    private int imageWidth;

    /**
     * A comment from the current calendar year prints as month-day hour:minute; one from any other
     * year also gets the four-digit year in front.
     */
    public static String getCommentTime(long addTime) {
        Calendar commentTime = Calendar.getInstance();
        commentTime.setTimeInMillis(addTime);
        if (commentTime.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)) {
            return DateUtils.date2String(addTime, "yyyy-MM-dd HH:mm");
        }
        return DateUtils.date2String(addTime, "MM-dd HH:mm");
    }

    public CommentAdapter(Context context) {
        super(context);
        // The cell width is the screen width minus 44dp, split in three. For example, a 1080px
        // screen at density 3 gives (1080 - 132) / 3 = 316px.
        imageWidth = (int) ((ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2pxbyFloat(context, 44.0f)) / 3.0f);
    }

    public void addComments(List<Comment> comments) {
        // New comments are appended rather than replacing the list, so each page that is loaded
        // lands after the rows already shown.
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(EasyViewHolder holder, int position) {
        Comment comment = comments.get(position);
        ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(comment.getHead()), holder.getImageView(R.id.comment_head));
        holder.getTextView(R.id.comment_name).setText(comment.getEvaluationPerson());
        holder.getTextView(R.id.comment_time).setText(getCommentTime(comment.getAddTime()));
        XLHRatingBar ratingBar = (XLHRatingBar) holder.getView(R.id.comment_score);
        ratingBar.setCountSelected(comment.getEvaluationOfStar());
        holder.getTextView(R.id.comment_content).setText(comment.getEvaluationContent());
        FixedGridRecyclerView imageContainer = (FixedGridRecyclerView) holder.getView(R.id.comment_images);
        // Grid rows are set to the cell width so that each row matches the square thumbnails.
        imageContainer.setItemHeight(imageWidth);
        ArrayList<String> imageList = comment.getImageArrayList().getImageList();
        // A comment without images hides its grid so it takes no space; otherwise a fresh
        // CommentImageAdapter is built on every bind.
        if (imageList.isEmpty()) {
            imageContainer.setVisibility(View.GONE);
        } else {
            imageContainer.setVisibility(View.VISIBLE);
            imageContainer.setAdapter(new CommentImageAdapter(getContext(), imageWidth, imageList));
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_goods_comment;
    }
}
