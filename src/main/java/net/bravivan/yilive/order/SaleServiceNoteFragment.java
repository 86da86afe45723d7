/*
 * Shows the after-sale message history for one SaleService, which arrives as JSON in the fragment
 * arguments. A RecyclerView lists the fetched notes, and one fixed row after them shows the
 * application details. Each resume and each pull-to-refresh reloads from page 1, and load-more
 * fetches the next page of 20. Every request captures the page and a generation counter, so a
 * response from a load that a later refresh has superseded is ignored. The take-note entry appears
 * only for after-sale state 1 and opens the message screen for the same service.
 */
package net.bravivan.yilive.order;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.library.view.RefreshableRecyclerView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.order.model.NoteListData;
import net.bravivan.yilive.order.model.SaleService;
import net.bravivan.yilive.order.model.SaleServiceNote;
import net.bravivan.yilive.product.BigImageFragment;
import net.bravivan.yilive.utils.Thumbnail;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.NoDoubleClickListener;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class SaleServiceNoteFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Serializes the service with Gson under "objData", the key init reads back, then jumps to
     * this fragment by class name with a title and that bundle.
     */
    public static void openView(Context context, SaleService service) {
        Bundle bundle = new Bundle();
        bundle.putString("objData", GsonUtil.newGson().toJson(service));
        JumpUtil.jump(context, SaleServiceNoteFragment.class.getName(), "售后记录", bundle);
    }

    private Context mContext;

    private View takeNoteLayout;
    private RefreshableRecyclerView noteRefreshableView;
    private RecyclerView noteRecyclerView;
    /**
     * Holds the notes loaded so far across pages; the adapter reads it directly, so it must be
     * changed only together with notifyDataSetChanged.
     */
    private List<SaleServiceNote> noteList;

    private int pageNo;
    /**
     * Incremented by each refresh; request callbacks compare it with the value they captured, so a
     * page-2 reply that arrives after a pull-to-refresh is dropped instead of being appended to
     * the new list.
     */
    private int loadGeneration;
    private SaleService saleServiceInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sale_service_note);
        init();
        findViews();
    }

    private void init() {
        mContext = getContext();
        // Assumes the arguments exist and hold "objData", as openView sets them; otherwise
        // deserialization has nothing to read.
        saleServiceInfo = GsonUtil.newGson().fromJson(getArguments().getString("objData"), SaleService.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void findViews() {
        takeNoteLayout = findView(R.id.take_note_layout);
        noteRefreshableView = (RefreshableRecyclerView) findView(R.id.note_refreshable_recycler_view);
        noteRecyclerView = noteRefreshableView.getRecyclerView();
        registerViews();
    }

    @Override
    protected void registerViews() {
        // Only after-sale state 1 shows the take-note entry and registers the click; for any other
        // state it is hidden and has no listener.
        if (saleServiceInfo.getAfterSaleState() == 1) {
            takeNoteLayout.setVisibility(View.VISIBLE);
            takeNoteLayout.setOnClickListener(this);
        } else {
            takeNoteLayout.setVisibility(View.GONE);
        }
        noteList = new ArrayList<>();
        noteRefreshableView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        noteRefreshableView.setOnLoadMoreListener(new RefreshableRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page advances before the request; after a failed request load-more is
                // switched off, so the page only resets through refresh.
                pageNo++;
                getNoteData();
            }
        });
        EasyAdapter adapter = new EasyAdapter(mContext) {
            @Override
            public int getItemViewType(int position) {
                // Positions below the note count are notes (type 1); the single extra last
                // position is the info row (type 2); with 3 notes, positions 0 to 2 are notes and
                // 3 is info.
                return position < noteList.size() ? 1 : 2;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                if (position < noteList.size()) {
                    SaleServiceNote note = noteList.get(position);
                    ImageLoadUtils.loadCircleImage(mContext, Thumbnail.get80(note.getUserHead()), holder.getImageView(R.id.img_header));
                    holder.getTextView(R.id.tv_title).setText(note.getUserName());
                    holder.getTextView(R.id.tv_time).setText(DateUtils.date2String(note.getMessageDate(), "yyyy-MM-dd HH:mm"));
                    holder.getTextView(R.id.tv_content).setText(note.getContent());
                    LinearLayout containerLayout = (LinearLayout) holder.getView(R.id.container_layout);
                    // Holders are recycled, so the old thumbnails are cleared first; without this,
                    // images from an earlier note would pile up in the row.
                    containerLayout.removeAllViews();
                    for (String imgUrl : note.getImageList()) {
                        containerLayout.addView(getImgView(imgUrl));
                    }
                } else {
                    // The avatar comes from the signed-in user, while the name, date and amounts
                    // come from the service record.
                    ImageLoadUtils.loadCircleImage(mContext, Thumbnail.get80(AppUser.getUser().getHead()), holder.getImageView(R.id.img_header));
                    holder.getTextView(R.id.tv_title).setText(saleServiceInfo.getBuyer());
                    holder.getTextView(R.id.tv_time).setText(DateUtils.date2String(saleServiceInfo.getApplyDate(), "yyyy-MM-dd HH:mm"));
                    holder.getTextView(R.id.tv_service_type).setText(saleServiceInfo.getAfterSaleType() == 1 ? "退货退款" : "仅退款");
                    holder.getTextView(R.id.tv_service_refund).setText(Utils.getBigRMBMoney(saleServiceInfo.getApplyAmount()));
                    holder.getTextView(R.id.tv_service_reason).setText(saleServiceInfo.getRefundReason());
                    holder.getTextView(R.id.tv_service_desc).setText(saleServiceInfo.getProblemDescription());
                    LinearLayout containerLayout = (LinearLayout) holder.getView(R.id.container_layout);
                    containerLayout.removeAllViews();
                    for (int i = 0; i < saleServiceInfo.getImageDescriptionList().size(); i++) {
                        // A final copy of the index for the listener, so that tapping the n-th
                        // image opens the gallery at index n of the same list.
                        final int clickIndex = i;
                        ImageView img = getImgView(saleServiceInfo.getImageDescriptionList().get(clickIndex));
                        img.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {
                                BigImageFragment.showImages(getContext(), "", clickIndex, saleServiceInfo.getImageDescriptionList());
                            }
                        });
                        containerLayout.addView(img);
                    }
                }
            }

            @Override
            public int getItemCount() {
                // The extra item is the info row, so an empty note list still shows one row.
                return noteList.size() + 1;
            }

            @Override
            public int getItemLayout(int viewType) {
                return viewType == 1 ? R.layout.item_sale_service_note : R.layout.item_sale_service_note_info;
            }
        };
        noteRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.take_note_layout) {
            SaleServiceMessageFragment.openView(mContext, saleServiceInfo);
        }
    }

    private void refresh() {
        // Resets to the first page and starts a new generation before loading, so pending replies
        // from earlier loads are discarded.
        pageNo = 1;
        loadGeneration++;
        getNoteData();
    }

    private ImageView getImgView(String imgUrl) {
        ImageView img = new ImageView(mContext);
        // Builds a square thumbnail of x64 pixels with an x8 right margin; it requests a 128×128
        // thumbnail and rounds it with an x2 radius.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.x64), getResources().getDimensionPixelSize(R.dimen.x64));
        layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.x8);
        img.setLayoutParams(layoutParams);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoadUtils.loadRoundImage(mContext, Thumbnail.getHWThumb(imgUrl, 128, 128), img, getResources().getDimensionPixelSize(R.dimen.x2));
        return img;
    }

    private void getNoteData() {
        // Captured now because pageNo and loadGeneration may change before the callback runs.
        final int requestPage = pageNo;
        final int generation = loadGeneration;
        request(RequestBuilder.get().url("https://api.shop.example/aftersale/findAfterSaleMessage")
                .addParameter("afterSaleId", saleServiceInfo.getId())
                .addParameter("pageNo", "" + requestPage)
                .addParameter("pageSize", "20"), new RequestListener() {
            @Override
            public void onFail(Throwable e) {
                // A stale failure changes nothing, not even the refresh indicator, because the
                // newer load owns it.
                if (generation != loadGeneration) {
                    return;
                }
                noteRefreshableView.complete();
                noteRefreshableView.setCanLoadMore(false);
                ToastUtil.show(e.getMessage());
            }

            @Override
            public void onSuccess(Response response) {
                if (generation != loadGeneration) {
                    return;
                }
                noteRefreshableView.complete();
                if (response.isSuccess()) {
                    List<SaleServiceNote> dataList = response.convertDataToObject(NoteListData.class).getData();
                    // Page 1 replaces the list and later pages append, so a refresh never
                    // duplicates notes.
                    if (requestPage == 1) {
                        noteList.clear();
                    }
                    noteList.addAll(dataList);
                    noteRecyclerView.getAdapter().notifyDataSetChanged();
                    // A full page means more may follow: 20 results keep load-more on, while 7
                    // results turn it off.
                    noteRefreshableView.setCanLoadMore(dataList.size() == 20);
                } else {
                    noteRefreshableView.setCanLoadMore(false);
                    ToastUtil.show(response.getMessage());
                }
            }

            @Override
            public void onStart() {

            }
        });
    }

}
