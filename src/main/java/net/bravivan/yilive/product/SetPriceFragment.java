/*
 * Edits the list of SKUs (specification, price, stock) for a product and returns it to the calling
 * activity. Arguments supply the starting SKUs as JSON and two flags that pick an edit mode. Row
 * edits are committed into mSetPriceModels when an EditText loses focus. The extra entry row at
 * the bottom appends new SKUs. On save, checkLastState and checkFocusState pick up input that no
 * focus change has committed yet, both reporting through the shared isSave flag. The result is a
 * GetPriceModel holding the SKU list as JSON and a min-max price range.
 */
package net.bravivan.yilive.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.goods.entity.Sku;
import net.bravivan.yilive.product.model.GetPriceModel;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;

import org.apache.commons.lang.math.NumberUtils;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class SetPriceFragment extends BaseNotifyFragment {

    /**
     * Argument key whose value is a JSON list of Sku objects, parsed by ParseJson into the initial
     * rows.
     */
    public static final String PRICES = "prices";

    private RecyclerView mRecyclerView;
    private PriceAdapter adapter;
    /**
     * The single list that the adapter displays and that the focus listeners, delete buttons and
     * entry row all modify. It is serialized as-is on save.
     */
    private List<Sku> mSetPriceModels;
    /**
     * When true, only the price is editable, delete buttons are hidden and no entry row is shown.
     */
    private boolean modifyLiveGood = false;
    /**
     * When true, only the stock is editable. Specification and price are greyed and disabled, and
     * no entry row is shown.
     */
    private boolean modifyGoodStock = false;
    //点击保存时候，判断是否所以数据都已经填充
    private boolean isSave = true;
    //上次获取焦点位置
    private int mCurrentPosition = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first, because the adapter's item count and view types read
        // mSetPriceModels and both mode flags.
        initData();
        setContentView(R.layout.fragment_recycler_view);
        initViews();
        // initViews assigns mRecyclerView through findViews, so it must come before setAdapter.
        setAdapter();
    }

    private void initData() {
        mSetPriceModels = new ArrayList<>();
        Sku sku = new Sku();
        sku.setPrice(11.0);
        sku.setStock(22);
        sku.setSpecification("打脑壳");
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(PRICES)) {
                // An absent bundle or missing PRICES key leaves the list empty, so the adapter
                // shows only the entry row, or nothing in either modify mode.
                ParseJson(bundle.getString(PRICES));
            }
            if (bundle.containsKey("modifyLiveGood")) {
                modifyLiveGood = bundle.getBoolean("modifyLiveGood");
            }
            if (bundle.containsKey("modifyGoodStock")) {
                modifyGoodStock = bundle.getBoolean("modifyGoodStock");
            }
        }
    }

    /**
     * Appends the parsed SKUs rather than replacing them, so the list must already exist, as
     * initData ensures.
     */
    public void ParseJson(String jsonString) {
        List<Sku> Models = ParcelableData.convertList(jsonString, Sku.class);
        mSetPriceModels.addAll(Models);
    }

    @Override
    protected void initViews() {
        findViews();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setVerticalScrollBarEnabled(false);
        // The title-bar save button is the only path to saveAllPrices.
        addTextButton("保存", getResources().getColor(R.color.common_title_text_btn),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveAllPrices();

                    }
                });
    }

    private void setAdapter() {
        adapter = new PriceAdapter(getActivity());
        mRecyclerView.setAdapter(adapter);
    }


    @Override
    protected void findViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    private void saveAllPrices() {
        // isSave is reset before each save attempt; the two checks below may set it to false.
        isSave = true;
        // Pending input in the entry row is validated and appended first. A complete entry row
        // therefore counts toward the non-empty check that follows.
        adapter.checkLastState();
        if (mSetPriceModels.size() == 0) {
            ToastUtil.show("请至少设置一组规格");
            return;
        }
        // The focused row is re-read only when mCurrentPosition still indexes an existing SKU, or
        // in either modify mode.
        if (checkPosition() || modifyLiveGood || modifyGoodStock) {
            adapter.checkFocusState();
        }

        // isSave keeps the outcome of the last check that saw non-empty input. If both checks find
        // all-empty rows, it stays true.
        if (!isSave) {
            // Resets the last focused row after a failed validation.
            mCurrentPosition = 0;
            return;
        }
        String json = GsonUtil.newGson().toJson(mSetPriceModels);
        // The list is non-empty here because of the size check above, so Collections.max and min
        // cannot throw on an empty collection.
        List<Double> list = getPriceSection();
        Double max = Collections.max(list);
        Double min = Collections.min(list);
        // The range is min, then a hyphen, then max, each formatted by Utils.getMoneyString. For
        // prices 12.5, 8 and 20 it is built from 8 and 20.
        String priceSec = Utils.getMoneyString(min) + "-" + Utils.getMoneyString(max);
        GetPriceModel priceModel = new GetPriceModel();
        priceModel.setJson(json);
        priceModel.setPriceSec(priceSec);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("setPrice", priceModel);
        intent.putExtras(bundle);
        // The caller receives the GetPriceModel under the key setPrice with RESULT_OK. This
        // fragment's activity then closes.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * True only when mCurrentPosition lies in 0 to size - 1. For example, with 3 SKUs, 0, 1 and 2
     * pass and 3 fails.
     */
    private boolean checkPosition() {
        return mCurrentPosition <= mSetPriceModels.size() - 1 && mCurrentPosition >= 0;
    }

    private List<Double> getPriceSection() {
        List<Double> list = new ArrayList<>();
        for (int i = 0; i < mSetPriceModels.size(); i++) {
            list.add(mSetPriceModels.get(i).getPrice());
        }
        return list;
    }

    /**
     * Lists one editable row per SKU and, outside the two modify modes, one trailing entry row.
     * View types are the layout ids themselves, which getItemLayout returns unchanged.
     */
    class PriceAdapter extends EasyAdapter {

        PriceAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(final EasyViewHolder holder, final int position) {
            int type = getItemViewType(position);
            switch (type) {
                // The entry row's holder is stored as a tag on the RecyclerView so checkLastState
                // can read its unsaved text at save time. Its spec field takes focus on every
                // bind.
                case R.layout.footer_set_price:
                    mRecyclerView.setTag(R.id.recycler_last_tag, holder);
                    holder.getEditText(R.id.ed_spec).requestFocus();
                    holder.getView(R.id.ll_btn_add).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String spec = holder.getEditText(R.id.ed_spec).getText().toString().trim();
                            String price = holder.getEditText(R.id.ed_price).getText().toString().trim();
                            String origin_price = holder.getEditText(R.id.ed_stock).getText().toString().trim();
                            // Validation failure shows a toast and adds nothing.
                            if (!checkBooleanSave(spec, price, origin_price)) {
                                return;
                            }

                            // The parses cannot throw here. NumberUtils returns 0 for text it
                            // cannot parse, and checkBooleanSave rejects 0, so passing values are
                            // valid numbers. New SKUs get 0 for id, spuId and meetingId.
                            Sku sku = new Sku(0, 0, spec, Integer.valueOf(origin_price), 0, Double.valueOf(price), "");
                            mSetPriceModels.add(sku);
                            holder.getEditText(R.id.ed_spec).setText("");
                            holder.getEditText(R.id.ed_price).setText("");
                            holder.getEditText(R.id.ed_stock).setText("");
                            // Rebinds every row, so the new SKU appears above the cleared entry
                            // row.
                            notifyDataSetChanged();
                        }
                    });
                    break;
                case R.layout.list_item_set_price:
                    // Rows are bound only for positions below mSetPriceModels.size(), as
                    // getItemViewType ensures.
                    final Sku mPrice = mSetPriceModels.get(position);
                    final EditText edSpec = holder.getEditText(R.id.ed_spec);
                    String spec = mPrice.getSpecification();
                    int speclength = 0;
                    speclength = spec.length();
                    edSpec.setText(spec);
                    if (speclength > 0) {
                        edSpec.setSelection(speclength);
                    }
                    final EditText edPrice = holder.getEditText(R.id.ed_price);
                    // The price is shown as formatted by Utils.getMoneyString.
                    String price = Utils.getMoneyString(mPrice.getPrice());
                    edPrice.setText(price);
                    int length = 0;
                    length = price.length();
                    if (speclength > 0) {
                        edPrice.setSelection(length);
                    }
                    TextView textView = holder.getTextView(R.id.tv_price);
                    String stock = mPrice.getStock() + "";

                    final EditText edStock = holder.getEditText(R.id.ed_stock);
                    edStock.setText(stock);
                    // On focus gain this row becomes mCurrentPosition. On focus loss with all
                    // three fields filled and parseable, the SKU is replaced but keeps its id, spuId and
                    // meetingId. The bounds check covers rows removed since binding.
                    edSpec.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            mRecyclerView.setTag(R.id.recycler_inner_tag, holder);
                            if (!hasFocus) {
                                String spec = edSpec.getText().toString();
                                String price = edPrice.getText().toString();
                                String originPrice = edStock.getText().toString();
                                if (!TextUtils.isEmpty(spec) && !TextUtils.isEmpty(price) && !TextUtils.isEmpty(originPrice)) {
                                    if (position >= 0 && position < mSetPriceModels.size() && canParse(price, originPrice)) {
                                        Sku sku = new Sku(mPrice.getId(), mPrice.getSpuId(), holder.getEditText(R.id.ed_spec).getText().toString(), Integer.valueOf(originPrice), mPrice.getMeetingId(),
                                                Double.valueOf(price), "");
                                        mSetPriceModels.set(position, sku);
                                    }
                                }
                            } else {
                                mCurrentPosition = position;
                            }
                        }
                    });
                    // Same commit logic as the specification field, so leaving any of the three
                    // fields commits the whole row.
                    edPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            mRecyclerView.setTag(R.id.recycler_inner_tag, holder);
                            if (!hasFocus) {
                                String spec = edSpec.getText().toString();
                                String price = edPrice.getText().toString();
                                String originPrice = edStock.getText().toString();
                                if (!TextUtils.isEmpty(spec) && !TextUtils.isEmpty(price) && !TextUtils.isEmpty(originPrice)) {
                                    if (position >= 0 && position < mSetPriceModels.size() && canParse(price, originPrice)) {
                                        Sku sku = new Sku(mPrice.getId(), mPrice.getSpuId(), holder.getEditText(R.id.ed_spec).getText().toString(), Integer.valueOf(originPrice), mPrice.getMeetingId(),
                                                Double.valueOf(price), "");
                                        mSetPriceModels.set(position, sku);
                                    }
                                }
                            } else {
                                mCurrentPosition = position;
                            }
                        }
                    });
                    // Same commit logic again for the stock field. All three listeners also store
                    // this holder for checkFocusState.
                    edStock.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            mRecyclerView.setTag(R.id.recycler_inner_tag, holder);
                            if (!hasFocus) {
                                String spec = edSpec.getText().toString();
                                String price = edPrice.getText().toString();
                                String originPrice = edStock.getText().toString();
                                if (!TextUtils.isEmpty(spec) && !TextUtils.isEmpty(price) && !TextUtils.isEmpty(originPrice)) {
                                    if (position >= 0 && position < mSetPriceModels.size() && canParse(price, originPrice)) {
                                        Sku sku = new Sku(mPrice.getId(), mPrice.getSpuId(), holder.getEditText(R.id.ed_spec).getText().toString(), Integer.valueOf(originPrice), mPrice.getMeetingId(),
                                                Double.valueOf(price), "");
                                        mSetPriceModels.set(position, sku);
                                    }
                                }
                            } else {
                                mCurrentPosition = position;
                            }
                        }
                    });


                    ImageView imageView = holder.getImageView(R.id.tv_delete);
                    if (modifyLiveGood) {
                        textView.setText("直播售价");
                        imageView.setVisibility(View.GONE);
                        edSpec.setEnabled(false);
                        edStock.setEnabled(false);
                        // Only the first row's price field takes focus, so the edit starts at the
                        // top.
                        if (position == 0) {
                            edPrice.requestFocus();
                        }

                    } else if (modifyGoodStock) {
                        textView.setText("商品售价");
                        imageView.setVisibility(View.GONE);
                        edSpec.setTextColor(Color.parseColor("#888888"));
                        edPrice.setTextColor(Color.parseColor("#888888"));
                        edSpec.setEnabled(false);
                        edPrice.setEnabled(false);
                    } else {
                        textView.setText("商品售价");
                        imageView.setVisibility(View.VISIBLE);
                        edSpec.setEnabled(true);
                        edStock.setEnabled(true);
                        // Deletes by the position captured at bind time. notifyDataSetChanged then
                        // rebinds every row, so the captured positions match the list again.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSetPriceModels.remove(position);
                                notifyDataSetChanged();
                            }
                        });
                    }
                    break;
            }

        }

        /**
         * Both modify modes drop the entry row. Otherwise the count is one more than the SKU list,
         * for example 4 for 3 SKUs.
         */
        @Override
        public int getItemCount() {
            return modifyLiveGood || modifyGoodStock ? mSetPriceModels.size() : mSetPriceModels.size() + 1;
        }

        /**
         * Positions below the list size are SKU rows and the one after them is the entry row. In
         * either modify mode every position is a SKU row.
         */
        @Override
        public int getItemViewType(int position) {
            return modifyLiveGood || modifyGoodStock ? R.layout.list_item_set_price : position < mSetPriceModels.size() ? R.layout.list_item_set_price : R.layout.footer_set_price;
        }

        /*判断上次点击状态*/
        void checkFocusState() {
            // Reads the holder of the last field that changed focus. Its text is written into the
            // SKU at mCurrentPosition, because the focus-change listeners that store this holder
            // are also the ones that set mCurrentPosition.
            EasyViewHolder holder = (EasyViewHolder) mRecyclerView.getTag(R.id.recycler_inner_tag);
            if (holder != null) {
                String spec = holder.getEditText(R.id.ed_spec).getText().toString().trim();
                String price = holder.getEditText(R.id.ed_price).getText().toString().trim();
                String originPrice = holder.getEditText(R.id.ed_stock).getText().toString().trim();
                // All-empty fields skip the row without touching isSave.
                if (TextUtils.isEmpty(spec) && TextUtils.isEmpty(price) && TextUtils.isEmpty(originPrice)) {
                    return;
                } else {
                    if (checkBooleanSave(spec, price, originPrice)) {
                        isSave = true;
                    } else {
                        isSave = false;
                        return;
                    }
                }

                // Guards against a negative index. A row removed since it was focused could still
                // leave mCurrentPosition out of range at the top end.
                if (mCurrentPosition < 0) {
                    return;
                }
                // Unlike the focus listeners, this updates the existing SKU in place, so its id,
                // spuId and meetingId are kept.
                Sku sku = mSetPriceModels.get(mCurrentPosition);
                sku.setSpecification(spec);
                sku.setPrice(Double.valueOf(price));
                sku.setStock(Integer.valueOf(originPrice));
                mSetPriceModels.set(mCurrentPosition, sku);
            }
        }

        /*判断最后状态*/
        private void checkLastState() {
            // Reads the entry row's holder, stored when it was bound. The holder is null when the
            // entry row was never bound, for example in either modify mode.
            final EasyViewHolder holder = (EasyViewHolder) mRecyclerView.getTag(R.id.recycler_last_tag);
            if (holder != null) {
                String spec = holder.getEditText(R.id.ed_spec).getText().toString().trim();
                String price = holder.getEditText(R.id.ed_price).getText().toString().trim();
                String origin_price = holder.getEditText(R.id.ed_stock).getText().toString().trim();
                if (TextUtils.isEmpty(spec) && TextUtils.isEmpty(price) && TextUtils.isEmpty(origin_price)) {
                    return;
                } else {
                    if (checkBooleanSave(spec, price, origin_price)) {
                        isSave = true;
                    } else {
                        isSave = false;
                        return; //说明是不全
                    }
                }
                // A complete entry row is appended and cleared just as the add button would do, so
                // the save includes it.
                Sku sku = new Sku(0, 0, spec, Integer.valueOf(origin_price), 0, Double.valueOf(price), "");
                mSetPriceModels.add(sku);
                holder.getEditText(R.id.ed_spec).setText("");
                holder.getEditText(R.id.ed_price).setText("");
                holder.getEditText(R.id.ed_stock).setText("");
                notifyDataSetChanged();
            }
        }

        /**
         * Checks run in a fixed order and only the first failure is toasted. For example, a stock
         * of "abc" or "1.5" passes the empty check but converts to 0 through NumberUtils.toInt, so
         * it fails as not positive. Price and stock must both be greater than 0.
         */
        private boolean checkBooleanSave(final String spec, final String price, final String origin_price) {
            if (TextUtils.isEmpty(spec)) {
                ToastUtil.show("请输入商品规格");
                return false;
            } else if (TextUtils.isEmpty(price)) {
                ToastUtil.show("请输入此规格单价");
                return false;
            } else if (TextUtils.isEmpty(origin_price)) {
                ToastUtil.show("请输入此规格库存");
                return false;
            } else if (NumberUtils.toDouble(price) <= 0) {
                ToastUtil.show("此规格单价不能小于0");
                return false;
            } else if (NumberUtils.toInt(origin_price) <= 0) {
                ToastUtil.show("此规格库存不能小于0");
                return false;
            }
            return true;
        }

        /**
         * Lets the focus listeners skip a row whose text would make the constructor throw. For
         * example, price "12.5" with stock "3" passes, but stock "3.0" fails Integer.valueOf, so
         * the row is left unchanged.
         */
        private boolean canParse(String price, String stock) {
            try {
                Double.valueOf(price);
                Integer.valueOf(stock);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }

        /**
         * The view type is already a layout resource id, so it is returned as the layout.
         */
        @Override
        public int getItemLayout(int viewType) {
            return viewType;
        }
    }
}
