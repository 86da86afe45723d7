/*
 * Home screen for an enterprise's consumption support. It has a hidden navigation bar, a
 * translucent status bar, a paged member list, and buttons for back, changing the remark, help and
 * invitations. onCreate runs init and then findViews, which calls initViews and registerViews;
 * registerViews creates the adapter and the load-more hook. onViewCreated requests the first page,
 * and every load-more asks for the next one through the shared pageNo counter. Long-pressing a
 * member row opens a confirmation dialog.
 */
package net.bravivan.yilive.main.mine.supportPoor;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.WebViewFragment;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.share.ShareUtils;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.FooterAdapter;
import net.bravivan.yilive.view.ViewUtil;

import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 企业消费帮扶主页
 */

public class CompanySupportPoorHomeFragment extends BaseNotifyFragment implements View.OnClickListener {
    private View imgBackBtn;
    private TextView tvBtnHelp;
    private TextView tvBtnChange;
    private RefreshableRecyclerView refreshRv;
    private RecyclerView rvMember;

    public static void open(Context context) {
        // Opens with an empty title; init hides the navigation bar anyway.
        JumpUtil.jump(context, CompanySupportPoorHomeFragment.class.getName(), "");

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_company_support_poor_home);
        init();
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListData();
    }


    private void init() {
        // On KitKat and later, FLAG_TRANSLUCENT_STATUS is added to the host activity's window so
        // the layout can draw under the status bar. The step is skipped when there is no container
        // activity or no window.
        hideNavigationBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ContainerActivity containerActivity = getContainerActivity();
            if (containerActivity != null) {
                Window window = containerActivity.getWindow();
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        imgBackBtn = findView(R.id.img_back_btn);
        tvBtnChange = (TextView) findView(R.id.tv_btn_change);
        tvBtnHelp = (TextView) findView(R.id.tv_btn_help);
        refreshRv = (RefreshableRecyclerView) findView(R.id.refresh_rv);
        // The adapter goes on the RecyclerView held inside the refreshable wrapper, not on the
        // wrapper itself.
        rvMember = refreshRv.getRecyclerView();

        initViews();
        registerViews();
    }


    @Override
    protected void initViews() {
        super.initViews();
        ViewUtil.setUnderline(tvBtnHelp);

    }

    @Override
    protected void registerViews() {
        super.registerViews();
        refreshRv.setEnabled();
        // Each load-more calls getListData, which moves pageNo forward before it requests.
        refreshRv.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getListData();
            }
        });
        mAdapter = new MemberAdapter(getContext());
        rvMember.setAdapter(mAdapter);

        // The invite button is not kept in a field; its listener is attached straight to the found
        // view.
        findView(R.id.tv_btn_invite).setOnClickListener(this);
        imgBackBtn.setOnClickListener(this);
        tvBtnChange.setOnClickListener(this);
        tvBtnHelp.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back_btn:
                finish();
                break;
            case R.id.tv_btn_change:
                // Opens the remark screen with a fixed remark string.
                SetRemarksFragment.open(getContext(), "好可吓");
                break;

            case R.id.tv_btn_help:
                // Opens the help page in WebViewFragment with an empty title.
                WebViewFragment.openUrl(getContext(), "", "http://www.baidu.com",true);
                break;

            case R.id.tv_btn_invite:
                // Builds a web share with an empty target, the launcher icon as thumbnail, a fixed
                // title, and a description that starts with the current user's real name.
                // ShareUtils then sends it to the WEIXIN platform.
                UMWeb web = new UMWeb("");
                web.setThumb(new UMImage(getActivity(), R.mipmap.ic_launcher));
                web.setTitle("加入我们，一起消费帮扶！");
                web.setDescription(AppUser.getUser().getRealName() + "邀请你一起参与消费帮扶，爱心接力！");
                ShareUtils.getInstance().sharePlatform(getActivity(), SHARE_MEDIA.WEIXIN, web);

                break;
            default:
                break;

        }
    }

    /**
     * Starts at 0 and is only ever incremented, so the first request asks for page 1.
     */
    private int pageNo;

    /**
     * 获取数据
     */
    private void getListData() {
        // For example, the first load requests page 1 and the next two load-mores request pages 2
        // and 3, each with a fixed page size of 20.
        pageNo += 1;
        request(RequestBuilder.get().url("https://api.shop.example/areaShop/findAreaShopCircleList")
                        .addParameter("pageNo", "" + pageNo)
                        .addParameter("pageSize", "20"),
                new RequestListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFail(Throwable t) {
                        // On failure the refresh indicator stops, the view is re-enabled,
                        // load-more is switched off and the throwable's message is shown.
                        refreshRv.complete();
                        refreshRv.setEnabled();
                        refreshRv.setCanLoadMore(false);
                        ToastUtil.show(t.getMessage());
                    }

                    @Override
                    public void onSuccess(Response response) {
                        // On success the indicator stops and the view is re-enabled; the load-more
                        // state is left as it was.
                        refreshRv.complete();
                        refreshRv.setEnabled();
                    }
                });
    }


    private MemberAdapter mAdapter;

    /**
     * A footer-capable adapter of strings that uses the member row layout. Every bound row gets
     * this adapter as both its click and long-click listener.
     */
    private class MemberAdapter extends FooterAdapter<String> implements View.OnClickListener, View.OnLongClickListener {


        MemberAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindFooterViewHolder(EasyViewHolder holder, int position) {
            // One adapter instance listens for every row, so its handlers see only the tapped
            // view, not a position.
            holder.itemView.setOnClickListener(this);
            holder.itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            // Asks the user to confirm unbinding, with cancel and confirm buttons.
            TwoButtonDialog twoButtonDialog = TwoButtonDialog.newInstance("确定解除绑定关系吗？",
                    "取消", "确定解除");
            twoButtonDialog.setOperator(new TwoButtonDialog.Operator() {
                @Override
                public void clickNegativeButton() {

                }

                @Override
                public void clickPositiveButton() {

                }
            });

            // Shown through the fragment's manager with no tag.
            twoButtonDialog.show(getFragmentManager(), null);

            // Returning true consumes the long press, so a normal click is not also fired.
            return true;
        }


        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_company_support_poor_member;
        }
    }
}
