/*
 * Builds a small summary view for a PersonalRelated entry, choosing the subclass in
 * createReleated: a reply when type is 1, otherwise by article type. Like the event cards, the
 * base constructor inflates the subclass layout, stores it, and then calls onViewCreated. Subclass
 * fields are therefore set during the super constructor and must carry no initializers. Each
 * subclass sets only text and an image on its inflated layout and keeps no state beyond the view
 * references.
 */
package net.bravivan.yilive.local.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.main.mine.entity.PersonalRelated;

public abstract class ReleatedContentView {

    private View view;

    /**
     * Type 1 takes precedence over article type. Article types 2 and 3 share the video layout, and
     * any unlisted article type returns null.
     */
    public static ReleatedContentView createReleated(Context context, PersonalRelated related) {
        int type = related.getType();
        int articleType = related.getArticletype();
        if (type == 1) {
            return new CommentReleatedContentView(context, related);
        } else {
            switch (articleType) {
                case 0:
                    return new TextReleatedContentView(context, related);
                case 1:
                    return new ImageGoodsReleatedContentView(context, related);
                case 2:
                case 3:
                    return new VideoReleatedContentView(context, related);
                case 4:
                    return new ImageReleatedContentView(context, related);
            }
        }
        return null;
    }

    /**
     * view is stored before onViewCreated so subclasses can call getView().getContext() to load
     * images.
     */
    public ReleatedContentView(Context context, PersonalRelated related) {
        view = LayoutInflater.from(context).inflate(getLayoutResId(), null);
        onViewCreated(view, related);
    }

    public View getView() {
        return view;
    }

    protected abstract int getLayoutResId();

    protected abstract void onViewCreated(View view, PersonalRelated related);


    private static class CommentReleatedContentView extends ReleatedContentView {

        private TextView comment;

        public CommentReleatedContentView(Context context, PersonalRelated related) {
            super(context, related);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.view_item_coment;
        }

        @Override
        protected void onViewCreated(View view, PersonalRelated related) {
            comment = (TextView) view.findViewById(R.id.item_tv_comment);
            // Shows only the text being replied to, not the author or title.
            comment.setText(related.getReplyTo());
        }
    }

    private static class TextReleatedContentView extends ReleatedContentView {


        private TextView titleView;
        private TextView contentView;

        public TextReleatedContentView(Context context, PersonalRelated related) {
            super(context, related);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.view_item_text;
        }

        @Override
        protected void onViewCreated(View view, PersonalRelated related) {
            titleView = (TextView) view.findViewById(R.id.item_tv_comment);
            // Renders as "author:title" in the layout's comment text view.
            titleView.setText(related.getAuthorName() + ":" + related.getTitle());
        }
    }

    private static class ImageGoodsReleatedContentView extends ReleatedContentView {

        private TextView titleTextView;
        private ImageView iconImageView;

        public ImageGoodsReleatedContentView(Context context, PersonalRelated related) {
            super(context, related);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.view_item_image;
        }

        @Override
        protected void onViewCreated(View view, PersonalRelated related) {
            titleTextView = (TextView) view.findViewById(R.id.item_iv_title);
            iconImageView = (ImageView) view.findViewById(R.id.item_iv_icon);
            titleTextView.setText(related.getAuthorName() + ":" + related.getTitle());
            // Prefers the image of content item 1, since item 0 is the title text in the
            // image-text layout. With one item or fewer it falls back to getImageorvideo().
            if (related.getContent().size() > 1) {
                ImageLoadUtils.loadImage(getView().getContext(), related.getContent().get(1).getImage(), iconImageView);
            } else {
                ImageLoadUtils.loadImage(getView().getContext(), related.getImageorvideo(), iconImageView);
            }
        }

    }

    private static class ImageReleatedContentView extends ReleatedContentView {

        private TextView titleTextView;
        private ImageView iconImageView;

        public ImageReleatedContentView(Context context, PersonalRelated related) {
            super(context, related);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.view_item_image;
        }

        @Override
        protected void onViewCreated(View view, PersonalRelated related) {
            titleTextView = (TextView) view.findViewById(R.id.item_iv_title);
            iconImageView = (ImageView) view.findViewById(R.id.item_iv_icon);
            titleTextView.setText(related.getAuthorName() + ":" + related.getTitle());
            // With one content item or fewer, no image is loaded and the icon keeps its layout
            // default. There is no fallback to getImageorvideo() here.
            if (related.getContent().size() > 1) {
                ImageLoadUtils.loadImage(getView().getContext(), related.getContent().get(1).getImage(), iconImageView);
            }
        }

    }

    private static class VideoReleatedContentView extends ReleatedContentView {

        private ImageView iconImageView;
        private TextView titleTextView;

        public VideoReleatedContentView(Context context, PersonalRelated related) {
            super(context, related);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.view_item_live;
        }

        @Override
        protected void onViewCreated(View view, PersonalRelated related) {
            titleTextView = (TextView) view.findViewById(R.id.item_iv_title);
            iconImageView = (ImageView) view.findViewById(R.id.item_iv_icon);
            titleTextView.setText(related.getAuthorName() + ":" + related.getTitle());
            // Loads getImageorvideo() directly as the thumbnail, without the size variants the
            // event cards request through Utils.
            ImageLoadUtils.loadImage(getView().getContext(), related.getImageorvideo(), iconImageView);
        }
    }
}
