/*
 * Shows a bottom share sheet whose grid of channels depends on a share type. Static factories
 * build a link, title, description and optional icon for each kind of content, put them into
 * fragment arguments and show a new dialog. onCreate reads them back in init, builds the channel
 * list and adapter, then findViews binds the grid. A tap goes to shareTo, which fills one UMWeb
 * for a social platform through ShareUtils, or copies a link, opens a QR code page, or downloads
 * and saves a QR image through an RxJava chain whose subscriptions are cancelled in onDestroy.
 */
package net.bravivan.yilive.share;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.loading.AVLoadingIndicatorView;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.BravivanApp;
import net.bravivan.yilive.circle.CircleInviteCodeFragment;
import net.bravivan.yilive.circle.entity.Circle;
import net.bravivan.yilive.dialog.CopyDialog;
import net.bravivan.yilive.main.local.entity.Event;
import net.bravivan.yilive.utils.DownloadFileUtil;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;

import rx.Subscriber;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class ShareDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final int SHARE_TYPE_LIVE = 101;
    public static final int SHARE_TYPE_CIRCLE = 102;
    public static final int SHARE_TYPE_GOODS = 103;
    public static final int SHARE_TYPE_AGENT = 104;
    public static final int SHARE_TYPE_BUSINESS = 105;
    public static final int SHARE_TYPE_LOCAL_EVENT = 107;
    public static final int SHARE_TYPE_URL = 108;
    public static final int SHARE_TYPE_RED = 109;
    public static final int SHARE_TYPE_RANK = 110;
    public static final int SHARE_TYPE_APP = 111;
    public static final int SHARE_TYPE_H5 = 112;
    public static final int SHARE_TYPE_AREA = 113;

    /**
     * Set only when the arguments carry a "circle" entry, which only shareCircle supplies; the
     * link and QR code entries read it.
     */
    private Circle circle;

    /**
     * url, title and content are replaced in init by Bundle values, which are null if a key is
     * absent; every factory here sets all three.
     */
    private String url = "";
    /**
     * For area shares this holds the shareArea url argument, and copyLink copies it; left empty,
     * copyLink refuses with a toast.
     */
    private String shareUrl = ""; //区域团购
    /**
     * Image address that downloadCode fetches; for area shares it comes from codeUrl.
     */
    private String shareImage = ""; //店铺二维码
    /**
     * File name handed to DownloadFileUtil.saveImage; it stays "StoreCode" unless the arguments
     * carry areaStoreName.
     */
    private String areaStoreName = "StoreCode"; //区域团购图片名字

    private String title = "";
    private String content = "";
    private String shareIcon = "";
    private int type;
    /**
     * The order here is the grid order, and adapter positions index straight into this list.
     */
    private List<ShareChannel> channels;
    private ShareAdapter shareAdapter;
    private TextView shareNotice;

    private AVLoadingIndicatorView loadView;
    private View loadLayout;

    /**
     * When non-null it is passed to every platform share; the SMS, link, copy and QR entries never
     * use it.
     */
    private UMShareListener listener = null;

    /**
     * The listener is read only when a channel is tapped, so setting it on the dialog that
     * shareForRed returns, after show, still takes effect.
     */
    public void setListener(UMShareListener listener) {
        this.listener = listener;
    }

    /**
     * shareUrl must be a format whose first %s takes the current time in millis, so "...?t=%s"
     * becomes "...?t=1234567890123". With an empty icon the thumbnail falls back to the launcher
     * icon.
     */
    public static void shareRank(FragmentManager fragmentManager, String shareUrl) {
        String url = String.format(shareUrl, System.currentTimeMillis());
        String title = "万企兴万村，消费帮扶公示栏";
        String content = "消费帮扶助力乡村振兴，我们在行动！邀请您一起参与爱心接龙~";
        String icon = "";
        share(fragmentManager, url, title, content, icon, SHARE_TYPE_RANK);
    }

    public static void shareRankDetail(FragmentManager fragmentManager, String shareUrl, String userName) {
        String url = String.format(shareUrl, System.currentTimeMillis());
        String title = "万企兴万村，消费帮扶公示栏";
        String content = userName + "邀请您参与消费帮扶助力乡村振兴行动，爱心企业接龙进行中...";
        String icon = "";
        share(fragmentManager, url, title, content, icon, SHARE_TYPE_RANK);
    }

    /**
     * Same timestamp formatting as shareRank; the APP type adds no channels, so only the two
     * WeChat entries show.
     */
    public static void shareAPP(FragmentManager fragmentManager, String shareUrl) {
        String url = String.format(shareUrl, System.currentTimeMillis());
        String title = "点击下载星禾优选，助力消费帮扶";
        String content = "消费帮扶助力乡村振兴，星禾在行动！邀请您下载星禾优选一起参与~";
        String icon = "";
        share(fragmentManager, url, title, content, icon, SHARE_TYPE_APP);
    }

    /**
     * Caller supplies title and content; only the link gets the timestamp.
     */
    public static void shareH5(FragmentManager fragmentManager, String shareUrl, String title, String content) {
        String url = String.format(shareUrl, System.currentTimeMillis());
        String icon = "";
        share(fragmentManager, url, title, content, icon, SHARE_TYPE_H5);
    }

    /**
     * Arguments are rearranged on the way in: name becomes the content, url becomes shareUrl for
     * copying, codeUrl becomes shareImage for download, and the formatted shareUrl becomes the web
     * link.
     */
    public static void shareArea(FragmentManager fragmentManager, String shareUrl,
                                 String name, String url, String codeUrl, String areaStoreName) {
        String shareUrl1 = String.format(shareUrl, System.currentTimeMillis());
        String title = "万企兴万村，消费帮扶行动";
        String icon = "";
        share(fragmentManager, shareUrl1, title, name, url, codeUrl, areaStoreName, icon, SHARE_TYPE_AREA);
    }

    /**
     * The operator's invite page (agentUrl is its path on the live host, as in the invite QR code).
     */
    public static void shareAgent(FragmentManager fragmentManager, String agentName, String agentUrl) {
        // The link is the fixed host followed by agentUrl exactly as given; no separator is added.
        String url = "https://api.live-app.example" + agentUrl;
        String title = "邀请您加入星禾优选";
        String content = "运营商" + agentName + "邀请您加入星禾优选，特色商品物美价廉，更有直播购物体验！";
        share(fragmentManager, url, title, content, "", SHARE_TYPE_AGENT);
    }

    /**
     * The business consultant's invite page, like shareAgent.
     */
    public static void shareBusiness(FragmentManager fragmentManager, String agentName, String agentUrl) {
        String url = "https://api.live-app.example" + agentUrl;
        String title = "邀请您加入星禾优选";
        String content = "业务顾问" + agentName + "邀请您加入星禾优选，特色商品物美价廉，更有直播购物体验！";
        share(fragmentManager, url, title, content, "", SHARE_TYPE_BUSINESS);
    }

    /**
     * The user's referral red packet. Returns the dialog so the caller can set a listener on it.
     */
    public static ShareDialog shareForRed(FragmentManager fragmentManager, String curUserName,
                                          String curStarAvatar, String companyId, String sign) {
        String urlFormale = "http://m.shop.example/scanCodePayMoney/envelope.html?timeStamp=%s&shareParam=%s&key=%s&userName=%s&userImage=%s";
        // The five %s slots are filled in order: time in millis, sign, companyId, user name,
        // avatar. The user name and avatar are URL encoded before they are inserted.
        String url = String.format(urlFormale, DateUtils.getTimeMills(), sign, companyId,
                Uri.encode(curUserName), Uri.encode(curStarAvatar));
        // Returns the dialog so a listener can be set; the RED type makes onCreate show the
        // referral notice line.
        return share(fragmentManager, url, "快来分享我的推荐红包吧！", "会员"
                + curUserName + "邀请您分享他的推荐红包！仅此一份，赶快去抢吧！", "", SHARE_TYPE_RED);
    }

    public static void shareLocalEvent(FragmentManager fragmentManager,
                                       String id, Event data) {
        String shareUrl = String.format("http://m.share-site.example/component/nearbyThing/nearbyDetail.html?timeStamp=%s&id=%s",
                System.currentTimeMillis(), id);
        String title = data.getTitle();
        String contentType;
        // Event types 2 and 3 get a fixed teaser sentence; any other type uses the event's own
        // content string.
        switch (data.getType()) {
            case 2:
            case 3:
                contentType = "星禾优选里有新鲜事，赶快去围观吧~";
                break;
            default:
                contentType = data.getContentString();
                break;
        }
        String content = contentType;
        String icon = "";
        share(fragmentManager, shareUrl, title, content, icon, SHARE_TYPE_LOCAL_EVENT);
    }

    /**
     * circle is the serialized circle that init converts back; this is the only factory that
     * passes it, so only circle shares can use the link and QR code entries.
     */
    public static void shareCircle(FragmentManager fragmentManager, String circle, String name, String circleId) {
        String url = String.format("http://m.share-site.example/circleShare.html?timeStamp=%s&type=3&circleId=%s",
                System.currentTimeMillis(), circleId);
        String title = name;
        String content = name + "，星禾优选特色商品，物美价廉，更有直播购物体验！";
        String icon = "";
        share(fragmentManager, circle, url, title, content, icon, SHARE_TYPE_CIRCLE);
    }

    /**
     * The live's kind (estate: 0 a sale, else a meeting) gives the same share.
     */
    public static void shareLive(FragmentManager fragmentManager, String nickName, String circleId,
                                 String liveId, String name, int estate) {
        // estate is ignored and both kinds delegate to the same share.
        shareLive(fragmentManager, nickName, circleId, liveId, name);
    }

    public static void shareLive(FragmentManager fragmentManager,
                                 String nickName, String circleId, String liveId, String name) {
        String shareUrl = String.format("http://m.share-site.example/circleShare.html?timeStamp=%s&type=1&circleId=%s&liveId=%s",
                System.currentTimeMillis(), circleId, liveId);
        String title = name;
        String content = nickName + "正在星禾优选直播\"" + name + "\",快进来围观！";
        String icon = "";
        share(fragmentManager, shareUrl, title, content, icon, SHARE_TYPE_LIVE);
    }

    public static void shareGoods(FragmentManager fragmentManager, String circleId,
                                  String spid, String spmc, String cpsjTgj) {
        String shareUrl;
        if (TextUtils.isEmpty(BravivanApp.companyNameEX)) {
            shareUrl = String.format("http://m.share-site.example/circleShare.html?timeStamp=%s&type=2&circleId=%s&spid=%s",
                    System.currentTimeMillis(), circleId, spid);
        } else {
            shareUrl = String.format("http://m.share-site.example/circleShare.html?timeStamp=%s&type=2&circleId=%s&spid=%s",
                    System.currentTimeMillis(), circleId, spid);
        }
        String title = spmc;
        String content = "我在星禾优选发现了一个特卖宝贝，一起来看看吧！";
        // The product image address becomes the thumbnail in shareTo instead of the launcher icon.
        String icon = cpsjTgj;
        share(fragmentManager, shareUrl, title, content, icon, SHARE_TYPE_GOODS);
    }

    /**
     * Only overload that stores a circle; the dialog is shown with no tag and not returned.
     */
    public static void share(FragmentManager fragmentManager, String circle, String url, String title, String content, String icon, int type) {
        Bundle args = new Bundle();
        args.putString("circle", circle);
        args.putString("url", url);
        args.putString("title", title);
        args.putString("content", content);
        args.putString("icon", icon);
        args.putInt("type", type);
        ShareDialog dialog = new ShareDialog();
        dialog.setArguments(args);
        dialog.show(fragmentManager, null);
    }

    /**
     * Only overload that returns the dialog it showed.
     */
    public static ShareDialog share(FragmentManager fragmentManager, String url, String title, String content, String icon, int type) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putString("content", content);
        args.putString("icon", icon);
        args.putInt("type", type);
        ShareDialog dialog = new ShareDialog();
        dialog.setArguments(args);
        dialog.show(fragmentManager, null);
        return dialog;
    }

    /**
     * Area overload: it alone stores shareUrl, shareImage and areaStoreName, which the copy and
     * download entries need.
     */
    public static void share(FragmentManager fragmentManager, String url, String title, String content,
                             String shareUrl, String shareImage, String areaStoreName, String icon, int type) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putString("content", content);
        args.putString("shareUrl", shareUrl);
        args.putString("shareImage", shareImage);
        args.putString("areaStoreName", areaStoreName);
        args.putString("icon", icon);
        args.putInt("type", type);
        ShareDialog dialog = new ShareDialog();
        dialog.setArguments(args);
        dialog.show(fragmentManager, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);

        // init must run before findViews, because findViews puts shareAdapter on the grid;
        // shareNotice exists only after findViews, so the RED notice step comes last.
        init();
        findViews();
        if (type == SHARE_TYPE_RED) {
            shareNotice.setVisibility(View.VISIBLE);
            shareNotice.setText("分享给好友注册，即可获得推荐红包！");
        }
    }

    private void init() {
        Bundle bundle = getArguments();
        // containsKey guards keep the field defaults when an overload did not store that key.
        if (bundle.containsKey("circle")) {
            String json = bundle.getString("circle");
            circle = ParcelableData.convert(json, Circle.class);
        }

        url = bundle.getString("url");
        title = bundle.getString("title");
        content = bundle.getString("content");
        if (bundle.containsKey("shareUrl")) {
            shareUrl = bundle.getString("shareUrl");
        }
        if (bundle.containsKey("shareImage")) {
            shareImage = bundle.getString("shareImage");
        }
        if (bundle.containsKey("areaStoreName")) {
            areaStoreName = bundle.getString("areaStoreName");
        }
        if (bundle.containsKey("icon")) {
            shareIcon = bundle.getString("icon");
        }
        // getInt returns 0 for a missing key, which matches no type constant, leaving only the two
        // WeChat entries.
        type = bundle.getInt("type");

        // One UMWeb is built from url and reused on every tap; shareTo resets its thumb, title and
        // description each time.
        mUMWeb = new UMWeb(url);

        channels = new ArrayList<>();

        // Every type starts with these two entries.
        channels.add(new ShareChannel(R.mipmap.img_live_capacity_wechat, "微信好友"));
        channels.add(new ShareChannel(R.mipmap.img_live_capacity_pyq, "微信朋友圈"));

        // Entry counts: circle 4, agent and business 6 (a full row of 4 plus a row of 2 in the
        // grid), area 4, every other type 2.
        switch (type) {
            case SHARE_TYPE_CIRCLE:
                channels.add(new ShareChannel(R.mipmap.img_live_capacity_link, "分享链接"));
                channels.add(new ShareChannel(R.mipmap.img_live_capacity_code, "二维码"));
                break;
            case SHARE_TYPE_AGENT:
            case SHARE_TYPE_BUSINESS:
                channels.add(new ShareChannel(R.mipmap.img_live_capacity_qq, "QQ"));
                channels.add(new ShareChannel(R.mipmap.img_live_capacity_qzone, "QQ空间"));
                channels.add(new ShareChannel(R.mipmap.img_live_capacity_microblog, "新浪微博"));
                channels.add(new ShareChannel(R.mipmap.img_live_capacity_note, "短信"));
                break;
            case SHARE_TYPE_AREA:
                channels.add(new ShareChannel(R.mipmap.img_live_capacity_link, "复制链接"));
                channels.add(new ShareChannel(R.mipmap.img_live_capacity_code, "下载二维码"));
            default:
                break;
        }

        // The adapter reads channels at bind time, so its item count and labels always follow the
        // list built above.
        shareAdapter = new ShareAdapter(getActivity()) {
            @Override
            public void bindItem(Item item, int position) {
                ShareChannel channel = channels.get(position);
                item.iconImageView.setImageResource(channel.getIcon());
                item.nameTextView.setText(channel.getName());
            }

            @Override
            public void onItemClick(int position) {
                shareTo(position);
            }

            @Override
            public int getItemCount() {
                return channels.size();
            }
        };
    }

    private UMWeb mUMWeb;

    private void shareTo(int position) {
        // Dispatch is by label, not position, so each label added in init must match a case below
        // exactly; a label with no case does nothing.
        String channnel = channels.get(position).getName();
        String defaultTitle = getResources().getString(R.string.app_name);
        // An empty icon uses the launcher icon resource; otherwise the icon string is loaded as an
        // image address.
        if (TextUtils.isEmpty(shareIcon)) {
            mUMWeb.setThumb(new UMImage(getContext(), R.mipmap.ic_launcher));
        } else {
            mUMWeb.setThumb(new UMImage(getContext(), shareIcon));
        }

        mUMWeb.setTitle(title);
        mUMWeb.setDescription(content);
        switch (channnel) {
            case "微信好友":
                if (listener != null) {
                    ShareUtils.getInstance().sharePlatform(getActivity(), SHARE_MEDIA.WEIXIN, mUMWeb, listener);
                } else {
                    ShareUtils.getInstance().sharePlatform(getActivity(), SHARE_MEDIA.WEIXIN, mUMWeb);
                }
                dismiss();
                break;
            case "微信朋友圈":
                // For timeline posts, local event, URL and goods shares keep the title; any other
                // type uses the content as the title, so a live share shows the "is streaming"
                // sentence instead of the live name.
                switch (type) {
                    case SHARE_TYPE_LOCAL_EVENT:
                    case SHARE_TYPE_URL:
                        mUMWeb.setTitle(title);
                        break;
                    case SHARE_TYPE_GOODS:
                        mUMWeb.setTitle(title);
                        break;
                    default:
                        mUMWeb.setTitle(content);
                        break;
                }

                if (listener != null) {
                    ShareUtils.getInstance().sharePlatform(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, mUMWeb, listener);
                } else {
                    ShareUtils.getInstance().sharePlatform(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, mUMWeb);
                }
                dismiss();
                break;
            case "QQ":
                if (listener != null) {
                    ShareUtils.getInstance().sharePlatform(getActivity(), SHARE_MEDIA.QQ, mUMWeb, listener);
                } else {
                    ShareUtils.getInstance().sharePlatform(getActivity(), SHARE_MEDIA.QQ, mUMWeb);
                }
                dismiss();
                break;
            case "QQ空间":
                if (listener != null) {
                    ShareUtils.getInstance().sharePlatform(getActivity(), SHARE_MEDIA.QZONE, mUMWeb, listener);
                } else {
                    ShareUtils.getInstance().sharePlatform(getActivity(), SHARE_MEDIA.QZONE, mUMWeb);
                }
                dismiss();
                break;
            case "新浪微博":
                if (listener != null) {
                    ShareUtils.getInstance().sharePlatform(getActivity(), SHARE_MEDIA.SINA, mUMWeb, listener);
                } else {
                    ShareUtils.getInstance().sharePlatform(getActivity(), SHARE_MEDIA.SINA, mUMWeb);
                }
                dismiss();
                break;
            case "短信":
                // SMS does not use the UMWeb: it sends the raw url, the app name as title, and the
                // content.
                ShareUtils.getInstance().shareSMS(getActivity(), url, defaultTitle, content);
                dismiss();
                break;
            case "分享链接":
                // No dismiss here because shareLink dismisses the sheet itself.
                shareLink();
                break;
            case "下载二维码":
                downloadCode();
                break;
            case "二维码":
                // The circle is serialized back to JSON with Gson so CircleInviteCodeFragment gets
                // it as a string argument.
                Bundle bundle = new Bundle();
                bundle.putString("circle", GsonUtil.newGson().toJson(circle));
                JumpUtil.jump(getActivity(), CircleInviteCodeFragment.class.getName(), "店铺二维码", bundle);
                dismiss();
                break;
            case "复制链接":
                copyLink();
                break;
        }
    }

    private CompositeSubscription compositeSubscription;

    private void downloadCode() {
        // Without an image address nothing is requested and the sheet stays open.
        if (TextUtils.isEmpty(shareImage)) {
            ToastUtil.show("该馆没有上传二维码！");
            return;
        }
        //动态申请存储权限
        new RxPermissions(getActivity())
                .request("android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            // A fresh CompositeSubscription per granted request holds both the
                            // download and the later save, so unSubscribe can cancel either.
                            compositeSubscription = new CompositeSubscription();
                            compositeSubscription.add(DownloadFileUtil.downloadImage(shareImage,
                                    new Subscriber<Bitmap>() {
                                        @Override
                                        public void onStart() {
                                            // onStart runs before the download begins, so the
                                            // sheet is locked behind the loading view for the
                                            // whole chain.
                                            showLoading();
                                        }

                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            hideLoading();
                                            ToastUtil.show("下载失败，请稍后再试！");
                                        }

                                        @Override
                                        public void onNext(Bitmap bitmap) {
                                            // Saving is chained from onNext, so it joins the same
                                            // CompositeSubscription.
                                            notifyRxJava(bitmap);
                                        }
                                    }));
                        }
                    }
                });
    }

    private void notifyRxJava(Bitmap bitmap) {
        // A null bitmap counts as a failed download: the loading view is hidden and the sheet
        // stays open for another try.
        if (bitmap == null) {
            hideLoading();
            ToastUtil.show("下载失败，请稍后再试！");
        } else {
            // The bitmap is saved under areaStoreName; on success the string saveImage emits is
            // shown as the toast and the sheet closes.
            compositeSubscription.add(DownloadFileUtil.saveImage(getContext(), bitmap, areaStoreName,
                    new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.show("下载失败，请稍后再试！");
                            // On a save error the sheet is closed straight away, which also
                            // removes the loading view.
                            dismiss();
                        }

                        @Override
                        public void onNext(String url) {
                            hideLoading();
                            ToastUtil.show(url);
                            dismiss();
                        }
                    }));
        }
    }

    private void showLoading() {
        loadLayout.setVisibility(View.VISIBLE);
        loadView.setVisibility(View.VISIBLE);
        // Blocking cancel keeps the sheet, and the subscriptions it owns, from being dismissed
        // mid-download; hideLoading restores it.
        setCancelable(false);
    }

    private void hideLoading() {
        loadLayout.setVisibility(View.GONE);
        loadView.setVisibility(View.GONE);
        setCancelable(true);
    }

    private void copyLink() {
        if (TextUtils.isEmpty(shareUrl)) {
            ToastUtil.show("该馆没有分享链接！");
            return;
        }
        // Copies shareUrl, which only area shares fill, via Utils, then closes the sheet.
        Utils.copyToClipborad(getContext(), shareUrl);
        ToastUtil.show("分享链接复制成功");
        dismiss();
    }


    /**
     * 分享
     */
    private void shareLink() {
        // circle is set only by shareCircle, and the circle type is the only one that lists this
        // entry.
        final String circleId = circle.getId() + "";
        CopyDialog dialog = CopyDialog.newInstance(String.format("http://m.share-site.example/circleShare.html?timeStamp=%s&type=3&circleId=%s",
                System.currentTimeMillis(), circleId));
        dialog.setOperator(new CopyDialog.Operator() {
            @Override
            public void clickCopy() {
                ClipboardManager cmb = (ClipboardManager) BravivanApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb != null) {
                    // The copied text is rebuilt at tap time, so its timestamp can differ from the
                    // link shown in CopyDialog.
                    cmb.setText(String.format("http://m.share-site.example/circleShare.html?timeStamp=%s&type=3&circleId=%s",
                            System.currentTimeMillis(), circleId));
                    ToastUtil.show("复制成功");
                }
            }
        });
        dialog.show(getFragmentManager(), null);
        // This sheet closes right after CopyDialog is shown, so the copy callback uses the
        // application instance for the clipboard rather than this fragment.
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any download or save still running, so their callbacks do not touch views of a
        // destroyed dialog.
        unSubscribe();
    }

    private void unSubscribe() {
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
            compositeSubscription = null;
        }
    }

    @Override
    protected void findViews() {
        loadView = (AVLoadingIndicatorView) findView(R.id.load_view);
        loadLayout = findView(R.id.load_layout);
        RecyclerView shareChannel = (RecyclerView) findView(R.id.share_channel);
        shareNotice = (TextView) findView(R.id.share_notice);
        TextView shareCancel = (TextView) findView(R.id.share_cancel);

        // Four columns, so a six-entry list spans two rows.
        shareChannel.setLayoutManager(new GridLayoutManager(getContext(), 4));
        shareChannel.setAdapter(shareAdapter);
        shareCancel.setOnClickListener(this);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Width is the screen width from ScreenUtil; height wraps the notice, grid and cancel row.
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {
        // Only the cancel text is registered with this listener; grid taps go through the adapter
        // to shareTo.
        switch (view.getId()) {
            case R.id.share_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }
}
