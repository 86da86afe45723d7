/*
 * Builds the body view of a local feed item from an Event, choosing one of five layouts by the
 * event's type code. The static factory picks a subclass. The base constructor inflates that
 * subclass's layout, stores the optional VideoInfoGetter and then calls onViewCreated, where each
 * subclass finds its child views and fills them from the event. Callers take the finished tree
 * through getView. Image layouts show either one wide 16:9 image or up to three square thumbnails;
 * the live layout adds a state-specific overlay with its own tap action; the video layout asks the
 * getter for the cover and duration.
 */
package net.bravivan.yilive.main.local.itemContentView;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.live.PreviewFragment;
import net.bravivan.yilive.live.VideoFragment;
import net.bravivan.yilive.main.local.entity.Event;
import net.bravivan.yilive.main.local.entity.VideoInfo;
import net.bravivan.yilive.view.GifView;

/**
 * onViewCreated runs inside this constructor, before subclass field initializers, so a subclass
 * must not give initial values to fields it sets in onViewCreated: an initializer would overwrite
 * what onViewCreated stored.
 */
public abstract class ItemContentView {

    /**
     * Root of the inflated layout. It is assigned before onViewCreated runs, so subclass helpers
     * may call getView() from inside that method.
     */
    private View view;
    /**
     * Only the video subclass receives a getter; the two-argument constructor passes null.
     */
    protected VideoInfoGetter videoInfoGetter;

    /**
     * Maps the event type code to a subclass: 0 plain text, 1 images with goods, 2 live, 3 video,
     * 4 images with text. Any other code falls through the switch and returns null, so callers
     * must check the result before calling getView. Only type 3 is handed the getter.
     */
    public static ItemContentView createItemContentView(Context context, Event event, VideoInfoGetter videoInfoGetter){
        switch (event.getType()){
            case 0:
                return new TextItemContentView(context, event);
            case 1:
                return new ImageGoodsItemContentView(context, event);
            case 2:
                return new LiveItemContentView(context, event);
            case 3:
                return new VideoItemContentView(context, event, videoInfoGetter);
            case 4:
                return new ImageTextItemContentView(context, event);
        }
        return null;
    }

    public ItemContentView(Context context, Event event){
        this(context, event, null);
    }

    public ItemContentView(Context context, Event event, VideoInfoGetter videoInfoGetter){
        // Inflated with no parent, so the root's layout_ attributes from XML are not applied.
        // getLayoutResId is a virtual call made from the constructor and must not depend on
        // subclass fields, which are not yet set.
        view = LayoutInflater.from(context).inflate(getLayoutResId(), null);
        // Stored before onViewCreated so the video subclass can query it during setup.
        this.videoInfoGetter = videoInfoGetter;
        onViewCreated(view, event);
    }

    public View getView() {
        return view;
    }

    protected abstract int getLayoutResId();
    /**
     * Called once from the constructor with the freshly inflated root; subclasses bind their child
     * views and fill them from the event here.
     */
    protected abstract void onViewCreated(View view, Event event);

    /**
     * 单纯文字
     */
    private static class TextItemContentView extends ItemContentView{

        private TextView titleTextView;
        private TextView contentTextView;
        private TextView moreTextView;

        public TextItemContentView(Context context, Event event) {
            super(context, event);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.item_main_local_content_text;
        }

