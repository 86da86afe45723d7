/*
 * Lets the user pick a start and an end date through a date picker dialog. Each chosen moment is
 * kept as a Long tag on its TextView, and the formatted date is kept as that view's text. Confirm
 * checks the pair, copies the texts into the confirmed fields and then runs apply. Apply hides the
 * panel and asks the callback to rebuild the conditions, which reads getConditions. Reset clears
 * only the views, so the confirmed dates stay until the next confirm.
 */
package net.bravivan.yilive.agents.filter;

import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import net.bravivan.library.utils.DateUtils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.DatePickerDialog;
import net.bravivan.yilive.utils.ToastUtil;

public class DateFilter extends Filter implements View.OnClickListener {
    private TextView startTimeTextView;
    private TextView endTimeTextView;
    /**
     * Null until confirm runs; confirm sets each one to null when its view has no tag.
     */
    private String confirmedStartTime;
    private String confirmedEndTime;

    public DateFilter(View parent, int filterId, int filterButtonId, Callback callBack) {
        super(parent, filterId, filterButtonId, callBack);
        startTimeTextView = (TextView) parent.findViewById(R.id.filter_date_start);
        endTimeTextView = (TextView) parent.findViewById(R.id.filter_date_end);
        startTimeTextView.setOnClickListener(this);
        endTimeTextView.setOnClickListener(this);
        parent.findViewById(R.id.filter_date_reset).setOnClickListener(this);
        parent.findViewById(R.id.filter_date_confirm).setOnClickListener(this);
    }

    @Override
    public HashMap<String, String> getConditions() {
        HashMap<String, String> map = super.getConditions();
        // Only the dates last applied by confirm are sent, as date strings, not the
        // millisecond tags.
        if (confirmedStartTime != null && confirmedEndTime != null) {
            map.put("startTime", confirmedStartTime);
            map.put("endTime", confirmedEndTime);
        }
        return map;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_date_start:
                chooseStartDate();
                break;
            case R.id.filter_date_end:
                chooseEndDate();
                break;
            case R.id.filter_date_reset:
                reset();
                break;
            case R.id.filter_date_confirm:
                confirm();
                break;
        }
    }

    /**
     * The confirmed fields are left untouched, so getConditions keeps sending the old dates until
     * confirm is pressed with both views empty.
     */
    private void reset() {
        startTimeTextView.setTag(null);
        startTimeTextView.setText("");
        endTimeTextView.setTag(null);
        endTimeTextView.setText("");
    }

    private void confirm() {
        // The checks run only when at least one date is picked; with both empty, confirm goes
        // through and clears the date condition.
        if (startTimeTextView.getTag() != null || endTimeTextView.getTag() != null) {
            if (startTimeTextView.getTag() == null) {
                ToastUtil.show("请选择开始时间");
                return;
            } else if (endTimeTextView.getTag() == null) {
                ToastUtil.show("请选择结束时间");
                return;
            } else if ((Long) startTimeTextView.getTag() > (Long) endTimeTextView.getTag()) {
                ToastUtil.show("您选择的起止时间有误，请重新选择！");
                return;
            }
        }
        // After the checks, the tags are either both set or both null, so the two confirmed fields
        // come out as a matching pair, as getConditions requires.
        confirmedStartTime = startTimeTextView.getTag() != null ? startTimeTextView.getText().toString() : null;
        confirmedEndTime = endTimeTextView.getTag() != null ? endTimeTextView.getText().toString() : null;
        apply();
    }

    /**
     * The order matters: hide the panel, let the controller close the container and clear its
     * current id, and only then ask it to gather conditions, which reads the just-confirmed
     * fields.
     */
    private void apply() {
        hide();
        callBack.onHideFilter(filterView.getId());
        callBack.onChangeConditions();
    }

    private void chooseStartDate() {
        // The picker opens at the current time unless a start date was already chosen, in which
        // case it reopens at that date.
        long time = System.currentTimeMillis();
        if (startTimeTextView.getTag() != null) {
            time = (Long) startTimeTextView.getTag();
        }
        DatePickerDialog dialog = DatePickerDialog.newInstance(time);
        dialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(long milliseconds) {
                // The tag holds the raw milliseconds that confirm compares; the text is what is
                // sent.
                startTimeTextView.setTag(milliseconds);
                startTimeTextView.setText(DateUtils.getDateString(milliseconds));
            }
        });
        dialog.show(callBack.getFragmentManager(), null);
    }

    private void chooseEndDate() {
        // The picker opens at the current time unless an end date was already chosen, in which
        // case it reopens there.
        long time = System.currentTimeMillis();
        if (endTimeTextView.getTag() != null) {
            time = (Long) endTimeTextView.getTag();
        }
        DatePickerDialog dialog = DatePickerDialog.newInstance(time);
        dialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(long milliseconds) {
                endTimeTextView.setTag(milliseconds);
                endTimeTextView.setText(DateUtils.getDateString(milliseconds));
            }
        });
        dialog.show(callBack.getFragmentManager(), null);
    }
}
