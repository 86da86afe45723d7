/*
 * Image post editor built on ReleaseFragment: it keeps an ordered list of up to 10 images, each
 * with a caption, shows them in a RecyclerView and sends them as one article. New paths arrive in
 * orignal from the launch arguments and from MultiImageSelector, and update() inserts them into
 * datas at mCurrentPosition; the image pager can return a whole replacement list. On publish,
 * checkInput builds nets as the description entry followed by the captioned images. uploadImage
 * then uploads each local file keyed by its index in nets and swaps each path for the returned
 * save URL, and releaseToNet posts nets as JSON with the title, place and user fields.
 */
package net.bravivan.yilive.local.release;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.local.entity.Articles;
import net.bravivan.yilive.local.selector.MultiImageSelector;
import net.bravivan.yilive.local.selector.MultiImageViewPager;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.utils.UploadImageUtil;

import rx.Subscriber;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class ReleaseImageFragment extends ReleaseFragment {

    private RecyclerView recyclerView;
    private ReleaseAdapter adapter;

    /**
     * datas holds the images being edited, each with its local path and caption; nets is rebuilt
     * on each publish as the description entry plus datas, and its paths are then replaced by
     * uploaded URLs.
     */
    private List<Articles> datas, nets;
    /**
     * Paths from the latest selection, waiting for update() to insert them.
     */
    private ArrayList<String> orignal;
    /**
     * Maps an index in nets, as a string, to the local file to upload for that entry.
     */
    private HashMap<String, String> filePaths = new HashMap<>();

    /**
     * This is shared by two things: the item whose caption was last focused, and the insert
     * point for new images in update.
     */
    private int mCurrentPosition = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before findViews, which attaches the adapter that init creates.
        init();
        setContentView(R.layout.fragment_image_release);
        findViews();
        registerViews();
        // Hides the goods picker; this class has no handler for it.
        findView(R.id.fragment_iv_select_goods).setVisibility(View.GONE);
        // Inserts any images passed as default_list in the arguments.
        update();
    }

    @Override
    protected void findViews() {
        super.findViews();
        recyclerView = (RecyclerView) findView(R.id.fragment_ry_release);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    private void init() {
        orignal = new ArrayList<>();
        datas = new ArrayList<>();
        nets = new ArrayList<>();
        Bundle bundle = getArguments();
        // default_list holds a serialized list of image paths.
        if (bundle != null && bundle.containsKey("default_list")) {
            orignal.clear();
            orignal.addAll(ParcelableData.convertList(bundle.getString("default_list"), String.class));
        }
        adapter = new ReleaseAdapter(getContext());
    }

    class ReleaseAdapter extends EasyAdapter {

        public ReleaseAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_release_image;
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        @Override
        public void onBindViewHolder(final EasyViewHolder holder, final int position) {
            ImageLoadUtils.loadRoundImage(getContext(), "file://" + datas.get(position).getImage(), holder.getImageView(R.id.item_release_image), 4);
            holder.getImageView(R.id.item_release_del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delArt(position);
                }
            });
            holder.getEditText(R.id.item_release_title).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Stores the holder on the RecyclerView so checkFocusState can later save a
                    // caption whose field still has focus.
                    recyclerView.setTag(R.id.recycler_inner_tag, holder);
                    String desc = holder.getEditText(R.id.item_release_title).getText().toString();
                    // Losing focus writes the caption into a new Articles for this row; gaining
                    // focus makes this row the anchor where update() inserts new images.
                    if (!b) {
                        Articles article = new Articles(datas.get(position).getImage(), desc);
                        datas.set(position, article);
                    } else {
                        mCurrentPosition = position;
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the pager on this row with the whole list as JSON and the thumbnail's
                    // measured size; an edited list comes back under imgurls in onActivityResult.
                    MultiImageViewPager.startImagePagerActivity(ReleaseImageFragment.this, GsonUtil.newGson().toJson(datas), position,
                            17, new MultiImageViewPager.ImageSize(holder.getImageView(R.id.item_release_image).getMeasuredWidth(),
                                    holder.getImageView(R.id.item_release_image).getMeasuredHeight()));
                }
            });
        }

        /**
         * Saves the caption of the last focused row, which the focus listener has not yet written
         * if the field still holds focus. It skips an empty caption and a holder no longer bound
         * to a valid row, so a caption cleared while its field keeps focus leaves the older text
         * in datas.
         */
        public void checkFocusState() {
            EasyViewHolder holder = (EasyViewHolder) recyclerView.getTag(R.id.recycler_inner_tag);
            if (holder != null) {
                String desc = holder.getEditText(R.id.item_release_title).getText().toString();
                if (TextUtils.isEmpty(desc)) {
                    return;
                }
                // Uses the holder's current adapter position, since rows may have been removed
                // after the focus change.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || position >= datas.size()) {
                    return;
                }
                Articles article = new Articles(datas.get(position).getImage(), desc);
                datas.set(position, article);
            }
        }
    }

    /**
     * The dialog's negative button removes the image and refreshes the whole list; the positive
     * button keeps it.
     */
    private void delArt(final int position) {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("确定删除这张图片？", "取消", "确定删除");
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickNegativeButton() {
                datas.remove(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void clickPositiveButton() {
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    @Override
    protected void checkInput() {
        if (!checkBaseInput()) {
            return;
        }
        // nets is rebuilt from scratch on each publish.
        nets.clear();
        // Index 0 always holds the description with an empty image, so uploadImage skips it, and
        // image i of datas sits at index i+1 in nets.
        Articles articles = new Articles("", editDesc.getText().toString().trim());
        nets.add(articles);
        // Must run before datas is copied, so a caption still being typed is included.
        adapter.checkFocusState();
        nets.addAll(datas);
        // The post needs some text: the description or at least one caption must be non-empty, so
        // images alone are refused.
        if (!hasDesc(nets)) {
            ToastUtil.show("还是写一些内容吧~");
            return;
        }
        uploadImage();
    }

    private boolean hasDesc(List<Articles> nets) {
        for (Articles articles : nets) {
            if (!TextUtils.isEmpty(articles.getText())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.fragment_iv_select_pic) {
            // Allows up to 10 images per selection; the result comes back to onActivityResult
            // under request code 256.
            MultiImageSelector.create().imageSelect()
                    .count(10)
                    .orign(null)
                    .typeRelease(MultiImageSelector.SELECT)
                    .start(this, 256);
        }
    }

    private void uploadImage() {
        if (!nets.isEmpty()) {
            // Keys are indices into nets, so for nets [description, a, b] the map gets "1" to a
            // and "2" to b.
            for (int i = 0; i < nets.size(); i++) {
                if (!TextUtils.isEmpty(nets.get(i).getImage())) {
                    filePaths.put("" + i, nets.get(i).getImage());
                }
            }
            // The upload is added to the activity's subscriptions; only onNext leads on to
            // releaseToNet, while an error just hides the loading view and shows a toast.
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
                    ToastUtil.show("上传图片资源失败");
                }

                @Override
                public void onNext(HashMap<String, UploadImageUtil.Response> responseHashMap) {
                    hideLoading();
                    for (String key : responseHashMap.keySet()) {
                        // Each key is turned back into an index, and that entry's path is replaced
                        // by the save URL while its caption is kept; keys beyond the size of nets
                        // are ignored.
                        if (Integer.valueOf(key) < nets.size()) {
                            nets.set(Integer.valueOf(key), new Articles(responseHashMap.get(key).getSaveurl(), nets.get(Integer.valueOf(key)).getText()));
                        }
                    }
                    releaseToNet(nets);
                }
            }));
        } else {
            ToastUtil.show("还是写一些内容吧~");
        }
    }

    /**
     * Posts the article as type 4 with content set to the JSON of nets, so the description entry
     * comes first, followed by the images in list order.
     */
    private void releaseToNet(List<Articles> nets) {
        request(RequestBuilder.post().url("https://api.app-service.example/article/addarticle")
                .addParameter("title", editTitle.getText().toString().trim())
                .addParameter("content", GsonUtil.newGson().toJson(nets))
                .addParameter("province", province)
                .addParameter("type", "4")
                .addParameter("city", city)
                .addParameter("area", area)
                .addParameter("street", street)
                .addParameter("userId", userId)
                .addParameter("userName", userName)
                .addParameter("userHead", userHead)
                .addParameter("lng", "" + lng)
                .addParameter("lat", "" + lat)
                .addParameter("phone", phone), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                // A failed request only hides the loading view; the editor stays open with its
                // input.
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                // On success it shows a toast, opens the main screen with "local" and finishes
                // this activity; a reply that is not a success shows its message and keeps the
                // editor open.
                if (response.isSuccess()) {
                    ToastUtil.show("发布成功");
                    MainActivity.goMain(getContext(), "local");
                    getActivity().finish();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 256 matches the selector request in onClick; the new paths replace orignal and update()
        // inserts them.
        if (requestCode == 256 && resultCode == MultiImageSelector.SELECT_SUCCESS) {
            orignal.clear();
            orignal.addAll(ParcelableData.convertList(data.getStringExtra("default_list"), String.class));
            update();
        }
        // The pager returns the full list, possibly edited, and it replaces datas outright; an
        // empty extra leaves datas unchanged.
        if (requestCode == MultiImageViewPager.REQUEST_CODE && resultCode == MultiImageViewPager.RESULT_CODE) {
            if (!TextUtils.isEmpty(data.getStringExtra("imgurls"))) {
                datas = ParcelableData.convertList(data.getStringExtra("imgurls"), Articles.class);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Moves the insert point, then inserts the paths from orignal there. With a non-empty list and
     * an in-range point it advances by one, so images land after the focused row; otherwise the
     * point goes to the end. Example: datas has 3 items and row 1 had focus, so the point becomes
     * 2. With 2 new paths and 7 slots left, both go in at index 2, and each add pushes the earlier
     * one right, so they end up in reverse selection order. The point then becomes 3.
     */
    private void update() {
        if (datas.size() != 0 && mCurrentPosition < datas.size()) {
            mCurrentPosition++;
        } else {
            mCurrentPosition = datas.size();
        }
        // A list already over 10 only shows a toast. At exactly 10 no slots remain, so nothing is
        // inserted, but the point still advances below.
        if (datas.size() > 10) {
            ToastUtil.show("最多选择10张图片");
            return;
        }
        // Insert at most as many selected images as still fit into the limit of 10
        int remaining = 10 - datas.size();
        if (orignal.size() < remaining) {
            for (int i = 0; i < orignal.size(); i++) {
                datas.add(mCurrentPosition, new Articles(orignal.get(i), ""));
            }
        } else {
            for (int i = 0; i < remaining; i++) {
                datas.add(mCurrentPosition, new Articles(orignal.get(i), ""));
            }
        }
        // Advances once per call, not once per inserted image.
        mCurrentPosition++;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isHasEdit() {
        // A non-blank title or any image counts as an edit and makes back ask before leaving; the
        // description and captions alone do not.
        return !TextUtils.isEmpty(editTitle.getText().toString().trim()) || datas.size() > 0;
    }


}
