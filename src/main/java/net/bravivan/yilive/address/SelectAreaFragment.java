/*
 * Lets the user drill down through a hierarchy of areas, starting from a fixed root and fetching
 * each level's children from a remote endpoint by the current area's id. Each fetched list is
 * grouped by an uppercase first letter. AreaIndexAdapter renders one row per letter holding an
 * inner list of areas, while IndexAdapter renders the side letter column that scrolls the main
 * list. Choices are kept in selectedAreaHashMap keyed by classId and shown as a clickable
 * breadcrumb strip, where tapping a crumb drops the deeper levels and reloads. Once the level
 * named by the "Type" argument is reached, or confirm runs, the chosen id, joined name and
 * per-level ids are returned with result code 256 and posted on RxBus, and the activity finishes.
 */
package net.bravivan.yilive.address;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.rxBus.RxBus;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.view.InnerListView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.address.model.ModelArea;

public class SelectAreaFragment extends BaseNotifyFragment {
    private LayoutInflater mLayoutInflater;
    private LinearLayout selectedAreaLayout;
    private ListView areaListView;
    private ListView indexListView;
    private TextView selectedIndexTextView;
    /**
     * Letter keys in the order they first appear in the server response. A key's position here is
     * its row position in both areaListView and indexListView, so the two lists line up.
     */
    private List<String> indexs;
    /**
     * Maps each letter in indexs to the areas grouped under it; every key in indexs has an entry
     * here because getAreaData creates both together.
     */
    private HashMap<String, List<ModelArea>> areaHashMap;
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, ModelArea> selectedAreaHashMap = new HashMap<>();
    private AreaIndexAdapter areaIndexAdapter;
    private IndexAdapter indexAdapter;

    /**
     * The area whose children are currently listed; its id is sent as onid and is also the id
     * returned to the caller.
     */
    private ModelArea currentArea = new ModelArea();
    private RxBus mRxBus;
    /**
     * The level at which a tap finishes. Values 0 to 3 are checked by isReturn, and the default 6
     * matches none of them, so the user keeps drilling until a level has no children or they
     * confirm.
     */
    private int selectType = 6;

