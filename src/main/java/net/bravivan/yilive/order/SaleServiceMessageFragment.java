package net.bravivan.yilive.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.swipeMenu.EasySwipeAdapter;
import net.bravivan.library.swipeMenu.SwipeMenuRecyclerView;
import net.bravivan.library.swipeMenu.touch.OnItemMoveListener;
import net.bravivan.library.swipeMenu.touch.OnItemMovementListener;
import net.bravivan.library.swipeMenu.touch.OnItemStateChangedListener;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.ChooseMultiImageFragment;
import net.bravivan.yilive.local.selector.MultiImageSelector;
import net.bravivan.yilive.order.model.SaleService;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.utils.UploadImageUtil;
import net.bravivan.yilive.view.GridSpacingItemDecoration;

import rx.Subscriber;

import win.smartown.library.easyAdapter.EasyViewHolder;

public class SaleServiceMessageFragment extends BaseNotifyFragment implements View.OnClickListener {
    private EditText etMessage;
    private SwipeMenuRecyclerView smrMessageView;

    /**
     * Always reports five cells, and each cell's type comes from imgList's size.
     */
    private RecyclerView.Adapter<EasyViewHolder> imageAdapter;
    private SaleService saleServiceInfo;

    /**
     * 选择的图片路径列表
     */
    private List<String> imgList;

    /**
     * Maps a list index, as a string, to a local path for the current upload. Remote URLs are left
     * out.
     */
    private HashMap<String, String> filePaths = new HashMap<>();
    /**
     * Trimmed message text, set on submit and read by subMessage.
     */
    private String content;
    /**
     * Comma-joined image URLs sent as the image parameter. It is null when no pictures were
     * chosen.
     */
    private String bannerUrl;

    /**
     * Serialises the request with Gson under "objData", the key onCreate reads back, and opens
     * this fragment through JumpUtil with a page title.
     */
    public static void openView(Context context, SaleService saleService){
        Bundle bundle = new Bundle();
        bundle.putString("objData", GsonUtil.newGson().toJson(saleService));
        JumpUtil.jump(context,SaleServiceMessageFragment.class.getName(),"售后留言",bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sale_service_message);
        imgList = new ArrayList<>();
        // Relies on the "objData" argument that openView puts in the bundle.
        String json = getArguments().getString("objData");
        saleServiceInfo = GsonUtil.newGson().fromJson(json,SaleService.class);
        findViews();
    }

    @Override
    protected void findViews() {
        etMessage = (EditText) findView(R.id.et_message);
        smrMessageView = (SwipeMenuRecyclerView) findView(R.id.smr_message_view);
        registerViews();
    }

