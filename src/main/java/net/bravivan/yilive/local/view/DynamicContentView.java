/*
 * Turns an Event into one inflated card view, choosing a subclass by event type in
 * createDynamicContent. The base constructor inflates the subclass layout, stores it, and only
 * then calls onViewCreated, so subclass helpers can reach the context through getView(). Video and
 * live cards keep their cover and player views in fields so a caller can use getVideoView and
 * switch between cover and playback with startPlay and endPlay. The video card receives its
 * VideoInfo only after the base constructor returns, so it fills itself in onInitialInfo, and its
 * size is set later by setVideoSize.
 */
package net.bravivan.yilive.local.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.List;

import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.goods.GoodsDetailFragment;
import net.bravivan.yilive.main.local.entity.Event;
import net.bravivan.yilive.main.local.entity.VideoInfo;
import net.bravivan.yilive.main.local.entity.VodInfo;
import net.bravivan.yilive.view.GifView;

public abstract class DynamicContentView {

    private View view;

    /**
     * Maps event types 0 to 4 to the five card kinds; any other type returns null, so callers must
     * check the result. videoInfo is read only for type 3 and may be null there.
     */
    public static DynamicContentView createDynamicContent(Context context, Event event, VideoInfo videoInfo) {
        DynamicContentView contentView = null;
        switch (event.getType()) {
            case 0:
                contentView = new TextDynamicContentView(context, event);
                break;
            case 1:
                contentView = new ImageGoodsDynamicContentView(context, event);
                break;
            case 2:
                contentView = new LiveDynamicContentView(context, event);
                break;
            case 3:
                contentView = new VideoDynamicContentView(context, event, videoInfo);
                break;
            case 4:
                contentView = new ImageTextDynamicContentView(context, event);
                break;
        }
        return contentView;
    }

    /**
     * getLayoutResId and onViewCreated run inside this super constructor, before the subclass's
     * own field initializers. Fields assigned in onViewCreated must therefore have no initializer
     * (not even = null), or it would overwrite them afterwards. Inflating with a null root drops
     * the layout's root layout_ attributes.
     */
    public DynamicContentView(Context context, Event event) {
        view = LayoutInflater.from(context).inflate(getLayoutResId(), null);
        // view must be assigned before this call because subclass helpers call
        // getView().getContext() while onViewCreated is still running.
        onViewCreated(view, event);
    }

    public View getView() {
        return view;
    }

    protected abstract int getLayoutResId();

    protected abstract void onViewCreated(View view, Event event);

    public static class VideoDynamicContentView extends DynamicContentView {

        /**
         * Card content width: screen width minus 32dp, computed in onInitialInfo and reused by
         * setVideoSize.
         */
        private int videoWidth;
        private View videoContainer;
        private ImageView coverImageView;
        private TextView distanceTextView;
        private TXCloudVideoView videoView;
        private View controlButton;

        /**
         * The views are looked up in onInitialInfo after super returns, because onViewCreated runs
         * before videoInfo can be stored.
         */
        public VideoDynamicContentView(Context context, Event event, VideoInfo videoInfo) {
            super(context, event);
            onInitialInfo(getView(), videoInfo);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.view_local_content_video;
        }

        @Override
        protected void onViewCreated(View view, Event event) {

        }

        /**
         * With a null videoInfo the cover image and duration text keep their layout defaults, but
         * the view fields are still bound, so startPlay and endPlay work.
         */
        protected void onInitialInfo(View view, VideoInfo videoInfo) {
            videoWidth = ScreenUtil.getScreenWidth(view.getContext()) - ScreenUtil.dip2px(view.getContext(), 32);
            videoContainer = view.findViewById(R.id.video_container);
            coverImageView = (ImageView) view.findViewById(R.id.video_cover);
            distanceTextView = (TextView) view.findViewById(R.id.video_distance);
            videoView = (TXCloudVideoView) view.findViewById(R.id.video_player);
            controlButton = view.findViewById(R.id.video_controller);

            if (videoInfo!=null)
            {
                ImageLoadUtils.loadRoundImage(view.getContext(), Utils.getBigImageUrl(videoInfo.getCoverURL()), coverImageView, R.mipmap.common_default, 4);
                distanceTextView.setText(getDistance(videoInfo.getDuration()));
            }
        }

