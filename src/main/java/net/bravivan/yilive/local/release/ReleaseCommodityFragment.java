/*
 * Builds a mixed post from a main description, picked goods and picked images, kept in one ordered
 * row list that an inner adapter shows and edits in place. Picker results are inserted after the
 * row that last had focus, and each kind is capped at ten. On submit, text still in the focused
 * row is flushed into the list and local images are uploaded. Their results are mapped back by row
 * index, and the rows are turned into two JSON arrays sent in a single POST request.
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
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.goods.entity.Commodity;
import net.bravivan.yilive.local.entity.Articles;
import net.bravivan.yilive.local.entity.MeetGoodsBase;
import net.bravivan.yilive.local.selector.CommoditySelectorFragment;
import net.bravivan.yilive.local.selector.MultiImageSelector;
import net.bravivan.yilive.local.selector.MultiImageViewPager;
import net.bravivan.yilive.main.MainActivity;
import net.bravivan.yilive.search.SearchResult;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.utils.UploadImageUtil;

import rx.Subscriber;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

/**
 * 文章、图片混合发布
 */

public class ReleaseCommodityFragment extends ReleaseFragment {

    private RecyclerView recyclerView;
    private CommodityAdapter adapter;
    /**
     * Key is a row index in nets written as a string; the upload result map comes back with the
     * same keys.
     */
    private HashMap<String, String> filePaths = new HashMap<>();
    /**
     * Rows in screen order, each an Articles image row or a MeetGoodsBase goods row; the adapter
     * reads this list directly.
     */
    private List<Object> datas;
    /**
     * Per-submit copy of datas; after the upload, goods rows and converted image rows all sit here
     * as MeetGoodsBase.
     */
    private List<Object> nets;
    /**
     * Filled during submit and sent as the "content" parameter.
     */
    private List<Articles> articles;
    private ArrayList<String> orignal;
    private List<SearchResult> mGoodsReslt;
    //记录当前添加图片的position
    private int mCurrentPosition = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before findViews, because findViews hands the adapter that init creates to
        // the RecyclerView.
        init();
        setContentView(R.layout.fragment_commodity_release);
        findViews();
        registerViews();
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
        articles = new ArrayList<>();
        mGoodsReslt = new ArrayList<>();
        nets = new ArrayList<>();
        Bundle obundle = getArguments();
        if (obundle != null) {
            // A commodity passed in the arguments becomes the first row, using only the first
            // entry of its comma-separated image list.
            Commodity commodity = ParcelableData.convert(obundle.getString("COMMODITY"), Commodity.class);
            datas.add(new MeetGoodsBase(commodity.getId(), commodity.getName(), commodity.getImages().split(",")[0], commodity.getMinPrice()));
        }
        adapter = new CommodityAdapter(getContext());
    }

    private void delArt(final int position) {
        // The row is removed in the negative-button callback; the positive callback does nothing.
        // notifyDataSetChanged rebinds every row, so each listener captures its new position.
        TwoButtonDialog twoButtonDialog = TwoButtonDialog.newInstance("确定删除这张图片？", "取消", "确定删除");
        twoButtonDialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {
            }

            @Override
            public void clickNegativeButton() {
                datas.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        twoButtonDialog.show(getFragmentManager(), null);
    }

    private void delCom(final int position) {
        TwoButtonDialog twoButtonDialog = TwoButtonDialog.newInstance("确定删除这个商品？", "取消", "确定删除");
        twoButtonDialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {
            }

            @Override
            public void clickNegativeButton() {
                datas.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        twoButtonDialog.show(getFragmentManager(), null);
    }

    @Override
    protected void checkInput() {
        //校验基本信息
        if (!checkBaseInput()) {
            return;
        }

        // The focused EditText has not fired its focus-loss listener yet, so its text is written
        // into datas here or hasDesc would miss it.
        adapter.checkFocusState();
        if (!hasDesc()) {
            ToastUtil.show("还是写一些内容吧~");
            return;
        }
        //清空
        nets.clear();
        articles.clear();
        filePaths.clear();
        uploadImage();
    }

    /**
     * 判断描述是否存在
     */
    private boolean hasDesc() {

        // Returns true at the first image row with text or goods row with a description; the main
        // description decides only when no row has text.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i) instanceof Articles) {
                if (!TextUtils.isEmpty(((Articles) datas.get(i)).getText()))
                    return true;
            } else if (datas.get(i) instanceof MeetGoodsBase) {
                if (!TextUtils.isEmpty(((MeetGoodsBase) datas.get(i)).getDescribe()))
                    return true;
            }
        }
        return !TextUtils.isEmpty(editDesc.getText().toString().trim());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            //添加商品
            case R.id.fragment_iv_select_goods:
                CommoditySelectorFragment.CommoditySelect(this, "");
                break;
            //添加图片
            case R.id.fragment_iv_select_pic:
                imageSelect();
                break;
        }
    }

    private void imageSelect() {
        // Request code 256 is the one onActivityResult matches for this picker.
        MultiImageSelector.create()
                .imageSelect()
                .count(10)
                .orign(null)
                .typeRelease(MultiImageSelector.SELECT)
                .start(this, 256);
    }

    /**
     * 上传图片
     */
    private void uploadImage() {
        // 检查是否还有文本没有加入到datas中
        adapter.checkFocusState();
        // nets shares the row objects of datas, but replacing an entry in nets leaves datas
        // unchanged.
        nets.addAll(datas);
        if (!nets.isEmpty()) {
            // Only image rows that have a path are queued, each keyed by its index in nets.
            for (int i = 0; i < nets.size(); i++) {
                Object obj = nets.get(i);
                if (obj instanceof Articles) {
                    Articles articles = (Articles) obj;
                    if (!TextUtils.isEmpty(articles.getImage())) {
                        filePaths.put(i + "", articles.getImage());
                    }
                }
            }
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
                        if (Integer.valueOf(key) < nets.size()) {
                            // Example: nets = [goods G, image a "x", image b ""] gives keys "1"
                            // and "2", and those entries become Articles with the saved URLs and
                            // the texts "x" and "".
                            nets.set(Integer.valueOf(key), new Articles(responseHashMap.get(key).getSaveurl(), ((Articles) nets.get(Integer.valueOf(key))).getText()));
                        }
                    }
                    // Inserted only after the index-based replacement, because shifting the list
                    // first would make every key point one row too early.
                    nets.add(0, new Articles("", editDesc.getText().toString().trim()));
                    convertData();
                    releaseToNet();
                }
            }));
        } else {
            // With no rows, the post carries only the main description, once in each list.
            nets.add(new MeetGoodsBase("", "", "", 0, editDesc.getText().toString().trim()));
            articles.add(new Articles("", editDesc.getText().toString().trim()));
            releaseToNet();
        }
    }

    /**
     * 转换数据
     */
    private void convertData() {
        // Each Articles is copied into articles in order and replaced in nets by a MeetGoodsBase
        // with an empty id and name, a price of 0, and its image and text. Example: [desc, G, img
        // a] gives articles [desc, img a] and nets [MGB(desc), G, MGB(a)].
        for (int i = 0; i < nets.size(); i++) {
            if (nets.get(i) instanceof Articles) {
                Articles articles1 = (Articles) nets.get(i);
                articles.add(articles1);
                nets.set(i, new MeetGoodsBase("", "", articles1.getImage(), 0, articles1.getText()));
            }
        }
    }

    /**
     * 发布到网络
     */
    private void releaseToNet() {
        // content and meetingGoodBase carry the JSON of articles and nets; lng and lat are turned
        // into strings.
        RequestBuilder builder = RequestBuilder.post()
                .url("https://api.release-service.example/article/addarticle")
                .addParameter("title", editTitle.getText().toString().trim())
                .addParameter("content", GsonUtil.newGson().toJson(articles))
                .addParameter("meetingGoodBase", GsonUtil.newGson().toJson(nets))
                .addParameter("province", province)
                .addParameter("type", "1")
                .addParameter("city", city)
                .addParameter("area", area)
                .addParameter("street", street)
                .addParameter("userId", userId)
                .addParameter("userName", userName)
                .addParameter("userHead", userHead)
                .addParameter("lng", lng + "")
                .addParameter("lat", lat + "")
                .addParameter("phone", phone);
        request(builder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                // On success goes to MainActivity with "local" and closes this activity; when the
                // server refuses, its message is shown and the form stays.
                if (response.isSuccess()) {
                    ToastUtil.show("发布成功");
                    MainActivity.goMain(getContext(), "local");
                    getActivity().finish();
                } else
                    ToastUtil.show(response.getMessage());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 256 is the request code used in imageSelect; the list holds the paths of the latest
        // pick.
        if (requestCode == 256 && resultCode == MultiImageSelector.SELECT_SUCCESS) {
            orignal.clear();
            orignal.addAll(ParcelableData.convertList(data.getStringExtra("default_list"), String.class));
            update();
        } else if (CommoditySelectorFragment.isResult(requestCode, resultCode, data)) {
            mGoodsReslt.clear();
            mGoodsReslt.addAll(CommoditySelectorFragment.getResult(data));
            goodsUpdate();
        } else if (requestCode == MultiImageViewPager.REQUEST_CODE && resultCode == MultiImageViewPager.RESULT_CODE && !TextUtils.isEmpty(data.getStringExtra("imgurls"))) {
            List<Articles> list1 = ParcelableData.convertList(data.getStringExtra("imgurls"), Articles.class);
            int position1 = data.getIntExtra("position", 0);
            if (list1.size() == 0) {
                datas.remove(position1);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void update() {
        List<Articles> list = new ArrayList<>();
        //选择图片加入
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i) instanceof Articles) {
                list.add((Articles) datas.get(i));
            }
        }
        // A row with focus moves the insertion point to just after it; an empty list or an
        // out-of-range position appends at the end. Example: size 3 and focus on row 0 gives
        // inserts at 1, 2, and so on; a stale position of 5 becomes 3.
        if (datas.size() != 0 && mCurrentPosition < datas.size()) {
            mCurrentPosition++;
        } else {
            mCurrentPosition = datas.size();
        }
        // More than ten existing images blocks the pick; otherwise only the free slots are filled.
        // Example: 7 existing and 5 picked gives 5 < 3 as false, so the first 3 are added; with
        // exactly 10 existing, none are.
        if (list.size() > 10) {
            ToastUtil.show("最多选择10张图片");
            return;
        } else {
            if (orignal.size() < 10 - list.size()) {
                for (int i = 0; i < orignal.size(); i++) {
                    // Only the text before the first comma of a picked path is kept, and each
                    // insert moves the point on so the picks stay in picked order.
                    datas.add(mCurrentPosition, new Articles(orignal.get(i).split(",")[0], ""));
                    mCurrentPosition++;
                }
            } else {
                for (int i = 0; i < 10 - list.size(); i++) {
                    datas.add(mCurrentPosition, new Articles(orignal.get(i).split(",")[0], ""));
                    mCurrentPosition++;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Same insertion rule as update, but the cap of ten counts goods rows, and there is no early
     * return once that count passes ten.
     */
    private void goodsUpdate() {
        List<MeetGoodsBase> list = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i) instanceof MeetGoodsBase) {
                list.add((MeetGoodsBase) datas.get(i));
            }
        }
        if (datas.size() != 0 && mCurrentPosition < datas.size()) {
            mCurrentPosition++;
        } else {
            mCurrentPosition = datas.size();
        }
        if (mGoodsReslt.size() < 10 - list.size()) {
            for (int i = 0; i < mGoodsReslt.size(); i++) {
                datas.add(mCurrentPosition, new MeetGoodsBase(mGoodsReslt.get(i).getId(),
                        mGoodsReslt.get(i).getName(),
                        mGoodsReslt.get(i).getImages(),
                        mGoodsReslt.get(i).getMinPrice()));
                mCurrentPosition++;
            }
        } else {
            for (int i = 0; i < 10 - list.size(); i++) {
                datas.add(mCurrentPosition, new MeetGoodsBase(mGoodsReslt.get(i).getId(),
                        mGoodsReslt.get(i).getName(),
                        mGoodsReslt.get(i).getImages(),
                        mGoodsReslt.get(i).getMinPrice()));
                mCurrentPosition++;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isHasEdit() {
        // Any row at all counts as an edit, even one added from the arguments.
        return !TextUtils.isEmpty(editTitle.getText().toString().trim()) || datas.size() > 0;
    }

    /**
     * The view type is the layout resource id itself, so getItemLayout returns it unchanged; an
     * unknown row type gives 0.
     */
    class CommodityAdapter extends EasyAdapter {

        public CommodityAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemLayout(int viewType) {
            return viewType;
        }

        @Override
        public void onBindViewHolder(final EasyViewHolder holder, final int position) {
            if (datas.get(position) instanceof Articles) {
                final Articles art = (Articles) datas.get(position);
                ImageLoadUtils.loadRoundImage(getContext(), "file://" + art.getImage()
                        , holder.getImageView(R.id.item_release_image), 4);
                holder.getEditText(R.id.item_release_title).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Remembers the last focused holder on the RecyclerView so checkFocusState
                        // can find it. On focus loss, the row is replaced by a new Articles with
                        // the typed text; on focus gain, the row becomes the insertion point for
                        // the next picks.
                        recyclerView.setTag(R.id.recycler_inner_tag, holder);
                        String str = holder.getEditText(R.id.item_release_title).getText().toString();
                        Articles articles;
                        if (!hasFocus) {
                            articles = new Articles(art.getImage(), str);
                            datas.set(position, articles);
                        } else {
                            mCurrentPosition = position;
                        }
                    }
                });
                holder.getImageView(R.id.item_release_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delArt(position);
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the viewer with only this image, passing its position so the
                        // result can remove this row.
                        List<Articles> list = new ArrayList<>();
                        list.add(art);
                        MultiImageViewPager.startImagePagerActivity(ReleaseCommodityFragment.this
                                , GsonUtil.newGson().toJson(list), position, 16
                                , new MultiImageViewPager.ImageSize(
                                        holder.getImageView(R.id.item_release_image).getMeasuredWidth(),
                                        holder.getImageView(R.id.item_release_image).getMeasuredHeight()));
                    }
                });
            } else if (datas.get(position) instanceof MeetGoodsBase) {
                final MeetGoodsBase base = (MeetGoodsBase) datas.get(position);
                // Goods rows show the middle-size image, the name and the minimum price after a ¥
                // sign.
                ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(base.getImageorvideo()), holder.getImageView(R.id.item_iv_image));
                holder.getTextView(R.id.item_tv_name).setText(base.getMeetingGoodName());
                holder.getTextView(R.id.item_tv_desc).setText("¥" + Utils.getMoneyString(base.getMinprice()));
                holder.getEditText(R.id.item_release_title).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        String str = holder.getEditText(R.id.item_release_title).getText().toString();
                        recyclerView.setTag(R.id.recycler_inner_tag, holder);
                        // Unlike image rows, the same goods object is changed in place and set
                        // back at its position.
                        if (!hasFocus) {
                            base.setDescribe(str);
                            datas.set(position, base);
                        } else {
                            mCurrentPosition = position;
                        }
                    }
                });
                holder.getImageView(R.id.item_release_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delCom(position);
                    }
                });
            }
        }

        /**
         * Writes the text of the last focused row into its data object, because that row may still
         * have focus and its listener has not stored the text. Empty text is skipped and does not
         * clear an earlier stored value. The bounds check guards against rows removed since the
         * holder was tagged.
         */
        public void checkFocusState() {
            EasyViewHolder holder = (EasyViewHolder) recyclerView.getTag(R.id.recycler_inner_tag);
            if (holder != null) {
                String str = holder.getEditText(R.id.item_release_title).getText().toString();
                if (TextUtils.isEmpty(str))
                    return;
                // The row the focused holder shows now; update and goodsUpdate move mCurrentPosition.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && position < datas.size()) {
                    Object obj = datas.get(position);
                    if (obj instanceof Articles) {
                        ((Articles) obj).setText(str);
                        datas.set(position, obj);
                    } else if (obj instanceof MeetGoodsBase) {
                        ((MeetGoodsBase) obj).setDescribe(str);
                        datas.set(position, obj);
                    }
                }
            }

        }

        @Override
        public int getItemViewType(int viewPosition) {
            if (datas.get(viewPosition) instanceof Articles) {
                return R.layout.item_release_image;
            } else if (datas.get(viewPosition) instanceof MeetGoodsBase) {
                return R.layout.item_release_commodity;
            } else
                return 0;
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }
}
