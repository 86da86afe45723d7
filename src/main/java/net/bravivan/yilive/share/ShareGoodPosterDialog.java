/*
 * Shows a bottom dialog with a product poster and lets the user save it or share its link. The
 * poster holds an image carousel, the name, the price, the user's avatar and a QR code of the
 * share link. Arguments from newInstance are read in init before the layout is set, then
 * findViews, initViews and registerViews bind the views in that order. The thumbnail strip and the
 * banner stay in step through booleanArray, which marks the selected image. Saving all posters
 * walks the banner page by page and captures the poster view into bitmaps. It then writes them to
 * the DCIM folder on an IO thread and reports back on the main thread.
 */
package net.bravivan.yilive.share;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.loader.ImageLoader;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogEngine;

import java.util.ArrayList;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.loading.AVLoadingIndicatorView;
import net.bravivan.library.utils.AndroidBug5497Workaround;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.QrCodeUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.BravivanApp;
import net.bravivan.yilive.utils.SaveImageUtil;
import net.bravivan.yilive.utils.Thumbnail;
import net.bravivan.yilive.utils.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 分享界面
 */

public class ShareGoodPosterDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Web share payload built from shareUrl alone in init; both chat buttons send it as is, with
     * no title or thumbnail set here.
     */
    private UMWeb mUMWeb;

    /**
     * Blurs the host activity behind the dialog; it is driven from onResume, onDismiss and
     * onDestroy.
     */
    private BlurDialogEngine mBlurEngine;

    private LinearLayout shareContent;

    /**
     * The view captured as a bitmap on both save paths, so whatever it shows at capture time is
     * what lands in the file.
     */
    private LinearLayout posterView;
    /**
     * Overlay shown together with loadView while save-all runs, hidden again in onNext.
     */
    private View posterLoad;
    private Banner banner;

    private TextView shareGoodName;
    private TextView shareGoodPrice;

    private ImageView shareGoodCode;

    private TextView tvShareSave;//保存
    private TextView tvShareQb;//保存全部

    private TextView tvShareWx;
    private TextView tvSharePy;

    private String shareUrl = "";
    private ArrayList<String> imageUrls;
    private String name = "";
    private String price = "";

    /**
     * Number of images, cached in initViews; it bounds the selection loops and the number of
     * captures save-all takes.
     */
    private int imageUrlCount = 0;
    /**
     * Next banner pager item to show during save-all. It starts at 1 because thumbnail index p
     * maps to pager item p + 1, and it is reset to 1 when saving finishes.
     */
    private int count = 1;

    private int navigationBarHeightPx = 0;

    private EasyAdapter adapter;

    /**
     * Selection flag per image index, kept with at most one true entry; the adapter reads it to
     * show or hide the selected marker.
     */
    private SparseBooleanArray booleanArray = new SparseBooleanArray();

    /**
     * True while save-all is walking the pages; the layout listener only captures while it is set.
     */
    private boolean isStartSaveAllPic;

    /**
     * Stops a second delayed capture from being scheduled when several layout passes arrive before
     * the pending one has run.
     */
    private boolean isCapturePending;

    /**
     * Captured posters in page order. saveALLPicInBackground reads indices 0 to imageUrlCount - 1,
     * so the list must hold one bitmap per image before the observable is subscribed.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();

    /**
     * Cold observable: each subscribe runs saveALLPicInBackground on an IO thread and delivers its
     * message on the main thread. The file writes stay off the UI thread, while the callback can
     * still touch views.
     */
    private Observable<String> observable = Observable.create(new Observable.OnSubscribe<String>() {
        @Override
        public void call(final Subscriber<? super String> subscriber) {
            subscriber.onNext(saveALLPicInBackground());
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    /**
     * Kept so onDestroy and onDestroyView can cancel a save still in flight, stopping its callback
     * from touching the released views.
     */
    private Subscription subscription;

    private AVLoadingIndicatorView loadView;


    public ShareGoodPosterDialog() {
    }

    /**
     * Packs the arguments that init reads back, so the keys here must match the ones there; the
     * URL list is stored as Serializable and read with getStringArrayList.
     */
    public static ShareGoodPosterDialog newInstance(String shareUrl, ArrayList<String> imageUrls,
                                                    String name, String price) {
        Bundle bundle = new Bundle();
        bundle.putString("shareUrl", shareUrl);
        bundle.putSerializable("imageUrls", imageUrls);//集合
        bundle.putString("name", name);//名称
        bundle.putString("price", price);//价格
        ShareGoodPosterDialog fragment = new ShareGoodPosterDialog();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before the layout and findViews, because initViews reads imageUrls and
        // attaches the adapter created there.
        init();
        setContentView(R.layout.dialog_share_good_poster);
        findViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        // Without arguments the fields keep their defaults, and neither the share payload, the
        // blur engine nor the adapter is created.
        if (bundle == null) return;
        if (bundle.containsKey("shareUrl")) shareUrl = bundle.getString("shareUrl");
        if (bundle.containsKey("imageUrls")) imageUrls = bundle.getStringArrayList("imageUrls");
        if (bundle.containsKey("name")) name = bundle.getString("name");
        if (bundle.containsKey("price")) price = bundle.getString("price");
        mUMWeb = new UMWeb(shareUrl);
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        mBlurEngine = new BlurDialogEngine(activity);
        mBlurEngine.setBlurRadius(5);
        mBlurEngine.setDownScaleFactor(8.0f);
        mBlurEngine.setBlurActionBar(true);
        mBlurEngine.setUseRenderScript(true);

        //适配器
        adapter = new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(EasyViewHolder viewHolder, int position) {
                ImageView goodThumb = viewHolder.getImageView(R.id.share_good_thum);
                View goodSelect = viewHolder.getView(R.id.share_good_selected);
                String hwThumb = Thumbnail.getHWThumb(imageUrls.get(position), 465 / 5, 465 / 5);//93*93
                ImageLoadUtils.loadRoundImage(BravivanApp.getInstance(), hwThumb, goodThumb, 5);
                // The tag is the Integer that onClick's default branch casts back into an index.
                viewHolder.itemView.setTag(position);
                viewHolder.itemView.setOnClickListener(ShareGoodPosterDialog.this);
                // Only the item whose flag is true shows the selected marker; all others hide it.
                if (booleanArray.get(position)) goodSelect.setVisibility(View.VISIBLE);
                else     goodSelect.setVisibility(View.GONE);
            }

            @Override
            public int getItemCount() {
                return imageUrls.size();
            }

            @Override
            public int getItemLayout(int i) {
                return R.layout.item_share_good_thum;
            }
        };
        navigationBarHeightPx = AndroidBug5497Workaround.getNavigationBarHeight(activity);
    }

    @Override
    protected void findViews() {
        posterView = findView(R.id.poster_layout);
        posterLoad = findView(R.id.poster_load);
        loadView = findView(R.id.load_view);
        shareContent = findView(R.id.ll_share_content);
        shareGoodCode = findView(R.id.share_good_code);//二维码

        shareGoodName =  findView(R.id.share_good_name);
        shareGoodPrice =  findView(R.id.share_good_price);
        banner = findView(R.id.share_good_image);

        tvShareSave =  findView(R.id.tv_share_save);
        tvShareQb = findView(R.id.tv_share_qb);
        tvShareWx = findView(R.id.tv_share_wx);
        tvSharePy = findView(R.id.tv_share_py);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {

        //用户信息
        ImageView userIcon = findView(R.id.iv_good_head);
        String head = AppUser.getUser().getHead();
        // The avatar is loaded as a 160 thumbnail of the user's head image and cropped to a
        // circle.
        String userIconUrl = Thumbnail.get160(head);
        ImageLoadUtils.loadCircleImage(getContext(), userIconUrl, userIcon);
        TextView nickName = findView(R.id.tv_nick_name);
        nickName.setText(AppUser.getUser().getRealName());
        /* 设置ViewPage*/
        banner.setBannerStyle(BannerConfig.NOT_INDICATOR);
        banner.isAutoPlay(false);
        // Keeps as many pages alive on each side as there are images, so pages are not rebuilt as
        // the pager moves.
        banner.setOffscreenPageLimit(imageUrls.size());//缓存
        banner.setImageLoader(new GlideImageLoader());
        banner.setImages(imageUrls);//图片
        banner.start();
        /* 信息显示*/
        shareGoodName.setText(name);//商品名称
        shareGoodPrice.setText(price);//商品价格
        /*recyclerView 控件 */
        RecyclerView recyclerView = findView(R.id.recycler_view); //横向recyclerview
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BravivanApp.getInstance(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Horizontal strip with a 16 dp left gap between thumbnails and no vertical gap; see
        // SpacesItemDecoration.
        recyclerView.addItemDecoration(new SpacesItemDecoration(ScreenUtil.dip2px(BravivanApp.getInstance(), 16), 0));
        recyclerView.setAdapter(adapter);
        /* 生成二维码控件*/
        Bitmap bitmap = QrCodeUtil.create2DCode(shareUrl, 139 / 2, 139 / 2);
        shareGoodCode.setImageBitmap(bitmap);
        /*数据*/
        imageUrlCount = imageUrls.size();
        // Selects the first image at start, matching the banner's first page; with an empty list
        // nothing is selected.
        for (int i = 0; i < imageUrlCount; i++) {
            if (i == 0) booleanArray.put(i, true);
            else booleanArray.put(i, false);
        }
    }

    @Override
    protected void registerViews() {
        //viewPage
        banner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isStartSaveAllPic && !isCapturePending) {
                    isCapturePending = true;
                    // Requests a redraw of the poster before the delay, so the capture sees the
                    // page just shown.
                    posterView.invalidate();
                    banner.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isCapturePending = false;
                            // Each capture appends one bitmap of the whole poster view, not just
                            // the banner image.
                            Bitmap bitmap = SaveImageUtil.getBitmapByView(posterView);
                            bitmaps.add(bitmap);
                            count++;
                            // Once every page is captured, the flag is cleared first so later
                            // layout passes schedule nothing more while the files are written.
                            if (count > imageUrlCount) {
                                isStartSaveAllPic = false;
                                subscription = observable.subscribe(new Subscriber<String>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onNext(String s) {
                                        // Runs on the main thread. It restores the idle state
                                        // (flag, empty list, count back to 1, buttons) so that a
                                        // later save-all starts again from the first page.
                                        hideLoading();
                                        isStartSaveAllPic = false;
                                        bitmaps.clear();
                                        count = 1;
                                        saveBtnEnabledTrue();
                                        ToastUtil.show(s);
                                    }
                                });
                                return;
                            } else {
                                // Moves to the next pager item; this relies on the page change
                                // causing another layout pass, which calls this listener again.
                                banner.getViewPager().setCurrentItem(count);
                            }
                        }
                    }, 2000);
                }
            }
        });

        //viewPage 滑动事件
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (!booleanArray.get(position)) {
                    for (int i = 0; i < imageUrlCount; i++) {
                        if (position == i) booleanArray.put(position, true);
                        else booleanArray.put(i, false);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // 关闭
        findView(R.id.share_good_close).setOnClickListener(ShareGoodPosterDialog.this);
        // 保存当前海报
        tvShareSave.setOnClickListener(this);
        tvShareQb.setOnClickListener(this);
        tvShareWx.setOnClickListener(this);
        tvSharePy.setOnClickListener(this);

    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // The dialog spans the full screen width and wraps its content height, anchored to the
        // bottom by getGravity.
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(BravivanApp.getInstance()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The blur engine is created in init only when arguments and an activity exist, and is
        // used here unchecked.
        mBlurEngine.onResume(getRetainInstance());
        //使用代码设置宽度
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) shareContent.getLayoutParams();
        // Content width is the screen width less 67 dp; on a 1080 px screen at density 3 that is
        // about 1080 - 201 = 879 px.
        layoutParams.width = ScreenUtil.getScreenWidth(BravivanApp.getInstance()) - ScreenUtil.dip2px(BravivanApp.getInstance(), 67);
        shareContent.setLayoutParams(layoutParams);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mBlurEngine.onDismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBlurEngine.onDetach();
        // Cancels a pending save so its main-thread callback does not run against a destroyed
        // fragment.
        if (subscription != null && !subscription.isUnsubscribed()) subscription.unsubscribe();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Clearing the dismiss message means the dialog holds no Message to send back when it
            // is dismissed later.
            dialog.setDismissMessage(null);
            if (subscription != null && !subscription.isUnsubscribed()) subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = getActivity();
        // Every action needs the host activity, for the permission request or for sharing; without
        // it the click is ignored.
        if (activity == null) return;
        switch (view.getId()) {
            case R.id.share_good_close://关闭
                dismiss();
                break;
            case R.id.tv_share_save://保存当前商品海报
                saveCurrentPic(activity);
                break;
            case R.id.tv_share_qb:// 保存全部商品海报
                // With a single image the current poster is the whole set, so the page walk is
                // skipped.
                if (1 == imageUrlCount) {
                    saveCurrentPic(activity);
                    return;
                }// 1个商品保存当前
                saveALLPic(activity);
                break;
            case R.id.tv_share_wx://微信好友
                // Friend and moments share the same payload and differ only in the target
                // platform; no result listener is passed.
                ShareUtils.getInstance().sharePlatform(activity, SHARE_MEDIA.WEIXIN, mUMWeb, null);
                break;
            case R.id.tv_share_py://微信朋友圈
                ShareUtils.getInstance().sharePlatform(activity, SHARE_MEDIA.WEIXIN_CIRCLE, mUMWeb, null);
                break;
            default:
                // Thumbnail tap: the index comes from the tag set in onBindViewHolder. Tapping the
                // already selected thumbnail does nothing.
                int position = (Integer) view.getTag();
                if (!booleanArray.get(position)) {
                    for (int i = 0; i < imageUrlCount; i++) {
                        if (position == i) booleanArray.put(position, true);
                        else booleanArray.put(i, false);
                    }
                    adapter.notifyDataSetChanged();
                    // position is already below imageUrlCount, so the modulo leaves it unchanged;
                    // with 3 images, tapping index 2 gives 2 % 4 = 2, and the banner goes to item
                    // 3.
                    position = position % (imageUrlCount + 1);
                    banner.getViewPager().setCurrentItem(position + 1);
                }
                break;
        }
    }

    private void saveCurrentPic(final FragmentActivity activity) {
        // Writes the poster currently on screen, but only once the storage permission is granted;
        // a denial does nothing.
        new RxPermissions(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    Bitmap bitmap = SaveImageUtil.getBitmapByView(posterView);
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                    // The file name is the fixed prefix plus the current time in milliseconds, and
                    // the folder is the public DCIM directory.
                    String fileName = "YTPoster" + '_' + System.currentTimeMillis();
                    String filePath = SaveImageUtil.savePhotoToSDCard(BravivanApp.getInstance(), bitmap, path, fileName);
                    // The toast appears only when the save returned a non-empty path.
                    if (!TextUtils.isEmpty(filePath)) ToastUtil.show("已保存到相册");
                }
            }
        });
    }

    private void saveALLPic(final FragmentActivity activity) {
        new RxPermissions(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    showLoading();
                    saveBtnEnabledFalse();
                    // Jumps to pager item count (1 on a fresh run) before setting the flag, so the
                    // layout pass from that jump begins the capture loop.
                    banner.getViewPager().setCurrentItem(count);
                    isStartSaveAllPic = true;
                }
            }
        });
    }

    /**
     * Called on the IO thread; it writes each captured bitmap to DCIM in page order and returns
     * the text that onNext shows as a toast.
     */
    private String saveALLPicInBackground() {
        for (int i = 0; i < imageUrlCount; i++) {
            Bitmap bitmap = bitmaps.get(i);
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
            String fileName = "YTPoster" + '_' + System.currentTimeMillis();
            String filePath = SaveImageUtil.savePhotoToSDCard(BravivanApp.getInstance(), bitmap, path, fileName);
        }
        return "已保存到相册";
    }

    private void showLoading() {
        posterLoad.setVisibility(View.VISIBLE);
        loadView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        posterLoad.setVisibility(View.GONE);
        loadView.setVisibility(View.GONE);
    }

    /**
     * Disables all four buttons and relabels save-all while the page walk runs, so no second save
     * or share can start mid-capture.
     */
    private void saveBtnEnabledFalse() {
        tvShareQb.setText("正在保存...");
        tvShareSave.setEnabled(false);
        tvShareQb.setEnabled(false);
        tvShareWx.setEnabled(false);
        tvSharePy.setEnabled(false);
    }

    private void saveBtnEnabledTrue() {
        // Restores the save-all label and re-enables every button that saveBtnEnabledFalse
        // disabled.
        tvShareQb.setText("保存全部");
        tvShareSave.setEnabled(true);
        tvShareQb.setEnabled(true);
        tvShareWx.setEnabled(true);
        tvSharePy.setEnabled(true);
    }


    /**
     * Adds gaps between list items. Vertical lists get top, left and right padding on every item,
     * plus bottom padding on the last. Horizontal lists leave the first item flush and give every
     * other item the left gap and top and bottom padding.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int leftRight;
        private int topBottom;

        SpacesItemDecoration(int leftRight, int topBottom) {
            this.leftRight = leftRight;
            this.topBottom = topBottom;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
            if (linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                if (parent.getChildAdapterPosition(view) == linearLayoutManager.getItemCount() - 1) {
                    outRect.bottom = topBottom;
                }
                outRect.top = topBottom;
                outRect.left = leftRight;
                outRect.right = leftRight;
            } else if (linearLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    return;
                }
                if (parent.getChildAdapterPosition(view) == linearLayoutManager.getItemCount() - 1) {
                    outRect.left = leftRight;
                }
                outRect.top = topBottom;
                outRect.left = leftRight;
                outRect.bottom = topBottom;
            }
        }
    }

    /**
     * Banner loader that requests a 524 by 524 thumbnail (2096 / 4) of each URL; the banner passes
     * the strings given to setImages as path.
     */
    private class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {// path :string
            String hwThumb = Thumbnail.getHWThumb((String) path, 2096 / 4, 2096 / 4);
            ImageLoadUtils.loadImage(context, hwThumb, imageView);
        }
    }


}