        /**
         * Splits a duration in seconds into zero-padded hours, minutes and seconds. For example,
         * 3725 gives hour 1, minute (3725-3600)/60 = 2, second 125-120 = 5, which prints as
         * "01:02:05". Hours can exceed two digits.
         */
        private String getDistance(int time) {
            int hour = time / 60 / 60;
            int minute = (time - hour * 60 * 60) / 60;
            int second = (time - hour * 60 * 60 - minute * 60);
            return String.format("%02d:%02d:%02d", hour, minute, second);
        }

        /**
         * Keeps the container at videoWidth and scales its height by the video's aspect ratio. For
         * example, videoWidth 1000 and a 1920x1080 video give (int)(1000*1080/1920.0) = 562. A
         * zero width, or any exception such as a null vodInfo, falls back to a square videoWidth
         * by videoWidth.
         */
        public void setVideoSize(VodInfo vodInfo) {
            LinearLayout.LayoutParams params;
            try {
                // The division is done in float, which would not throw on zero, so the zero width
                // is rejected explicitly to reach the square fallback.
                if (vodInfo.getWidth() == 0) throw new ArithmeticException("video width is zero");
                params = new LinearLayout.LayoutParams(videoWidth, (int) ((float) videoWidth * vodInfo.getHeight() / vodInfo.getWidth()));
                videoContainer.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
                params = new LinearLayout.LayoutParams(videoWidth, videoWidth);
                videoContainer.setLayoutParams(params);
            }
        }

        public TXCloudVideoView getVideoView() {
            return videoView;
        }

        /**
         * Hides the cover and control button and shows the player. endPlay reverses this. Both
         * require onInitialInfo to have run, which the constructor guarantees.
         */
        public void startPlay() {
            coverImageView.setVisibility(View.GONE);
            controlButton.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
        }

        public void endPlay() {
            coverImageView.setVisibility(View.VISIBLE);
            controlButton.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
        }
    }

    public static class LiveDynamicContentView extends DynamicContentView {

        private FrameLayout videoContainer;
        private int videoWidth;
        private int videoHeight;
        private ImageView coverView;
        private TXCloudVideoView videoView;

        public LiveDynamicContentView(Context context, Event event) {
            super(context, event);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.view_local_content_live_over;
        }

        @Override
        protected void onViewCreated(View view, Event event) {
            videoWidth = ScreenUtil.getScreenWidth(view.getContext()) - ScreenUtil.dip2px(view.getContext(), 32);
            // Fixed 16:9 box. A width of 1000 px gives 1000/16*9 = 562 px.
            videoHeight = (int) (videoWidth / 16.0f * 9.0f);
            videoContainer = (FrameLayout) view.findViewById(R.id.live_container);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(videoWidth, videoHeight);
            videoContainer.setLayoutParams(params);

            // Reads only the first commodity, so getMeetingGoodBase() must be non-empty. Types 0,
            // 1 and 2 pick the not-started, ongoing and finished layouts. Any other value adds no
            // child, which leaves coverView and videoView null.
            switch (event.getMeetingGoodBase().get(0).getMeetingType()) {
                case 0:
                    videoContainer.addView(createNotStartView(event));
                    break;
                case 1:
                    videoContainer.addView(createIngView(event));
                    break;
                case 2:
                    videoContainer.addView(createOverView(event));
                    break;
            }
        }

        private View createNotStartView(Event event) {
            View view = LayoutInflater.from(getView().getContext()).inflate(R.layout.item_main_local_content_live_not_start, null);
            coverView = (ImageView) view.findViewById(R.id.live_cover);
            ImageLoadUtils.loadRoundImage(getView().getContext(), Utils.getMiddleImageUrl(event.getMeetingGoodBase().get(0).getImageorvideo()), coverView, R.mipmap.common_default, 4);
            return view;
        }

