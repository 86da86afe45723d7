/*
 * Shows the local pictures of a dynamic being released in a swipeable pager, with an "n/total"
 * index and a delete button. startImagePagerActivity packs the list, start page, caller code and
 * tapped thumbnail size into fragment arguments. onCreate unpacks them, builds the pager and
 * stores a first result at once. Each deletion removes the current page from the shared articles
 * list, rewrites the activity result and rebuilds all pages, so the caller's result matches what
 * is left.
 */
package net.bravivan.yilive.local.selector;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.local.entity.Articles;
import net.bravivan.yilive.utils.ParcelableData;

/**
 * Full-screen pager over the pictures of a dynamic being released, where a picture can be
 * removed. The caller gets back (request code 18, result code 20) the remaining pictures as JSON
 * under "imgurls", the position it opened at under "position" and its own code under "from".
 */
public class MultiImageViewPager extends BaseNotifyFragment {

    public static final int REQUEST_CODE = 18;
    public static final int RESULT_CODE = 20;

    private List<Articles> articles;
    private int position;
    private int from;
    private ImageSize imageSize;
    private ViewPager viewPager;
    private TextView indexText;

    /**
     * @param articlesJson the pictures, a JSON list of Articles whose images are local files
     * @param position     the picture shown first
     * @param from         the caller's code, handed back with the result
     * @param imageSize    the size of the thumbnail that was tapped; the first picture shows at
     *                     that size until the full one is decoded
     */
    public static void startImagePagerActivity(Fragment fragment, String articlesJson, int position, int from, ImageSize imageSize) {
        Bundle bundle = new Bundle();
        bundle.putString("articles", articlesJson);
        bundle.putInt("position", position);
        bundle.putInt("from", from);
        // ImageSize goes through Gson as a string, and onCreate parses it back with
        // ParcelableData.convert.
        bundle.putString("imageSize", GsonUtil.newGson().toJson(imageSize));
        JumpUtil.jumpForResult(fragment, MultiImageViewPager.class.getName(), "", bundle, REQUEST_CODE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The adapter, delete and setResult all read and change this one list.
        articles = ParcelableData.convertList(bundle.getString("articles"), Articles.class);
        position = bundle.getInt("position");
        from = bundle.getInt("from");
        imageSize = ParcelableData.convert(bundle.getString("imageSize"), ImageSize.class);
        setContentView(R.layout.fragment_multi_image_pager);
        viewPager = findView(R.id.multi_image_pager);
        indexText = findView(R.id.multi_image_index);
        viewPager.setAdapter(new ImagePagerAdapter());
        // Keeps the index text in step when the user swipes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                showIndex();
            }
        });
        // Jumps without animation. showIndex below reads this current item, so it must run after
        // this jump.
        viewPager.setCurrentItem(position, false);
        findView(R.id.multi_image_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        showIndex();
        // Stores a result before any deletion, so a caller that backs out unchanged still receives
        // the full list.
        setResult();
    }

    private void delete() {
        // Guards remove against an empty list.
        if (articles.isEmpty()) {
            return;
        }
        articles.remove(viewPager.getCurrentItem());
        // The result is rewritten before the empty check, so finishing after the last removal
        // hands back an empty list.
        setResult();
        if (articles.isEmpty()) {
            finish();
            return;
        }
        // Combined with POSITION_NONE in the adapter, this rebuilds every page, so the removed
        // picture's view is dropped and the later pages shift down.
        viewPager.getAdapter().notifyDataSetChanged();
        showIndex();
    }

    private void showIndex() {
        // For the first page of three this shows "1/3". It is blank once the list is empty.
        indexText.setText(articles.isEmpty() ? "" : (viewPager.getCurrentItem() + 1) + "/" + articles.size());
    }

    private void setResult() {
        Intent intent = new Intent();
        intent.putExtra("imgurls", GsonUtil.newGson().toJson(articles));
        // This is the page the pager opened at. It is not the current page and is not adjusted
        // after deletions.
        intent.putExtra("position", position);
        intent.putExtra("from", from);
        getActivity().setResult(RESULT_CODE, intent);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Articles hold plain file paths, so a file scheme is added for Glide.
            String path = "file://" + articles.get(page).getImage();
            // Only the opening page gets a thumbnail request, sized like the tapped thumbnail. For
            // example, 200x150 gives a 200x150 preview while the full picture decodes. A missing
            // or non-positive size falls back to a plain load.
            if (page == position && imageSize != null && imageSize.width > 0 && imageSize.height > 0) {
                Glide.with(MultiImageViewPager.this).load(path)
                        .thumbnail(Glide.with(MultiImageViewPager.this).load(path).override(imageSize.width, imageSize.height))
                        .into(imageView);
            } else {
                Glide.with(MultiImageViewPager.this).load(path).into(imageView);
            }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The page object is the ImageView itself, which is why isViewFromObject compares by
            // identity and destroyItem casts it back to a View.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int page, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Answering POSITION_NONE makes notifyDataSetChanged recreate every page instead of
            // keeping stale views.
            return POSITION_NONE;
        }
    }

    /**
     * Width and height in pixels.
     */
    public static class ImageSize {
        /**
         * These are private, yet instantiateItem reads them directly because ImageSize is nested
         * in the outer class.
         */
        private int width;
        private int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