    @Override
    protected void registerViews() {
        findView(R.id.sub_btn).setOnClickListener(this);

        imageAdapter = new EasySwipeAdapter(getActivity()) {
            @Override
            public int getItemLayout(int viewType) {
                switch (viewType){
                    case 1: //图片选择添加按钮
                        return R.layout.item_file_add_v3;
                    case 2: //允许图片数量之外的空布局
                        return R.layout.item_file_empty;
                    default:
                        return R.layout.item_file;
                }
            }

            @Override
            public int getItemViewType(int position){
                // With 2 images, positions 0 and 1 are images (3), position 2 is the add cell (1),
                // and 3 and 4 are empty (2). With 5 images, every cell is type 3.
                int size = imgList.size();
                if (size < 5){
                    if (position == size){
                        return 1; //返回选择图片加号
                    } else if(position > size){
                        return 2; //返回允许添加之外的空布局
                    }
                }
                return 3;
            }

            @Override
            public int getItemCount() {
                // Fixed at five cells. With the five-column grid below, this makes a single row.
                return 5;//允许图片数量
            }

            @Override
            public EasyViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
                return new EasyViewHolder(realContentView);
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                // Forces every cell to an x60 square, whatever the inflated layout says.
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(getResources().getDimensionPixelSize(R.dimen.x60), getResources().getDimensionPixelSize(R.dimen.x60));
                holder.itemView.setLayoutParams(layoutParams);
                // The position is stored as a tag and read at click time. Every list change, and the
                // end of a drag, calls notifyDataSetChanged, which rebinds and keeps the tag current.
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The type is worked out again at click time, so a tap follows the list as
                        // it is now.
                        int pos = (int)v.getTag();
                        int type = imageAdapter.getItemViewType(pos);
                        switch (type){
                            case 1://添加图片的按钮
                                chooseImage();
                                break;
                            case 3://已选图片
                                // Tapping a chosen image removes it. With 3 images, tapping
                                // position 1 drops the second one, and the rebind shifts the third
                                // to slot 1 and the add cell to slot 2.
                                imgList.remove(pos);
                                imageAdapter.notifyDataSetChanged();
                                break;
                        }
                    }
                });
                if (getItemViewType(position) == 3) {
                    String img = imgList.get(position);
                    if (img.contains("http://")) {
                        ImageLoadUtils.loadImage(getContext(), img, holder.getImageView(R.id.image));
                    } else {
                        ImageLoadUtils.loadImage(getContext(), "file:///" + img, holder.getImageView(R.id.image));
                    }
                }
            }
        };
        // Five columns match the five cells of the adapter.
        smrMessageView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        smrMessageView.addItemDecoration(new GridSpacingItemDecoration(5, getResources().getDimensionPixelSize(R.dimen.x10), false));
        smrMessageView.setAdapter(imageAdapter);

        // 开启拖拽。
        smrMessageView.setLongPressDragEnabled(true);
        // 监听拖拽，更新UI。
        smrMessageView.setOnItemMoveListener(onItemMoveListener);
        smrMessageView.setOnItemMovementListener(onItemMovementListener);
        smrMessageView.setOnItemStateChangedListener(mOnItemStateChangedListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sub_btn:
                // Trimmed, so a message of only spaces counts as empty.
                content = etMessage.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show("留言不能为空");
                    return;
                }
                // Text only: clearing bannerUrl keeps a value from an earlier upload attempt out
                // of this request.
                if (imgList.isEmpty()){
                    bannerUrl = null;
                    subMessage();
                    return;
                }
                // With pictures, uploadImage calls subMessage itself once the URLs are known.
                uploadImage();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 256 is the request code passed to the selector in chooseImage. The list is merged only
        // for result SELECT_SUCCESS with select_count_mode 0.
        if (requestCode == 256) {
            if (resultCode == MultiImageSelector.SELECT_SUCCESS) {
                int count = data.getIntExtra("select_count_mode", 0);
                if (count == 0) {
                    // The selector returns the full set of local picks, so every local path is
                    // removed first and the remote URLs are kept.
                    List<String> images = ParcelableData.convertList(data.getStringExtra("default_list"), String.class);
                    for (int i = imgList.size() - 1; i > -1; i--) {
                        String path = imgList.get(i);
                        if (!path.contains("http://")) {
                            imgList.remove(path);
                        }
                    }
                    imgList.addAll(images);//合并
                    imageAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * image carries bannerUrl, which only uploadImage sets. The text-only path clears it before
     * sending.
     */
    private void subMessage(){
        // Posts the request id and number, the user's name and head image from AppUser, and the
        // image and content fields. On success it finishes the hosting activity.
        request(RequestBuilder.post().url("https://api.shop.example/aftersale/addAfterSaleMessage")
                .addParameter("afterSaleId", saleServiceInfo.getId())
                .addParameter("afterSaleNumber", saleServiceInfo.getAfterSaleNumber())
                .addParameter("userName", AppUser.getUser().getRealName())
                .addParameter("userHead", AppUser.getUser().getHead())
                .addParameter("image", bannerUrl)
                .addParameter("content", content), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show(e.getMessage());
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    ToastUtil.show("留言成功");
                    getActivity().finish();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    private void uploadImage() {
        // Final so onNext can fill it in after the upload finishes.
        final StringBuilder urlSB = new StringBuilder();
        filePaths.clear();
        if (!imgList.isEmpty()) {
            for (int i = 0; i < imgList.size(); i++) {
                String path = imgList.get(i);
                if (!path.contains("http://")) {
                    filePaths.put(i + "", path);
                }
            }
        }
        // The subscription is registered with the hosting activity. If the upload fails, onError
        // hides loading and toasts, and no message is sent.
        getBaseActivity().addSubscribe(UploadImageUtil.uploadImage(filePaths, new Subscriber<HashMap<String, UploadImageUtil.Response>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                ToastUtil.show("上传图片失败");
            }

            @Override
            public void onNext(HashMap<String, UploadImageUtil.Response> responseMap) {

                // Each key is the index it was stored under, so the returned save URL replaces the
                // local path in place. The bound check skips indexes beyond the list's current
                // size.
                for (String s : responseMap.keySet()) {
                    if (Integer.valueOf(s) < imgList.size())
                        imgList.set(Integer.valueOf(s), responseMap.get(s).getSaveurl());
                }

                for (int i = 0; i < imgList.size(); i++) {
                    urlSB.append(imgList.get(i));
                    if (i != imgList.size() - 1) {
                        urlSB.append(",");
                    }
                }
                bannerUrl = urlSB.toString();
                subMessage();

            }
        }));
    }

    private void chooseImage(){
        ChooseMultiImageFragment fragment = ChooseMultiImageFragment.newInstance();
        fragment.setOperator(new ChooseMultiImageFragment.Operator() {
            @Override
            public void imageTake(String path) {
                // A photo taken with the camera is appended directly and the grid rebinds.
                imgList.add(path);
                imageAdapter.notifyDataSetChanged();
            }

            @Override
            public void imageChoose() {
                // Current local picks are passed as preselected. The limit is 5 minus the number
                // of remote URLs: with 1 remote and 2 local entries, the selector allows 4 with 2
                // already ticked.
                ArrayList<String> images = new ArrayList<>();
                for (String s : imgList) {
                    if (!s.contains("http://")) {
                        images.add(s);
                    }
                }
                // Its result comes back through onActivityResult with request code 256.
                MultiImageSelector.create()
                        .orign(images)
                        .count(5 - (imgList.size() - images.size()))
                        .typeRelease(MultiImageSelector.SELECT)
                        .imageSelect()
                        .start(SaleServiceMessageFragment.this, 256);
            }
        });
        fragment.show(getFragmentManager(), null);
    }

    public static OnItemMovementListener onItemMovementListener = new OnItemMovementListener() {
        @Override
        public int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Add and empty cells give 0 flags, so only chosen images can be dragged.
            if (viewHolder.getItemViewType() == 1 || viewHolder.getItemViewType() == 2)
                return 0;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
                return 15; // 上下左右四个方向
            return 0;
        }

        @Override
        public int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (viewHolder.getItemViewType() == 1 || viewHolder.getItemViewType() == 2)
                return 0;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
                return 15; // 上下左右四个方向
            return 0;
        }
    };

    private OnItemMoveListener onItemMoveListener = new OnItemMoveListener() {
        /**
         * Item的位置切换时被调用的。
         * @param srcPosition 拖拽开始的position。
         * @param targetPosition 拖拽结束的position。
         */
        @Override
        public boolean onItemMove(int srcPosition, int targetPosition) {

            // Refusing a drop on the add or empty cells keeps every image ahead of the add cell.
            if (imageAdapter.getItemViewType(targetPosition) == 1 || imageAdapter.getItemViewType(targetPosition) == 2) return false;
            // Adjacent swaps shift the item along while keeping the others in order. For example,
            // moving 0 to 2 in [A, B, C] gives [B, A, C], then [B, C, A].
            if (srcPosition < targetPosition) { //所有项目对换一遍
                for (int i = srcPosition; i < targetPosition; i++) {
                    Collections.swap(imgList, i, i + 1);
                }
            } else {
                for (int i = srcPosition; i > targetPosition; i--) {
                    Collections.swap(imgList, i, i - 1);
                }
            }
            // Only animates the move. The position tags are refreshed by the rebind when the drag
            // goes idle.
            imageAdapter.notifyItemMoved(srcPosition, targetPosition);
            return true;
        }

        // 滑动删除时被调用，此处不处理。
        @Override
        public void onItemDismiss(int position) {
        }
    };

    private OnItemStateChangedListener mOnItemStateChangedListener = new OnItemStateChangedListener() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Vibrates once when a drag starts.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                // 获取系统震动服务。
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                // 震动70毫秒。
                if (vibrator != null)
                    vibrator.vibrate(70);
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                imageAdapter.notifyDataSetChanged();
            }
        }
    };
}