        /**
         * Only this branch binds videoView, so getVideoView returns null for not-started and
         * finished events. It also starts the GIF animation as soon as the card is built.
         */
        private View createIngView(Event event) {
            View view = LayoutInflater.from(getView().getContext()).inflate(R.layout.item_main_local_content_live_ing, null);
            coverView = (ImageView) view.findViewById(R.id.video_cover);
            ImageLoadUtils.loadRoundImage(getView().getContext(), Utils.getMiddleImageUrl(event.getMeetingGoodBase().get(0).getImageorvideo()), coverView, R.mipmap.common_default, 4);
            ((TextView) view.findViewById(R.id.live_watch_count)).setText(event.getMeetingGoodBase().get(0).getNumberOfPeak() + "人观看");
            videoView = (TXCloudVideoView) view.findViewById(R.id.video_player);
            GifView gifView = (GifView) view.findViewById(R.id.live_ing_anim);
            gifView.setGifResource(R.mipmap.living_gif);
            gifView.play();
            return view;
        }

        private View createOverView(Event event) {
            View view = LayoutInflater.from(getView().getContext()).inflate(R.layout.item_main_local_content_live_over, null);
            coverView = (ImageView) view.findViewById(R.id.live_cover);
            ImageLoadUtils.loadRoundImage(getView().getContext(), Utils.getMiddleImageUrl(event.getMeetingGoodBase().get(0).getImageorvideo()), coverView, R.mipmap.common_default, 4);
            ((TextView) view.findViewById(R.id.live_watch_count)).setText(event.getMeetingGoodBase().get(0).getNumberOfPeak() + "人观看");
            ((TextView) view.findViewById(R.id.live_over_date)).setText(DateUtils.date2String(event.getMeetingGoodBase().get(0).getTime(), "MM-dd"));
            return view;
        }

        public TXCloudVideoView getVideoView() {
            return videoView;
        }

        /**
         * The null check covers the case where the meeting type matched no branch and no cover was
         * created.
         */
        public void startPlay() {
            if (coverView != null)
                coverView.setVisibility(View.GONE);
        }

        public void endPlay() {
            if (coverView != null)
                coverView.setVisibility(View.VISIBLE);
        }
    }

    private static class TextDynamicContentView extends DynamicContentView {

        private TextView contentView;

        public TextDynamicContentView(Context context, Event event) {
            super(context, event);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.view_local_content_text;
        }

        @Override
        protected void onViewCreated(View view, Event event) {
            contentView = (TextView) view.findViewById(R.id.text_content);
            // Shows only the first content item's text. An empty list leaves the layout's default
            // text, and a null list would throw.
            if (!event.getContent().isEmpty())
                contentView.setText(event.getContent().get(0).getText());
        }

    }

    private static class ImageGoodsDynamicContentView extends DynamicContentView {

        private TextView titleTextView;
        private LinearLayout imagesLayout;

        public ImageGoodsDynamicContentView(Context context, Event event) {
            super(context, event);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.view_local_content_text_image;
        }

        @Override
        protected void onViewCreated(View view, Event event) {
            titleTextView = (TextView) view.findViewById(R.id.text_image_title);
            imagesLayout = (LinearLayout) view.findViewById(R.id.text_image_images);
            // Item 0 supplies only the title, and its describe text hides the title when empty.
            // Items from index 1 on become rows. A null or empty list leaves both title and rows
            // at the layout defaults.
            List<Event.Commodity> contentList = event.getMeetingGoodBase();
            if (contentList != null && contentList.size() > 0) {
                if (!TextUtils.isEmpty(contentList.get(0).getDescribe())) {
                    titleTextView.setText(contentList.get(0).getDescribe());
                } else {
                    titleTextView.setVisibility(View.GONE);
                }
                for (int index = 1; index < contentList.size(); index++) {
                    Event.Commodity imageText = contentList.get(index);
                    // An item missing either the good id or the name cannot link to a product, so
                    // it becomes a plain image-and-text row. Only items with both get a commodity
                    // card.
                    if (TextUtils.isEmpty(imageText.getMeetingGoodId()) || TextUtils.isEmpty(imageText.getMeetingGoodName())) {
                        imagesLayout.addView(createTextImage(imageText));
                    } else {
                        imagesLayout.addView(createCommodityImage(imageText));
                    }
                }
            }
        }

