/*
 * Shows a bottom-anchored dialog that lets the user share a product link to WeChat friends or
 * Moments, or open a poster dialog instead. Callers use the static shareGood or share methods,
 * which put the URL, title, description, thumbnail, price and image list into the fragment
 * arguments and show the dialog. When the dialog is created, init reads those arguments into
 * fields, builds the web share object and the three-entry channel list, and creates the adapter;
 * findViews then binds the list and the cancel button. A tap on a channel item calls shareTo with
 * the item's position, which fills in the share object and dispatches by channel name.
 */
package net.bravivan.yilive.share;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.BravivanApp;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 分享商品弹窗
 */
public class ShareGoodDialog extends BaseDialogFragment implements View.OnClickListener {
    //标题
    private String shareTitle = "";
    private String title = "";
    //内容
    private String content = "";
    //缩略图
    private String shareIcon = "";
    //价格
    private String price = "";
    //图片
    private ArrayList<String> imageUrls;
    //分享的url
    private String shareUrl = "";
    private BaseActivity baseActivity;
    private UMWeb mUMWeb;

    private EasyAdapter shareAdapter;

    private List<ShareChannel> channels;

    //生成分享信息
    public static void shareGood(FragmentManager fragmentManager, String circleId, String sgid, String shareTitle, String image, String price, ArrayList<String> imageList) {
        // Both branches build a share page URL from the current time, the circle id and the good
        // id, and pass a fixed promotional description to share.
        if (TextUtils.isEmpty(BravivanApp.companyNameEX))
            ShareGoodDialog.share(fragmentManager, String.format("http://m.share.example/circleShare.html?timeStamp=%s&type=2&circleId=%s&spid=%s", DateUtils.getTimeMills(), circleId, sgid), shareTitle,
                    "我在优选商城发现了一个特卖宝贝，一起来看看吧！", image, price, imageList);
        else
            ShareGoodDialog.share(fragmentManager, String.format("http://m.share.example/circleShare.html?timeStamp=%s&type=2&circleId=%s&spid=%s", DateUtils.getTimeMills(), circleId, sgid, BravivanApp.companyNameEX), shareTitle,
                    "我在优选商城发现了一个特卖宝贝，一起来看看吧！", image, price, imageList);
    }

    //分享商品
    public static ShareGoodDialog share(FragmentManager fragmentManager, String shareUrl, String title, String content, String icon, String price, ArrayList<String> imageList) {
        // The values go into the arguments bundle under the same keys that init reads back, so the
        // dialog gets its data through setArguments rather than constructor parameters.
        Bundle bundle = new Bundle();
        bundle.putString("url", shareUrl);
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("icon", icon);
        bundle.putString("price", price);
        bundle.putSerializable("imageUrls", imageList);
        ShareGoodDialog shareDialog = new ShareGoodDialog();
        shareDialog.setArguments(bundle);
        shareDialog.show(fragmentManager, null);
        return shareDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before findViews, because findViews reads shareTitle and attaches
        // shareAdapter, and both are set in init; findViews runs after setContentView so that its
        // view lookups find the inflated layout.
        init();
        setContentView(R.layout.dialog_share_good);
        findViews();
    }

    private void init() {
        baseActivity = (BaseActivity) getActivity();
        Bundle bundle = getArguments();
        // Without arguments the method returns early, leaving the text fields empty and channels,
        // mUMWeb and shareAdapter null.
        if (bundle == null) {
            return;
        }
        // The heading text is fixed here rather than taken from the arguments.
        shareTitle = "分享至";
        if (bundle.containsKey("title")) {
            title = bundle.getString("title");
        }
        if (bundle.containsKey("content")) {
            content = bundle.getString("content");
        }
        if (bundle.containsKey("icon")) {
            shareIcon = bundle.getString("icon");
        }
        if (bundle.containsKey("price")) {
            price = bundle.getString("price");
        }
        if (bundle.containsKey("url")) {
            shareUrl = bundle.getString("url");
        }
        if (bundle.containsKey("imageUrls")) {
            imageUrls = bundle.getStringArrayList("imageUrls");
        }

        // The share object is created once from the URL; its thumbnail, title and description are
        // only set later, in shareTo, just before sharing.
        mUMWeb = new UMWeb(shareUrl);

        // The channel names also act as dispatch keys, so they must match the case labels in
        // shareTo exactly.
        channels = new ArrayList<>();
        channels.add(new ShareChannel(R.mipmap.ic_share_weixin_v100, "微信好友"));
        channels.add(new ShareChannel(R.mipmap.ic_share_pengyouquan_v100, "朋友圈"));
        channels.add(new ShareChannel(R.mipmap.ic_share_shengchenghaibao_v100, "生成海报"));

        shareAdapter = new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(@NonNull EasyViewHolder holder, int position) {
                ShareChannel channel = channels.get(position);
                ImageView icon = holder.getImageView(R.id.share_platform_icon);
                TextView name = holder.getTextView(R.id.share_platform_name);
                // Each item gets an equal share of the screen width, so all channels fit in one
                // row without scrolling; for example, a 1080 px screen with three channels gives
                // 360 px per item.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(getContext()) / channels.size(), ViewGroup.LayoutParams.MATCH_PARENT);
                holder.itemView.setLayoutParams(params);

                icon.setImageResource(channel.getIcon());
                name.setText(channel.getName());

                holder.itemView.setOnClickListener(ShareGoodDialog.this);
                // The position is stored as the tag because onClick reads it back to find out
                // which channel was tapped.
                holder.itemView.setTag(position);
            }

            @Override
            public int getItemCount() {
                return channels.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_share_good_platform;
            }
        };
    }

    @Override
    protected void findViews() {
        ((TextView)findView(R.id.tv_share_title)).setText(shareTitle);

        RecyclerView mList = (RecyclerView) findViewById(R.id.share_platform_list);
        TextView cancelBtn = (TextView) findViewById(R.id.share_cancel);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mList.setLayoutManager(linearLayoutManager);
        mList.setAdapter(shareAdapter);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Full screen width with content height, combined with bottom gravity, makes the dialog
        // sit like a sheet along the bottom edge.
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    private void shareTo(int position) {
        String platform = channels.get(position).getName();
        if (baseActivity == null) {
            return;
        }

        // If no thumbnail URL was given, the app launcher icon is used so the shared card still
        // has an image.
        if (TextUtils.isEmpty(shareIcon)) {
            mUMWeb.setThumb(new UMImage(baseActivity, R.mipmap.ic_launcher));
        } else {
            mUMWeb.setThumb(new UMImage(baseActivity, shareIcon));
        }
        mUMWeb.setTitle(title);//标题
        mUMWeb.setDescription(content);//描述

        switch (platform) {
            case "微信好友":
                ShareUtils.getInstance().sharePlatform(baseActivity, SHARE_MEDIA.WEIXIN, mUMWeb, null);
                dismiss();
                break;
            case "朋友圈":
                ShareUtils.getInstance().sharePlatform(baseActivity, SHARE_MEDIA.WEIXIN_CIRCLE, mUMWeb, null);
                dismiss();
                break;
            //生成海报
            case "生成海报":
                // The poster dialog gets the same URL, image list, title and price and is shown
                // before this dialog is dismissed.
                ShareGoodPosterDialog.newInstance(shareUrl, imageUrls, title, price).show(getFragmentManager(), null);
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Any view other than the cancel button is treated as a channel item, so its tag is
        // expected to hold the Integer position set in onBindViewHolder.
        if (viewId == R.id.share_cancel) {
            dismiss();
        } else {
            int position = (int) v.getTag();
            shareTo(position);

        }
    }
}