        @Override
        protected void onViewCreated(View view, Event event) {
            titleTextView = (TextView) view.findViewById(R.id.text_title);
            contentTextView = (TextView) view.findViewById(R.id.text_content);
            moreTextView = (TextView) view.findViewById(R.id.text_more);
            titleTextView.setText(event.getTitle());
            // The more label starts hidden, though it still takes space, and is revealed only when
            // the text gets cut off.
            moreTextView.setVisibility(View.INVISIBLE);
            // Only the first content entry's text is shown. With an empty content list the body
            // stays blank and the more label stays hidden.
            if(!event.getContent().isEmpty()){
                contentTextView.setText(event.getContent().get(0).getText());
                // Posted so the check runs after the TextView has been laid out. Before layout,
                // getLayout can be null and no ellipsis is known yet.
                contentTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        Layout layout = contentTextView.getLayout();
                        if(layout != null){
                            int lines = layout.getLineCount();
                            if(lines > 0){
                                // A positive ellipsis count on the last visible line means the
                                // layout truncated the text, so the more label is shown.
                                if(layout.getEllipsisCount(lines -1) > 0){
                                    moreTextView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 文字和图片
     */
    private static class ImageTextItemContentView extends ItemContentView{

        private TextView titleTextView;
        private LinearLayout imagesLayout;
        private int singleImageWidth, singleImageHeight;
        private int tripleImageMargin;
        private int tripleImageSize;

        public ImageTextItemContentView(Context context, Event event) {
            super(context, event);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.item_main_local_content_text_image;
        }

        @Override
        protected void onViewCreated(View view, Event event) {
            // Width of one full image is the screen width minus 32dp of side space. For example, a
            // 1080px screen at density 3 gives 1080 - 96 = 984px, and the 16:9 height is 984 / 16
            // * 9 = 553.5, truncated to 553.
            singleImageWidth = ScreenUtil.getScreenWidth(view.getContext()) - ScreenUtil.dip2px(view.getContext(), 32);
            singleImageHeight = (int) ((singleImageWidth/16f) * 9);
            tripleImageMargin = ScreenUtil.dip2px(view.getContext(), 4);
            // Three squares and two gaps fill exactly the single-image width. With 984px and a
            // 12px gap, (984 - 24) / 3 = 320px per square.
            tripleImageSize = (int) ((singleImageWidth - 2 * tripleImageMargin) / 3f);//最多3个图片，留两个margin

            titleTextView = (TextView) view.findViewById(R.id.text_image_title);
            imagesLayout = (LinearLayout) view.findViewById(R.id.text_image_images);
            titleTextView.setText(event.getTitle());
            List<Event.Content> content = event.getContent();
            List<String> images = new ArrayList<>();
            // Collects only non-empty image URLs, in content order; entries that carry text only
            // are skipped.
            for (int i = 0; i < content.size(); i++) {
                String image = content.get(i).getImage();
                if(!TextUtils.isEmpty(image)) {
                    images.add(image);
                }
            }
            // One image gets the wide 16:9 view. Two or more images show at most the first three
            // as thumbnails. With no images the row is left empty.
            if(images.size() > 0){
                if(images.size() == 1){
                    imagesLayout.addView(createSingleImage(images.get(0)));
                }else {
                    for (int i = 0; i < 3 && images.size() > i; i++) {
                        imagesLayout.addView(createTripleImage(images.get(i)));
                    }
                }
            }
        }

        /**
         * Wide single image with the default placeholder and 4-unit rounded corners.
         */
        private ImageView createSingleImage(String url){
            ImageView imageView = new ImageView(getView().getContext());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(singleImageWidth, singleImageHeight));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoadUtils.loadRoundImage(getView().getContext(), url, imageView, R.mipmap.common_default, 4);
            return imageView;
        }

        /**
         * Square thumbnail whose right margin forms the gap to the next one. It is loaded without
         * the placeholder that the single image uses.
         */
        private ImageView createTripleImage(String url){
            ImageView imageView = new ImageView(getView().getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tripleImageSize, tripleImageSize);
            params.rightMargin = tripleImageMargin;
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoadUtils.loadRoundImage(getView().getContext(), url, imageView, 4);
            return imageView;
        }
    }

    /**
     * 文字、图片和商品
     */
    private static class ImageGoodsItemContentView extends ItemContentView{

        private TextView titleTextView;
        private LinearLayout imagesLayout;
        private int singleImageWidth, singleImageHeight;
        private int tripleImageMargin;
        private int tripleImageSize;

        public ImageGoodsItemContentView(Context context, Event event) {
            super(context, event);
        }

        @Override
        protected int getLayoutResId() {
            // Shares the text-and-image layout and its view ids with the image-text subclass.
            return R.layout.item_main_local_content_text_image;
        }

        @Override
        protected void onViewCreated(View view, Event event) {
            singleImageWidth = ScreenUtil.getScreenWidth(view.getContext()) - ScreenUtil.dip2px(view.getContext(), 32);
            singleImageHeight = (int) ((singleImageWidth/16f) * 9);
            tripleImageMargin = ScreenUtil.dip2px(view.getContext(), 4);
            tripleImageSize = (int) ((singleImageWidth - 2 * tripleImageMargin) / 3f);//最多3个图片，留两个margin

            titleTextView = (TextView) view.findViewById(R.id.text_image_title);
            imagesLayout = (LinearLayout) view.findViewById(R.id.text_image_images);
            titleTextView.setText(event.getTitle());
            // The goods list may be null. Its images are appended after the content images, so
            // goods pictures come last in the row.
            List<Event.Commodity> meetingGoods = event.getMeetingGoodBase();
            List<Event.Content> content = event.getContent();
            List<String> images = new ArrayList<>();
            for (Event.Content item : content) {
                String image = item.getImage();
                if(!TextUtils.isEmpty(image)) {
                    images.add(image);
                }
            }
            if(meetingGoods != null){
                for (Event.Commodity commodity : meetingGoods) {
                    String image = commodity.getImageorvideo();
                    if(!TextUtils.isEmpty(image)){
                        images.add(image);
                    }
                }
            }
            if(images.size() > 0){
                if(images.size() == 1){
                    imagesLayout.addView(createSingleImage(images.get(0)));
                }else {
                    for (int i = 0; i < 3 && images.size() > i; i++) {
                        // The goods overlay goes on the last thumbnail shown, and only if there is
                        // at least one goods entry. That is index 2 when there are three or more
                        // images, otherwise the final index: with 5 images it is slot 2, with 2
                        // images slot 1. A lone image takes the single-image branch and gets no
                        // overlay. The count shown comes from the first goods entry.
                        if((i == images.size() - 1 || i == 2) && meetingGoods != null && meetingGoods.size() > 0){
                            imagesLayout.addView(createLastImage(images.get(i), meetingGoods.get(0).getCommoditycount()));
                        }else {
                            imagesLayout.addView(createTripleImage(images.get(i)));
                        }
                    }
                }
            }
        }

        private ImageView createSingleImage(String url){
            ImageView imageView = new ImageView(getView().getContext());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(singleImageWidth, singleImageHeight));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoadUtils.loadRoundImage(getView().getContext(), url, imageView, R.mipmap.common_default, 4);
            return imageView;
        }

        private ImageView createTripleImage(String url){
            ImageView imageView = new ImageView(getView().getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tripleImageSize, tripleImageSize);
            params.rightMargin = tripleImageMargin;
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoadUtils.loadRoundImage(getView().getContext(), url, imageView, 4);
            return imageView;
        }

        /**
         * Inflates a thumbnail-sized cell holding the image and a goods count caption. Unlike
         * createTripleImage, it sets no right margin, and the count string is inserted as given.
         */
        private View createLastImage(String url, String goodsCount){
            View view = LayoutInflater.from(getView().getContext()).inflate(R.layout.item_main_local_content_image_goods_last_image, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(tripleImageSize, tripleImageSize));
            ImageView imageView = (ImageView) view.findViewById(R.id.goods_image);
            TextView goodsCountTextView = (TextView) view.findViewById(R.id.goods_count);
            ImageLoadUtils.loadRoundImage(getView().getContext(), url, imageView, 4);
            goodsCountTextView.setText("共" + goodsCount + "件商品");
            return view;
        }
    }

    /**
     * 视频
     */
    private static class VideoItemContentView extends ItemContentView{

        private TextView titleTextView;
        private View videoContainer;
        private ImageView coverImageView;
        private TextView distanceTextView;
        private int videoWidth, videoHeight;

        public VideoItemContentView(Context context, Event event, VideoInfoGetter videoInfoGetter) {
            super(context, event, videoInfoGetter);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.item_main_local_content_video;
        }

        @Override
        protected void onViewCreated(View view, Event event) {
            // Same 16:9 sizing as the image layouts: the full width less 32dp.
            videoWidth = ScreenUtil.getScreenWidth(view.getContext()) - ScreenUtil.dip2px(view.getContext(), 32);
            videoHeight = (int) ((videoWidth/16f) * 9);
            titleTextView = (TextView) view.findViewById(R.id.video_title);
            videoContainer = view.findViewById(R.id.video_container);
            coverImageView = (ImageView) view.findViewById(R.id.video_cover);
            distanceTextView = (TextView) view.findViewById(R.id.video_distance);
            titleTextView.setText(event.getTitle());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(videoWidth, videoHeight);
            videoContainer.setLayoutParams(params);

            // The event's image-or-video field holds the id that is looked up in the getter. This
            // subclass needs a non-null getter, which the factory passes only for type 3.
            String videoId = event.getImageorvideo();
            VideoInfo videoInfo = videoInfoGetter.getVideoInfo(videoId);
            // When the getter has no info for the id, the cover and duration keep their layout
            // defaults.
            if(videoInfo != null){
                ImageLoadUtils.loadRoundImage(view.getContext(), videoInfo.getCoverURL(), coverImageView, R.mipmap.common_default, 4);
                distanceTextView.setText(getDistance(videoInfo.getDuration()));
            }
        }

        /**
         * Splits a count of seconds into hours, minutes and seconds, each printed with at least
         * two digits. For 3725: h = 1, m = (3725 - 3600) / 60 = 2, s = 3725 - 3600 - 120 = 5,
         * giving 01:02:05.
         */
        private String getDistance(int videoDistance){
            int h = videoDistance/ 60 / 60;
            int m = (videoDistance - h * 60 * 60) / 60;
            int s = videoDistance - h * 60 * 60 - m * 60;
            return String.format("%02d:%02d:%02d", h, m, s);
        }
    }

    /**
     * 直播
     */
    private static class LiveItemContentView extends ItemContentView{

        private ImageView liveTypeImageView;
        private TextView titleTextView;
        private FrameLayout videoContainer;
        private int videoWidth, videoHeight;

        public LiveItemContentView(Context context, Event event) {
            super(context, event);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.item_main_local_content_live;
        }

        /**
         * event is final so the click listeners created below can capture it.
         */
        @Override
        protected void onViewCreated(View view, final Event event) {
            videoWidth = ScreenUtil.getScreenWidth(view.getContext()) - ScreenUtil.dip2px(view.getContext(), 32);
            videoHeight = (int) ((videoWidth/16f) * 9);
            liveTypeImageView = (ImageView) view.findViewById(R.id.live_type);
            titleTextView = (TextView) view.findViewById(R.id.live_title);
            titleTextView.setText(event.getTitle());
            videoContainer = (FrameLayout) view.findViewById(R.id.live_container);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(videoWidth, videoHeight);
            videoContainer.setLayoutParams(params);
            // The meeting type picks both the overlay and the tap action, each using the event's
            // meeting goods id: 0 (not started) opens the preview, 1 (in progress) plays, and 2
            // (finished) replays. Any other value adds no overlay and no click listener.
            switch (event.getMeetingType()){
                case 0:
                    videoContainer.addView(createNotStartView(event));
                    videoContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PreviewFragment.Companion.open(view.getContext(), event.getMeetingGoodId());
                        }
                    });
                    break;
                case 1:
                    videoContainer.addView(createIngView(event));
                    videoContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            VideoFragment.play(view.getContext(), "", event.getMeetingGoodId());
                        }
                    });
                    break;
                case 2:
                    videoContainer.addView(createOverView(event));
                    videoContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            VideoFragment.replay(view.getContext(), "", event.getMeetingGoodId());
                        }
                    });
                    break;
            }
        }

        private View createNotStartView(Event event){
            View view = LayoutInflater.from(getView().getContext()).inflate(R.layout.item_main_local_content_live_not_start, null);
            ImageView coverImageView = (ImageView) view.findViewById(R.id.live_cover);
            // The cover uses the middle-size variant of the event's image URL, with the default
            // placeholder.
            ImageLoadUtils.loadRoundImage(getView().getContext(), Utils.getMiddleImageUrl(event.getImageorvideo()), coverImageView, R.mipmap.common_default, 4);
            return view;
        }

        private View createIngView(Event event){
            View view = LayoutInflater.from(getView().getContext()).inflate(R.layout.item_main_local_content_live_ing, null);
            ImageView coverImageView = (ImageView) view.findViewById(R.id.video_cover);
            ImageLoadUtils.loadRoundImage(getView().getContext(), Utils.getMiddleImageUrl(event.getImageorvideo()), coverImageView, R.mipmap.common_default, 4);

            TextView watchCountTextView = (TextView) view.findViewById(R.id.live_watch_count);
            watchCountTextView.setText(event.getNumberOfPeak() + "人观看");
            // The in-progress overlay starts its animated GIF right away, as soon as the view is
            // built.
            GifView ingAnimView = (GifView) view.findViewById(R.id.live_ing_anim);
            ingAnimView.setGifResource(R.mipmap.living_gif);
            ingAnimView.play();
            return view;
        }

        private View createOverView(Event event){
            View view = LayoutInflater.from(getView().getContext()).inflate(R.layout.item_main_local_content_live_over, null);
            ImageView coverImageView = (ImageView) view.findViewById(R.id.live_cover);
            ImageLoadUtils.loadRoundImage(getView().getContext(), Utils.getMiddleImageUrl(event.getImageorvideo()), coverImageView, R.mipmap.common_default, 4);

            TextView watchCountTextView = (TextView) view.findViewById(R.id.live_watch_count);
            watchCountTextView.setText(event.getNumberOfPeak() + "人观看");

            TextView overDate = (TextView) view.findViewById(R.id.live_over_date);
            // The finish day is shown as month and day only, without year or time.
            overDate.setText(DateUtils.date2String(event.getTime(), "MM-dd"));
            return view;
        }
    }
}