        /**
         * Unlike the image-text card, this loads the image even when the URL is empty and never
         * hides the icon.
         */
        private View createTextImage(Event.Commodity commodity) {
            View textImage = LayoutInflater.from(getView().getContext()).inflate(R.layout.view_item_local_content_text_image, null);
            ImageView iconImageView = (ImageView) textImage.findViewById(R.id.text_image_icon);
            TextView contentTextView = (TextView) textImage.findViewById(R.id.text_image_content);
            ImageLoadUtils.loadImage(getView().getContext(), Utils.getBigImageUrl(commodity.getImageorvideo()), iconImageView);
            contentTextView.setText(commodity.getDescribe());
            return textImage;
        }

        private View createCommodityImage(final Event.Commodity commodity) {
            View goodsItem = LayoutInflater.from(getView().getContext()).inflate(R.layout.view_item_local_content_commodity_text, null);
            ImageView imageView = (ImageView) goodsItem.findViewById(R.id.item_iv_image);
            TextView nameTextView = (TextView) goodsItem.findViewById(R.id.item_tv_name);
            TextView priceTextView = (TextView) goodsItem.findViewById(R.id.item_tv_desc);
            TextView commentTextView = (TextView) goodsItem.findViewById(R.id.text_image_content);
            TextView checkTextView = (TextView) goodsItem.findViewById(R.id.item_tv_product);
            ImageLoadUtils.loadImage(getView().getContext(), Utils.getBigImageUrl(commodity.getImageorvideo()), imageView);
            nameTextView.setText(commodity.getMeetingGoodName());
            // Shows the minimum price behind a ¥ sign, formatted by Utils.getMoneyString.
            priceTextView.setText("¥" + Utils.getMoneyString(Double.valueOf(commodity.getMinprice())));
            commentTextView.setText(commodity.getDescribe());
            checkTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens goods detail for this commodity's id, with an empty string as the
                    // second argument.
                    GoodsDetailFragment.showGoodsDetail(v.getContext(), "", commodity.getMeetingGoodId());
                }
            });
            return goodsItem;
        }
    }

    private static class ImageTextDynamicContentView extends DynamicContentView {

        private TextView titleTextView;
        private LinearLayout imagesLayout;

        public ImageTextDynamicContentView(Context context, Event event) {
            super(context, event);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.view_local_content_text_image;
        }

        @Override
        protected void onViewCreated(View view, Event event) {
            titleTextView = (TextView) view.findViewById(R.id.text_image_title);
            imagesLayout = (LinearLayout) view.findViewById(R.id.text_image_images);
            // This title is always replaced or hidden by the next branch, so the text the card
            // finally shows comes from content item 0. get(0) requires a non-empty content list.
            titleTextView.setText(event.getTitle());
            List<Event.Content> contentList = event.getContent();
            if (TextUtils.isEmpty(contentList.get(0).getText())) {
                titleTextView.setVisibility(View.GONE);
            } else {
                titleTextView.setText(contentList.get(0).getText());
            }
            // Items from index 1 on each become an image-and-text row, in list order.
            for (int index = 1; index < contentList.size(); index++) {
                Event.Content imageText = contentList.get(index);
                imagesLayout.addView(createTextImage(imageText));
            }
        }

        private View createTextImage(Event.Content imageText) {
            View textImage = LayoutInflater.from(getView().getContext()).inflate(R.layout.view_item_local_content_text_image, null);
            ImageView iconImageView = (ImageView) textImage.findViewById(R.id.text_image_icon);
            TextView contentTextView = (TextView) textImage.findViewById(R.id.text_image_content);
            // Hides the icon when the item has no image, so text-only items take no image space.
            if (!TextUtils.isEmpty(imageText.getImage())) {
                ImageLoadUtils.loadImage(getView().getContext(), Utils.getBigImageUrl(imageText.getImage()), iconImageView);
            } else {
                iconImageView.setVisibility(View.GONE);
            }
            contentTextView.setText(imageText.getText());
            return textImage;
        }


    }
}
