/*
 * Walks the user through eight guide images: tapping image n hides it and shows image n+1, and the
 * jump button goes straight to the eighth image. Tapping the eighth image, or pressing jump while
 * it shows, finishes the host ContainerActivity. currentImage records which image is showing so
 * that jump knows which one to hide. On creation the fragment hides the host's navigation bar,
 * stores "owner" = 1 in shared preferences, and swallows the back key so the guide cannot be left
 * that way.
 */
package net.bravivan.yilive.shopCart;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import net.bravivan.library.base.BaseFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.base.OnKeyDownListener;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.yilive.R;

public class GuideCompanyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Each image gets this fragment as its click listener. Stepping assumes that only the image
     * matching currentImage is visible.
     */
    private ImageView guideOne, guideTwo, guideThree, guideFour,
            guideFive, guideSix, guideSeven, guideEight;
    /**
     * Null when the fragment is not inside a ContainerActivity. In that case nothing finishes the
     * guide and back is not blocked.
     */
    private ContainerActivity containerActivity;
    /**
     * Runs from 1 to 8 and matches the cases of the jump switch, where 8 means the last image.
     */
    private int currentImage = 1;//当前图片位置

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before initialViews runs, because initialViews installs the back-key
        // listener only when this field is set.
        containerActivity = getContainerActivity();
        if (containerActivity != null) {
            containerActivity.hideNavigationBar();
        }
        setContentView(R.layout.fragment_guide_company);
        initialViews();
        // Written on every creation, before the user has seen any image.
        SharedPreferenceUtil.saveIntContent(getContext(), "owner", 1);
    }

    private void initialViews() {
        guideOne = (ImageView) findViewById(R.id.icon_guide_one);
        guideTwo = (ImageView) findViewById(R.id.icon_guide_two);
        guideThree = (ImageView) findViewById(R.id.icon_guide_three);
        guideFour = (ImageView) findViewById(R.id.icon_guide_four);
        guideFive = (ImageView) findViewById(R.id.icon_guide_five);
        guideSix = (ImageView) findViewById(R.id.icon_guide_six);
        guideSeven = (ImageView) findViewById(R.id.icon_guide_seven);
        guideEight = (ImageView) findViewById(R.id.icon_guide_eight);
        guideOne.setOnClickListener(this);
        guideTwo.setOnClickListener(this);
        guideThree.setOnClickListener(this);
        guideFour.setOnClickListener(this);
        guideFive.setOnClickListener(this);
        guideSix.setOnClickListener(this);
        guideSeven.setOnClickListener(this);
        guideEight.setOnClickListener(this);
        findViewById(R.id.jump).setOnClickListener(this);
        // Without a host the images still step, but the back key is not blocked.
        if (containerActivity == null) {
            return;
        }
        containerActivity.setOnKeyDownListener(new OnKeyDownListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Returning true consumes back; any other key returns false and passes through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tapping image one hides it, shows image two and sets currentImage to 2; images two to
        // seven follow the same pattern one step further.
        switch (v.getId()) {
            case R.id.icon_guide_one:
                guideOne.setVisibility(View.GONE);
                guideTwo.setVisibility(View.VISIBLE);
                currentImage = 2;
                break;
            case R.id.icon_guide_two:
                guideTwo.setVisibility(View.GONE);
                guideThree.setVisibility(View.VISIBLE);
                currentImage = 3;
                break;
            case R.id.icon_guide_three:
                guideThree.setVisibility(View.GONE);
                guideFour.setVisibility(View.VISIBLE);
                currentImage = 4;
                break;
            case R.id.icon_guide_four:
                guideFour.setVisibility(View.GONE);
                guideFive.setVisibility(View.VISIBLE);
                currentImage = 5;
                break;
            case R.id.icon_guide_five:
                guideFive.setVisibility(View.GONE);
                guideSix.setVisibility(View.VISIBLE);
                currentImage = 6;
                break;
            case R.id.icon_guide_six:
                guideSix.setVisibility(View.GONE);
                guideSeven.setVisibility(View.VISIBLE);
                currentImage = 7;
                break;
            case R.id.icon_guide_seven:
                guideSeven.setVisibility(View.GONE);
                guideEight.setVisibility(View.VISIBLE);
                currentImage = 8;
                break;
            case R.id.icon_guide_eight:
                // The eighth image ends the guide by finishing the host, and without a host the
                // tap does nothing.
                if (containerActivity == null) {
                    return;
                }
                containerActivity.finish();
                break;
            case R.id.jump:
                // Jump hides the image currently showing and shows the eighth. For example, on
                // image 3 it hides image three, shows image eight and sets currentImage to 8, and
                // a second jump then finishes the host.
                switch (currentImage) {
                    case 1:
                        guideOne.setVisibility(View.GONE);
                        guideEight.setVisibility(View.VISIBLE);
                        currentImage = 8;
                        break;
                    case 2:
                        guideTwo.setVisibility(View.GONE);
                        guideEight.setVisibility(View.VISIBLE);
                        currentImage = 8;
                        break;
                    case 3:
                        guideThree.setVisibility(View.GONE);
                        guideEight.setVisibility(View.VISIBLE);
                        currentImage = 8;
                        break;
                    case 4:
                        guideFour.setVisibility(View.GONE);
                        guideEight.setVisibility(View.VISIBLE);
                        currentImage = 8;
                        break;
                    case 5:
                        guideFive.setVisibility(View.GONE);
                        guideEight.setVisibility(View.VISIBLE);
                        currentImage = 8;
                        break;
                    case 6:
                        guideSix.setVisibility(View.GONE);
                        guideEight.setVisibility(View.VISIBLE);
                        currentImage = 8;
                        break;
                    case 7:
                        guideSeven.setVisibility(View.GONE);
                        guideEight.setVisibility(View.VISIBLE);
                        currentImage = 8;
                        break;
                    // Already on the last image, jump acts like tapping image eight.
                    case 8:
                        if (containerActivity == null) {
                            return;
                        }
                        containerActivity.finish();
                        break;
                }
                break;
        }
    }
}
