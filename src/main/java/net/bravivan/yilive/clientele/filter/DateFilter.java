/*
 * Date-range filter panel: each of two text views opens a date picker, and the chosen millisecond
 * timestamp is kept in the view's tag while the formatted date becomes its text. Confirm checks
 * the pair, copies the displayed texts into the confirmed fields, closes the panel and asks the
 * callback to collect conditions again. getConditions reports only those confirmed texts. Reset
 * clears the views but keeps the confirmed values, so the conditions change only on the next
 * confirm.
 */
package net.bravivan.yilive.clientele.filter;

import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import net.bravivan.library.utils.DateUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.DatePickerDialog;
import net.bravivan.yilive.utils.ToastUtil;

public class DateFilter extends net.bravivan.yilive.agents.filter.Filter implements View.OnClickListener {

    private TextView startTimeTextView, endTimeTextView;

    /**
     * These are snapshots taken at confirm time. Later picks in the date pickers don't reach
     * getConditions until confirm runs again.
     */
    private String confirmedBeginTime, confirmedEndTime;

    public DateFilter(View mainView, int filterId, int filterButtonId, Callback callBack) {
        super(mainView, filterId, filterButtonId, callBack);
        startTimeTextView = (TextView) mainView.findViewById(R.id.filter_date_start);
        endTimeTextView = (TextView) mainView.findViewById(R.id.filter_date_end);
        startTimeTextView.setOnClickListener(this);
        endTimeTextView.setOnClickListener(this);
        mainView.findViewById(R.id.filter_date_reset).setOnClickListener(this);
        mainView.findViewById(R.id.filter_date_confirm).setOnClickListener(this);
    }

    /**
     * 获取查询条件
     */
    @Override
    public HashMap<String, String> getConditions() {
        HashMap<String, String> conditions = super.getConditions();
        // Keys are added only when a confirmed start date exists; the values sent are the displayed
        // text as confirmed, not the timestamps.
        if (confirmedBeginTime != null) {
            conditions.put("beginTime", confirmedBeginTime);
            conditions.put("endTime", confirmedEndTime);
        }
        return conditions;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_date_confirm:
                confirm();
                break;
            case R.id.filter_date_start:
                chooseStartDate();
                break;
            case R.id.filter_date_end:
                chooseEndDate();
                break;
            case R.id.filter_date_reset:
                reset();
                break;
        }
    }

    /**
     * 重置
     */
    private void reset() {
        // Clearing the tags matters as much as clearing the text, because confirm and the pickers
        // test the tags, not the text, to decide whether a date was chosen.
        startTimeTextView.setTag(null);
        startTimeTextView.setText("");
        endTimeTextView.setTag(null);
        endTimeTextView.setText("");
    }

    /**
     * 确定
     */
    private void confirm() {
        // Having neither date is a valid state that means no date filter. apply then stores a null
        // begin time, so getConditions adds no keys.
        if (startTimeTextView.getTag() == null && endTimeTextView.getTag() == null) {
            apply();
            return;
        }
        if (startTimeTextView.getTag() == null) {
            ToastUtil.show("请选择开始时间");
            return;
        }
        if (endTimeTextView.getTag() == null) {
            ToastUtil.show("请选择结束时间");
            return;
        }
        // A tag is only ever null, which is ruled out above, or the Long set by a picker, so the
        // cast holds. Equal dates pass: start 1000 with end 500 is rejected, while 1000 with 1000
        // is accepted.
        if ((long) startTimeTextView.getTag() > (long) endTimeTextView.getTag()) {
            ToastUtil.show("您选择的起止时间有误，请重新选择！");
            return;
        }
        apply();
    }

    /**
     * 应用筛选条件
     */
    private void apply() {
        // Both callbacks come after the fields are set. With FilterController as the callback,
        // onHideFilter clears the background first, and onChangeConditions then calls
        // getConditions, which needs the confirmed fields already in place.
        hide();
        confirmedBeginTime = startTimeTextView.getTag() != null ? startTimeTextView.getText().toString() : null;
        // This is stored every time but read only when a begin time exists. With no dates chosen
        // it holds the empty text left by reset or by the initial state.
        confirmedEndTime = endTimeTextView.getText().toString();
        callBack.onHideFilter(filterView.getId());
        callBack.onChangeConditions();
    }

    /**
     * 选择开始日期
     */
    private void chooseStartDate() {
        // The picker opens on the start date chosen before, if there is one, and otherwise on the
        // current time.
        long defaultTime = System.currentTimeMillis();
        DatePickerDialog dialog = DatePickerDialog.newInstance(startTimeTextView.getTag() != null ? (long) startTimeTextView.getTag() : defaultTime);
        dialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(long timestamp) {
                // The tag keeps the raw timestamp for the comparison in confirm, and the text
                // keeps the formatted date that is later sent as the condition.
                startTimeTextView.setTag(timestamp);
                startTimeTextView.setText(DateUtils.getDateString(timestamp));
            }
        });
        // The dialog is shown through the callback's FragmentManager, since the filter itself is
        // not a fragment.
        dialog.show(callBack.getFragmentManager(), null);
    }

    /**
     * 选择结束日期
     */
    private void chooseEndDate() {
        long defaultTime = System.currentTimeMillis();
        // This mirrors the start picker but reads and writes the end view's tag and text.
        DatePickerDialog dialog = DatePickerDialog.newInstance(endTimeTextView.getTag() != null ? (long) endTimeTextView.getTag() : defaultTime);
        dialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(long timestamp) {
                endTimeTextView.setTag(timestamp);
                endTimeTextView.setText(DateUtils.getDateString(timestamp));
            }
        });
        dialog.show(callBack.getFragmentManager(), null);
    }
}
