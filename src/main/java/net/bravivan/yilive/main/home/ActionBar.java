/*
 * Drives a header bar view. The constructor looks up the scan, search, divider and message views,
 * and registers itself as the click handler for scan and search only. setGray switches between two
 * looks: an opaque white bar with a divider and gray icons, or a transparent bar with white icons.
 * It skips the work when the requested look is already shown. A scan tap asks for camera
 * permission when the user is logged in and otherwise opens the visitor login; a search tap jumps
 * to SearchFragment.
 */
package net.bravivan.yilive.main.home;

import android.Manifest;
import android.view.View;
import android.widget.ImageView;

import com.tbruyelle.rxpermissions.RxPermissions;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.zxing.activity.CaptureActivity;
import net.bravivan.yilive.R;
import net.bravivan.yilive.base.HolderGetter;
import net.bravivan.yilive.search.SearchFragment;
import net.bravivan.yilive.user.LoginFragment;

import rx.functions.Action1;

public class ActionBar implements View.OnClickListener {

    private View view;
    private ImageView scanButton;
    private View searchButton;
    private View dividerLine;
    /**
     * Starts false, so a first setGray(false) returns at once and leaves the views as the layout
     * inflated them.
     */
    private boolean isGray = false;
    private HolderGetter<BaseActivity> holderGetter;
    private ImageView msgButton;

    public ActionBar(View view, HolderGetter<BaseActivity> holderGetter) {
        this.view = view;
        this.holderGetter = holderGetter;
        scanButton = (ImageView) view.findViewById(R.id.action_scan);
        searchButton = view.findViewById(R.id.action_search);
        dividerLine = view.findViewById(R.id.action_divider);
        msgButton = (ImageView) view.findViewById(R.id.home_msg);
        scanButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    public void setGray(boolean gray) {
        if (gray == isGray) {
            return;
        }
        isGray = gray;
        if (gray) {
            dividerLine.setVisibility(View.VISIBLE);
            // 0xFFFFFFFF is opaque white in ARGB; the 0x00000000 in the other branch is fully
            // transparent.
            view.setBackgroundColor(0xFFFFFFFF);
            scanButton.setImageResource(R.mipmap.sale_scan_gray);
            searchButton.setBackgroundResource(R.drawable.shape_rec_eee_cornor_15dp);
            msgButton.setImageResource(R.mipmap.nongteguan_home_tongzhi_30);
        } else {
            dividerLine.setVisibility(View.GONE);
            view.setBackgroundColor(0x00000000);
            scanButton.setImageResource(R.mipmap.sale_scan_white);
            searchButton.setBackgroundResource(R.drawable.shape_rec_85fff_cornor_15dp);
            msgButton.setImageResource(R.mipmap.home_tongzhi_30);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_scan:
                if (AppUser.isLogin()) {
                    // The permission request is made through the holder activity. The scanner
                    // opens only when the emitted result is true; a denial does nothing.
                    new RxPermissions(holderGetter.getHolder())
                            .request(Manifest.permission.CAMERA)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    if (aBoolean) {
                                        CaptureActivity.scan(holderGetter.getHolder());
                                    }
                                }
                            });
                } else {
                    LoginFragment.loginVisitor(holderGetter.getHolder());
                }
                break;
            case R.id.action_search:
                JumpUtil.jump(v.getContext(), SearchFragment.class.getName(), "");
                break;
        }
    }

}
