/*
 * Full-screen image viewer. showImages packs a start position and an image list into a Bundle and
 * opens this fragment through JumpUtil; onCreate reads them back, builds a black FrameLayout with
 * a ViewPager filling it and a white counter text near the bottom, and hands it to setBaseView.
 * The pager's adapter and the counter both read the images field, so it must be taken from the
 * arguments before either is built.
 */
package net.bravivan.yilive.product;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.bravivan.library.base.BaseFragment;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;

/**
 * Shows images full screen, one page each, starting at the given position, with an "n/total"
 * indicator. Tapping an image closes the screen.
 */
public class BigImageFragment extends BaseFragment {

    /**
     * With a null context or a null or empty list nothing opens, so the viewer is not started with
     * zero pages; position is not checked here but clamped in onCreate.
     */
    public static void showImages(Context context, String title, int position, ArrayList<String> images) {
        if (context == null || images == null || images.isEmpty()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putStringArrayList("images", images);
        JumpUtil.jump(context, BigImageFragment.class.getName(), title, bundle);
    }

    /**
     * Starts empty so the adapter and the counter work even without arguments.
     */
    private ArrayList<String> images = new ArrayList<>();
    private TextView indicatorView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int position = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("position");
            // Only a non-null argument list replaces the empty default.
            if (bundle.getStringArrayList("images") != null) {
                images = bundle.getStringArrayList("images");
            }
        }

        FrameLayout rootView = new FrameLayout(getActivity());
        rootView.setBackgroundColor(Color.BLACK);
        ViewPager viewPager = new ViewPager(getActivity());
        rootView.addView(viewPager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorView = new TextView(getActivity());
        indicatorView.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // LayoutParams margins are in pixels, so this is 60 px regardless of screen density.
        params.bottomMargin = 60;
        rootView.addView(indicatorView, params);
        setBaseView(rootView);

        viewPager.setAdapter(new ImagePagerAdapter());
        // Keeps the counter in step with swipes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // With 5 images, 7 becomes 4 and -2 becomes 0; with no images min gives -1 and max lifts
        // it to 0.
        position = Math.max(0, Math.min(position, images.size() - 1));
        viewPager.setCurrentItem(position);
        // Selecting the page already current (0 on a new pager) fires no onPageSelected, so the
        // counter is also set directly here.
        showIndicator(position);
    }

    private void showIndicator(int position) {
        // position is zero-based: page 0 of 3 shows "1/3".
        indicatorView.setText((position + 1) + "/" + images.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object for each page is the ImageView that instantiateItem returns, so an
            // identity check matches page to view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoadUtils.loadImage(container.getContext(), images.get(position), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity is null once the fragment is detached; finish closes the whole
                    // hosting activity.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