    /**
     * Ids of the chosen province, city, county and town, stored as strings. They are set by the
     * inner-list click handler for classId 2 to 5 and cleared for deeper levels in
     * removeSelectedChildArea.
     */
    private String provinceId;
    private String cityId;
    private String countyId;
    private String townId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_select_area);

        mLayoutInflater = LayoutInflater.from(getActivity());
        mRxBus = RxBus.getInstance();

        // setAdapter needs both the views found by initViews and the adapters built by init, so it
        // runs last.
        init();
        initViews();
        setAdapter();
    }

    private void setAdapter() {
        areaListView.setAdapter(areaIndexAdapter);
        indexListView.setAdapter(indexAdapter);
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent, so a bundle without "Type" sets
            // selectType to 0, not the field default of 6.
            selectType = bundle.getInt("Type");
        }
        indexs = new ArrayList<>();
        areaHashMap = new HashMap<>();
        areaIndexAdapter = new AreaIndexAdapter();
        indexAdapter = new IndexAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs here, once the views exist, because it writes to the breadcrumb layout and starts
        // the request that fills the lists.
        selectDefaultArea();
    }

    @Override
    protected void initViews() {
        findViews();
        registerViews();
    }

    @Override
    protected void findViews() {
        selectedAreaLayout = (LinearLayout) findViewById(R.id.select_area_selected_areas);
        areaListView = (ListView) findViewById(R.id.select_area_areas);
        indexListView = (ListView) findViewById(R.id.select_area_index);
        selectedIndexTextView = (TextView) findViewById(R.id.select_area_index_selected);
    }

    @Override
    protected void registerViews() {
        indexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This works because each row of areaListView is one whole letter group, so the
                // letter's position equals its group's position.
                areaListView.smoothScrollToPosition(position);
            }
        });

        areaListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The bound check covers the moment after getAreaData empties indexs while the
                // list still reports its old first visible row.
                if (indexs.size() > firstVisibleItem) {
                    selectedIndexTextView.setText(indexs.get(firstVisibleItem));
                }
            }
        });
    }

    /**
     * Records the area at its classId level, redraws the breadcrumb and removes any title button
     * left from the previous level. It then either finishes with the result or fetches the area's
     * children. A null area leaves the map and currentArea unchanged.
     */
    private void selectArea(ModelArea area) {
        if (area != null) {
            currentArea = area;
            selectedAreaHashMap.put(currentArea.getClassId(), currentArea);
            refreshSelectedArea();
        }
        clearTitleButton();

        // Produces the same result as confirm: result code 256 with the extras, plus an RxBus post
        // of "id,name".
        if (isReturn(area)) {
            Intent intent = new Intent();
            intent.putExtra("id", currentArea.getId() + "");
            intent.putExtra("name", getSelectedAreaName());
            intent.putExtra("provinceId", provinceId);
            intent.putExtra("cityId", cityId);
            intent.putExtra("countyId", countyId);
            intent.putExtra("townId", townId);
            mRxBus.post("selectArea", currentArea.getId() + "," + getSelectedAreaName());
            getActivity().setResult(256, intent);
            getActivity().finish();
        } else {
            getAreaData();
        }
    }

    /**
     * True only when the tapped area is at the level selectType asks for. For example, with
     * selectType 2 a city tap returns, while a province tap goes on to load its cities.
     */
    private boolean isReturn(ModelArea area) {
        if (selectType == 0 && area.isNation()) {
            return true;
        } else if (selectType == 1 && area.isProvince()) {
            return true;
        } else if (selectType == 2 && area.isCity()) {
            return true;
        } else if (selectType == 3 && area.isCounty()) {
            return true;
        }
        return false;
    }

    /**
     * On first creation the map is empty, so the fixed root area is selected and its children
     * load. If the fragment kept its map while its view was rebuilt, the breadcrumb is redrawn
     * from the map and the list is refetched for the deepest stored area.
     */
    private void selectDefaultArea() {
        if (selectedAreaHashMap.isEmpty()) {
            ModelArea defaultArea = new ModelArea(1, "中国", -1);
            selectArea(defaultArea);
        } else {
            selectedAreaLayout.removeAllViews();
            final List<Map.Entry<Integer, ModelArea>> areaEntryList = new ArrayList<>(selectedAreaHashMap.entrySet());
            Collections.sort(areaEntryList, new Comparator<Map.Entry<Integer, ModelArea>>() {
                @Override
                public int compare(Map.Entry<Integer, ModelArea> o1, Map.Entry<Integer, ModelArea> o2) {
                    return o1.getKey().compareTo(o2.getKey());
                }
            });
            for (int i = 0; i < areaEntryList.size(); i++) {
                // Assigning currentArea on each pass leaves it at the entry with the highest
                // classId once the loop ends, which is the level getAreaData then loads.
                final ModelArea area = currentArea = areaEntryList.get(i).getValue();
                selectedAreaLayout.addView(newTextView(areaEntryList.get(i).getValue().getName(), R.color.textColorPrimary, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeSelectedChildArea(area);
                    }
                }));
            }
            clearTitleButton();
            getAreaData();
        }
    }

    /**
     * Rebuilds the breadcrumb from scratch in ascending classId order. Each crumb's listener
     * captures its own area, so a tap returns to that level.
     */
    private void refreshSelectedArea() {
        selectedAreaLayout.removeAllViews();
        final List<Map.Entry<Integer, ModelArea>> areaEntryList = new ArrayList<>(selectedAreaHashMap.entrySet());
        Collections.sort(areaEntryList, new Comparator<Map.Entry<Integer, ModelArea>>() {
            @Override
            public int compare(Map.Entry<Integer, ModelArea> o1, Map.Entry<Integer, ModelArea> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        for (int i = 0; i < areaEntryList.size(); i++) {
            final ModelArea area = areaEntryList.get(i).getValue();
            selectedAreaLayout.addView(newTextView(areaEntryList.get(i).getValue().getName(), R.color.textColorPrimary, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeSelectedChildArea(area);
                }
            }));
        }
    }

    /**
     * Works on a copy of the entries so that removing from the map does not disturb the loop.
     * Example: tapping a crumb of classId 3 removes entries 4 and 5 and clears townId and
     * countyId. It keeps cityId and provinceId, then re-selects the city so its children reload.
     */
    private void removeSelectedChildArea(ModelArea area) {
        List<Map.Entry<Integer, ModelArea>> areaEntryList = new ArrayList<>(selectedAreaHashMap.entrySet());
        for (int i = 0; i < areaEntryList.size(); i++) {
            if (areaEntryList.get(i).getValue().getClassId() > area.getClassId()) {
                selectedAreaHashMap.remove(areaEntryList.get(i).getValue().getClassId());
            }
        }
        if (area.getClassId() < 5) townId = null;
        if (area.getClassId() < 4) countyId = null;
        if (area.getClassId() < 3) cityId = null;
        if (area.getClassId() < 2) provinceId = null;
        selectArea(area);
    }

    /**
     * Joins names in classId order but skips the first (lowest) entry, and puts a space before
     * each later name. With entries root, A, B the result is " A B".
     */
    private String getSelectedAreaName() {
        StringBuilder name = new StringBuilder();
        final List<Map.Entry<Integer, ModelArea>> areaEntryList = new ArrayList<>(selectedAreaHashMap.entrySet());
        Collections.sort(areaEntryList, new Comparator<Map.Entry<Integer, ModelArea>>() {
            @Override
            public int compare(Map.Entry<Integer, ModelArea> o1, Map.Entry<Integer, ModelArea> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        for (int i = 0; i < areaEntryList.size(); i++) {
            if (i > 0) {
                name.append(" ");
                name.append(areaEntryList.get(i).getValue().getName());
            }
        }
        return name.toString();
    }

    /**
     * Called by the confirm title button and by the automatic finish in getAreaData. It returns
     * currentArea's id even when that area is not at the selectType level.
     */
    private void confirm() {
        Intent intent = new Intent();
        intent.putExtra("id", currentArea.getId() + "");
        intent.putExtra("name", getSelectedAreaName());
        intent.putExtra("provinceId", provinceId);
        intent.putExtra("cityId", cityId);
        intent.putExtra("countyId", countyId);
        intent.putExtra("townId", townId);
        mRxBus.post("selectArea", currentArea.getId() + "," + getSelectedAreaName());
        getActivity().setResult(256, intent);
        getActivity().finish();
    }

    private void getAreaData() {
        // Empties the lists and notifies the adapters first, so the previous level's areas
        // disappear while the request is in flight.
        indexs.clear();
        areaHashMap.clear();
        indexAdapter.notifyDataSetChanged();
        areaIndexAdapter.notifyDataSetChanged();
        selectedIndexTextView.setText("");
        int onid = currentArea.getId();
        // onid is the parent area's id; the response lists its child areas.
        request(RequestBuilder.post().url("https://api.sample.example/area/getarea")
                        .addParameter("onid", onid + ""),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                        // On failure the lists stay empty and only a message is shown.
                        loadingEmpty("查询区域信息失败");
                    }

                    @Override
                    public void onSuccess(Response response) {
                        hideLoading();
                        // A null data body leaves the cleared lists as they are and skips
                        // setAdapter.
                        if (response.getData() != null) {
                            List<ModelArea> areas = response.convertDataToList(ModelArea.class);
                            if (areas.isEmpty()) {
                                loadingEmpty("无下级区域信息");
                                // An empty child list with exactly three selected levels finishes
                                // at once; with any other count the user must tap the confirm
                                // button. It returns before setAdapter because there is nothing to
                                // list.
                                if (selectedAreaHashMap.size() == 3) {
                                    confirm();
                                    return;
                                } else {
                                    addTextButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            confirm();
                                        }
                                    });
                                }
                            } else {
                                ModelArea area;
                                for (int i = 0; i < areas.size(); i++) {
                                    area = areas.get(i);
                                    String index = getWordIndex(area);
                                    // Groups keep the order in which their letter first appears in
                                    // the response, not alphabetical order, and areas inside a
                                    // group keep response order.
                                    if(!indexs.contains(index)) {
                                        indexs.add(index);
                                        areaHashMap.put(index, new ArrayList<ModelArea>());
                                    }
                                    areaHashMap.get(index).add(area);
                                }
                                // With more than three levels selected, a confirm button is
                                // offered even though deeper areas exist, so the user may stop at
                                // this level.
                                if (selectedAreaHashMap.size() > 3) {
                                    addTextButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            confirm();
                                        }
                                    });
                                }
                            }
                            // Setting the adapters again makes both lists rebuild against the
                            // refilled indexs and areaHashMap.
                            setAdapter();
                        }
                    }
                });
    }

    /**
     * Builds one breadcrumb entry: 36dp high with 8dp side padding and 14dp text, and ">" appended
     * as the separator. The listener is optional.
     */
    private TextView newTextView(String text, int color, View.OnClickListener listener) {
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ScreenUtil.dip2px(getActivity(), 36));
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(lp);
        textView.setBackgroundResource(R.drawable.selector_trans_divider);
        textView.setPadding(ScreenUtil.dip2px(getActivity(), 8), 0, ScreenUtil.dip2px(getActivity(), 8), 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setText(text + ">");
        textView.setTextColor(getResources().getColor(color));
        if (listener != null) {
            textView.setOnClickListener(listener);
        }
        return textView;
    }

    /**
     * Picks the letter an area is grouped under. When janespell is present, its first character is
     * used, uppercased; otherwise the letter comes from the pinyin of the name's first character.
     * An empty name, or a first character with no pinyin reading, falls into "#"; PinyinHelper
     * gives null for non-Chinese characters.
     */
    private String getWordIndex(ModelArea area) {
        String index = area.getJanespell();
        if (!TextUtils.isEmpty(index)) {
            return index.substring(0, 1).toUpperCase();
        }
        String name = area.getName();
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        // 重 has more than one pinyin reading, so its letter is fixed to C rather than taken from
        // the first reading PinyinHelper lists.
        if (name.startsWith("重")) {
            return "C";
        }
        String[] indexs = PinyinHelper.toHanyuPinyinStringArray(name.charAt(0));
        if (indexs != null && indexs.length > 0) {
            index = indexs[0].substring(0, 1).toUpperCase();
            return index;
        }
        return "#";
    }

    /**
     * Lists the names of one letter group. It uses the fragment-level ViewHolder, not the one
     * nested in AreaIndexAdapter.
     */
    class AreaAdapter extends BaseAdapter {

        private List<ModelArea> areas;

        private AreaAdapter(List<ModelArea> areas) {
            this.areas = areas;
        }

        @Override
        public int getCount() {
            return areas.size();
        }

        @Override
        public Object getItem(int position) {
            return areas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_area_selected, null);

                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.list_area_selected);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(areas.get(position).getName());
            return convertView;
        }
    }

    /**
     * Renders one row per letter: a header with the letter and an InnerListView holding that
     * letter's areas from areaHashMap.
     */
    class AreaIndexAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return indexs.size();
        }

        @Override
        public Object getItem(int position) {
            return indexs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.item_area, null);
                viewHolder.indexTextView = (TextView) convertView.findViewById(R.id.area_index);
                viewHolder.areaListView = (InnerListView) convertView.findViewById(R.id.area_index_ares);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.indexTextView.setText(indexs.get(position));
            final List<ModelArea> areas = areaHashMap.get(indexs.get(position));
            // A recycled row may have shown another letter, so a new inner adapter and click
            // listener are bound on every call.
            viewHolder.areaListView.setAdapter(new AreaAdapter(areas));
            viewHolder.areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //保存选择的省市区id
                    switch (areas.get(position).getClassId()) {
                        // Here position is the index inside this letter group, shadowing the outer
                        // row position. Classes 2 to 5 store provinceId, cityId, countyId and
                        // townId; other levels store nothing.
                        case 2:
                            provinceId = areas.get(position).getId() + "";
                            break;
                        case 3:
                            cityId = areas.get(position).getId() + "";
                            break;
                        case 4:
                            countyId = areas.get(position).getId() + "";
                            break;
                        case 5:
                            townId = areas.get(position).getId() + "";
                            break;
                        default:
                            break;
                    }
                    // The id is recorded before selectArea, so the result extras built there
                    // already include it.
                    selectArea(areas.get(position));
                }
            });

            return convertView;
        }

        class ViewHolder {
            private TextView indexTextView;
            private InnerListView areaListView;
        }
    }

    /**
     * Renders the side letter column: one 24dp cell per entry in indexs, in the same order as the
     * groups.
     */
    class IndexAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return indexs.size();
        }

        @Override
        public Object getItem(int position) {
            return indexs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;

            if (convertView == null) {
                textView = new TextView(getActivity());
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(getActivity(), 24));
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textView.setTextColor(getResources().getColor(R.color.common_main_v3));
                // The TextView is stored as its own tag, so a recycled convertView yields itself.
                textView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }
            textView.setText(indexs.get(position));
            return textView;
        }
    }

    class ViewHolder {
        TextView textView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls removeObserverable for the "selectArea" key that selectArea and confirm post to.
        mRxBus.removeObserverable("selectArea");
    }
}
