/*
 * Lists people who can receive a card, lets the user check some of them, and returns the choice to
 * the calling screen. init fills the list with nine entries, loads the check icons, builds the
 * adapter, and reads the earlier selection, count and balance from the arguments. findViews then
 * restores the check marks through initViews. Row taps toggle a person and keep selectedNum and
 * giveSelection in step. The confirm button checks the count against a limit derived from the
 * balance, then finishes the host activity with result code 19.
 */
package net.bravivan.yilive.card;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.WeakHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.yilive.R;
import net.bravivan.yilive.card.entity.GivePerson;
import net.bravivan.yilive.dialog.OneButtonDialog;
import net.bravivan.yilive.utils.ToastUtil;

import win.smartown.library.easyAdapter.EasyAdapter;
import win.smartown.library.easyAdapter.EasyViewHolder;

public class SelectPersonFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * What code of the delayed search message; afterTextChanged cancels and resends only this
     * code.
     */
    private static final int MSG_SEARCH = 1;
    private EditText etSearch;
    private TextView tvSelectNum;
    private EasyAdapter adapter;
    private List<GivePerson> givePersons = new ArrayList<>();
    private Drawable drawableLeftUnSelect, drawableLeftSelect;
    private int selectedNum = 0;
    /**
     * Stays 0 when no balance is passed; rows cannot be toggled in that case anyway.
     */
    private int maxPersonNum = 0;
    /**
     * Maps id to flag; deselecting stores false instead of removing the key, so read values rather
     * than keys or size.
     */
    private HashMap<String, Boolean> giveSelection;
    private ContainerActivity activity;
    private double cardBalance;
    /**
     * 搜索延迟
     */
    private WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ToastUtil.show("搜索中。。。。");
            return false;
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_select_person);
        init();
        findViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending search so the callback does not run after the fragment is destroyed;
        // mHandler is null afterwards.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    private void init() {
        activity = getContainerActivity();
        // Starts empty so lookups work even when no arguments arrive; it is replaced below if an
        // earlier selection is passed in.
        giveSelection = new HashMap<>();
        givePersons.add(new GivePerson("1", "打脑壳1", "11011212121"));
        givePersons.add(new GivePerson("2", "打脑壳2", "11011212121"));
        givePersons.add(new GivePerson("3", "打脑壳3", "11011212121"));
        givePersons.add(new GivePerson("4", "打脑壳4", "11011212121"));
        givePersons.add(new GivePerson("5", "打脑壳5", "11011212121"));
        givePersons.add(new GivePerson("6", "打脑壳6", "11011212121"));
        givePersons.add(new GivePerson("7", "打脑壳7", "11011212121"));
        givePersons.add(new GivePerson("8", "打脑壳8", "11011212121"));
        givePersons.add(new GivePerson("9", "打脑壳9", "11011212121"));
        Resources resources = getResources();
        drawableLeftUnSelect = resources.getDrawable(R.mipmap.geren_shangpleimu_weixuanzhong_30);
        drawableLeftSelect = resources.getDrawable(R.mipmap.geren_shangpleimu_xuanzhong_30);
        adapter = new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                showGivePersonData(holder, position);
            }

            @Override
            public int getItemCount() {
                return givePersons.size();
            }

            @Override
            public int getItemLayout(int position) {
                return R.layout.item_card_give;
            }
        };
        // Everything from here reads arguments; with none, the early return leaves count, limit
        // and balance at 0.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey("giveSelection")) {
            giveSelection = (HashMap<String, Boolean>) bundle.getSerializable("giveSelection");
        }
        if (bundle.containsKey("selectedNum")) {
            selectedNum = bundle.getInt("selectedNum");
        }
        if (bundle.containsKey("cardBalance")) {
            cardBalance = bundle.getDouble("cardBalance");
            // The limit is the balance divided by 10, rounded down: a balance of 95.5 gives 9.55,
            // floored to 9.
            maxPersonNum=(int)Math.floor(cardBalance/10);
        }
    }

    @Override
    protected void findViews() {
        etSearch = (EditText) findView(R.id.et_search);
        tvSelectNum = (TextView) findView(R.id.tv_select_num);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // Needs tvSelectNum, which findViews looks up before calling this; shows the restored
        // count and the limit.
        setSelectedNum();
        viewShow();
        // With nothing selected there are no flags to restore; otherwise each person whose id maps
        // to true is checked, so the selectedNum argument must agree with the map.
        if (selectedNum == 0) {
            return;
        }
        GivePerson givePerson;
        Boolean isSelect;
        int size = givePersons.size();
        for (int i = 0; i < size; i++) {
            givePerson = givePersons.get(i);
            isSelect = giveSelection.get(givePerson.getId());
            if (isSelect != null && isSelect) {
                givePerson.setSelect(true);
            }
        }
    }

    @Override
    protected void registerViews() {
        findView(R.id.tv_sure_btn).setOnClickListener(this);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Debounce: each edit cancels the pending search and, unless the text is empty,
                // schedules a new one 500 ms later, so only a pause in typing runs it.
                if (mHandler.hasMessages(MSG_SEARCH)) {
                    mHandler.removeMessages(MSG_SEARCH);
                }
                if (!TextUtils.isEmpty(s)) {
                    mHandler.sendEmptyMessageDelayed(MSG_SEARCH, 500);
                }
            }
        });
    }

    private void viewShow(){
        // The confirm bar and selection tip are only ever made visible here, and only with a
        // positive balance.
        if(cardBalance>0){
            findView(R.id.sure_layout).setVisibility(View.VISIBLE);
            findView(R.id.tv_select_tip).setVisibility(View.VISIBLE);
        }
    }

    private void showGivePersonData(EasyViewHolder holder, int position) {
        ImageView imageView = holder.getImageView(R.id.check_box);
        // The check box and the row click are both gated on a positive balance, so a screen opened
        // without one only lists names and phones.
        if(cardBalance>0){
            imageView.setVisibility(View.VISIBLE);
        }


        GivePerson givePerson = givePersons.get(position);
        if (givePerson.isSelect()) {
            imageView.setImageDrawable(drawableLeftSelect);
        } else {
            imageView.setImageDrawable(drawableLeftUnSelect);
        }
        holder.getTextView(R.id.tv_give_name).setText(givePerson.getName());
        holder.getTextView(R.id.tv_give_phone).setText(givePerson.getPhone());
        if(cardBalance>0){
            // The tag carries the person, so the default branch of onClick can toggle it without
            // knowing the position.
            holder.itemView.setTag(givePerson);
            holder.itemView.setOnClickListener(this);
        }

    }

    private void selectGivePersonData(View view) {
        // Every click other than the confirm button reaches here, so only views tagged with a
        // GivePerson may be given this listener.
        GivePerson givePerson = (GivePerson) view.getTag();
        boolean isSelect = givePerson.isSelect();
        // The row flag, the map and the counter are updated together; for example, checking two
        // people and unchecking one leaves selectedNum at 1 and the map with one true and one
        // false entry.
        if (!isSelect) {

            givePerson.setSelect(true);
            giveSelection.put(givePerson.getId(), true);
            selectedNum += 1;
        } else {
            givePerson.setSelect(false);
            giveSelection.put(givePerson.getId(), false);
            selectedNum -= 1;
        }
        setSelectedNum();
        // Redraws all rows so the changed check icon shows.
        adapter.notifyDataSetChanged();
    }

    private void setSelectedNum() {
        // HTML font tags draw the count in red and the surrounding text in grey.
        String selectNum = "<font color=\"#333333\">已选" + "</font>" + "<font color=\"#E6231B\">" + selectedNum + "</font>" + "<font" +
                " color=\"#333333\">" + "，最多可选择" + maxPersonNum + "</font>";
        tvSelectNum.setText(Html.fromHtml(selectNum));
    }

    private void checkSendData() {
        // The limit is checked only on confirm, not while toggling; for example, a balance of 35
        // allows 3, so confirming with 4 shows the dialog and returns nothing.
        if (selectedNum > maxPersonNum) {
            OneButtonDialog.newInstance("您最多只能选择" + maxPersonNum + "个成员", "知道了").show(getFragmentManager(), null);
        } else {
            sendData();
        }
    }

    /**
     * Needs the host ContainerActivity; without it nothing is returned.
     */
    private void sendData() {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        // With zero selected, only the count 0 is sent, which the caller treats as clearing its
        // selection.
        if (selectedNum > 0) {
            intent.putExtra("giveSelection", giveSelection);
            // For one recipient, the list is scanned for the id mapped to true so the caller can
            // show that person's name.
            if (1 == selectedNum) {
                GivePerson givePerson;
                Boolean isSelect;
                int size = givePersons.size();
                for (int i = 0; i < size; i++) {
                    givePerson = givePersons.get(i);
                    isSelect = giveSelection.get(givePerson.getId());
                    if (isSelect != null && isSelect) {
                        intent.putExtra("givePersonName", givePerson.getName());
                    }
                }
            }
        }
        intent.putExtra("selectedNum", selectedNum);
        // 19 is the result code the caller checks together with request code 18; finishing the
        // activity delivers the intent.
        activity.setResult(19, intent);
        activity.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure_btn:
                checkSendData();
                break;
            default:
                selectGivePersonData(v);
                break;
        }
    }
}
