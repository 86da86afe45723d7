/*
 * Base screen for composing a post with a title, a description and an optional place. When created
 * it loads the signed-in user's id, name, avatar and phone, plus a saved location. It tracks the
 * title length and keeps a publish button in the host activity's action bar. Picking a place goes
 * to LocationSelectorFragment and comes back through onActivityResult, which fills the province,
 * city, area, street and coordinate fields that subclasses send. Back presses and the host's back
 * button both go through isHasEdit and showQuitDialog, and the publish tap reaches the subclass
 * through checkInput once the title is non-blank; the subclasses shown call setContentView,
 * findViews and registerViews themselves in onCreate.
 */
package net.bravivan.yilive.local.release;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.base.OnKeyDownListener;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.utils.SharedPreferenceUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.dialog.TwoButtonDialog;
import net.bravivan.yilive.local.entity.Location;
import net.bravivan.yilive.local.selector.LocationSelectorFragment;
import net.bravivan.yilive.utils.ParcelableData;
import net.bravivan.yilive.utils.ToastUtil;

public class ReleaseFragment extends BaseNotifyFragment implements View.OnClickListener, OnKeyDownListener {

    protected View location;
    protected EditText editTitle, editDesc;
    protected ImageView ivChoosePic, ivChooseGoods;
    protected TextView tvLocation, tvTitleNum;
    /**
     * Location saved under the "location" preference; only its coordinates are read, as the
     * fallback when no place is picked.
     */
    protected Location locate;

    protected PoiItem poiItem;

    protected String userId, userName, userHead, phone;

    /**
     * Empty until a place is picked; a later null pick does not reset them.
     */
    protected String province = "", city = "", area = "", street = "";
    /**
     * Coordinates stay 0 when there is neither a saved location nor a picked place.
     */
    protected double lng = 0, lat = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = AppUser.getUser().getPhone();
        userId = "" + AppUser.getUser().getId();
        userName = AppUser.getUser().getRealName();
        userHead = AppUser.getUser().getHead();
        // The saved location is a serialized string; an empty or missing value skips parsing and
        // leaves lng and lat at 0.
        if (!TextUtils.isEmpty(SharedPreferenceUtil.getStringContent(getContext(), "location", ""))) {
            locate = ParcelableData.convert(SharedPreferenceUtil.getStringContent(getContext(), "location", ""), Location.class);
            // Copies only the coordinates; province, city, area and street stay empty.
            updateLocate();
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        location = findView(R.id.fragment_rel_locate);
        editTitle = (EditText) findView(R.id.fragment_local_title);
        editDesc = (EditText) findView(R.id.fragment_local_desc);
        ivChoosePic = (ImageView) findView(R.id.fragment_iv_select_pic);
        ivChooseGoods = (ImageView) findView(R.id.fragment_iv_select_goods);
        tvLocation = (TextView) findView(R.id.fragment_tv_locate);
        tvTitleNum = (TextView) findView(R.id.fragment_local_title_num);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the host is missing, neither the key listener nor the back button handler is
        // installed.
        ContainerActivity containerActivity = getContainerActivity();
        if (containerActivity != null) {
            containerActivity.setOnKeyDownListener(this);
            // The toolbar back button mirrors onKeyDown: with edits it asks first, otherwise it
            // finishes the activity.
            containerActivity.getBackButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isHasEdit()) {
                        showQuitDialog();
                    } else {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is checked; repeats fall through and return
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isHasEdit()) {
                showQuitDialog();
                // Returning true reports the key as handled while the quit dialog is shown; false
                // leaves back to the host.
                return true;
            }
        }
        return false;
    }

    private void showQuitDialog() {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("确定退出编辑吗?", "取消", "放弃编辑");
        // The negative button leaves by finishing the activity; the positive one does nothing
        // here, so the editor stays open.
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickNegativeButton() {
                getActivity().finish();
            }

            @Override
            public void clickPositiveButton() {
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        editTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter shows the raw length, spaces included, against the 30 limit that
                // checkBaseInput applies to the trimmed title.
                tvTitleNum.setText(editTitle.length() + "/30");
                // showConfirmBtn clears the action buttons first, so each text change still leaves
                // exactly one publish button.
                showConfirmBtn();
            }
        });
        location.setOnClickListener(this);
        ivChooseGoods.setOnClickListener(this);
        ivChoosePic.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fragment_rel_locate) {
            // Hands the current label text to the selector; the pick comes back through
            // onActivityResult.
            LocationSelectorFragment.locateSelect(this, tvLocation.getText().toString());
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adds the publish button once the view exists, before any title change.
        showConfirmBtn();
    }

    private void showConfirmBtn() {
        ContainerActivity containerActivity = getContainerActivity();
        if (containerActivity != null) {
            // Clearing first keeps repeated calls from stacking buttons.
            containerActivity.clearActionButton();
            containerActivity.addTextButton("发布", getResources().getColor(R.color.common_title_text_btn), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A blank or spaces-only title ignores the tap with no toast; otherwise the
                    // subclass's checkInput does the validation and sending.
                    if (isEditInput()) {
                        checkInput();
                    }
                }
            });
        }
    }

    /**
     * Hook run by the publish button; empty here, so a bare ReleaseFragment never sends anything.
     */
    protected void checkInput() {
    }

    private boolean isEditInput() {
        return !TextUtils.isEmpty(editTitle.getText().toString().trim());
    }

    /**
     * Hook for both back handlers; false here means back closes without asking.
     */
    protected boolean isHasEdit() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getResult decides whether this result came from the location selector; other results are
        // left to subclasses.
        if (LocationSelectorFragment.getResult(requestCode, resultCode, data)) {
            poiItem = LocationSelectorFragment.getCity(data);
            updatePoi();
        }
    }

    private void updatePoi() {
        // A null pick takes the else branch: the coordinates fall back to the saved location and
        // the label shows a fixed no-location text, but province, city, area and street keep any
        // earlier pick's values.
        if (poiItem != null) {
            province = poiItem.getProvinceName();
            city = poiItem.getCityName();
            // The place's business area is sent as the area field and its title as the street.
            area = poiItem.getBusinessArea();
            street = poiItem.getTitle();
            lng = poiItem.getLatLonPoint().getLongitude();
            lat = poiItem.getLatLonPoint().getLatitude();
            tvLocation.setText(poiItem.getTitle());
        } else {
            updateLocate();
            tvLocation.setText("不显示位置");
        }
    }

    /**
     * Checks the trimmed title length, from 3 to 30: "ab" shows a too-short toast and returns
     * false, "abc" passes, and 31 characters show a too-long toast. Each failure toasts once and
     * stops.
     */
    protected boolean checkBaseInput() {
        String title = editTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.show("标题不能为空");
            return false;
        }
        if (title.length() < 3) {
            ToastUtil.show("标题太短了");
            return false;
        }
        if (title.length() > 30) {
            ToastUtil.show("标题太长了");
            return false;
        }
        return true;
    }

    private void updateLocate() {
        // With no saved location the coordinates keep their current values, which may come from an
        // earlier pick.
        if (locate != null) {
            lng = locate.getLongitude();
            lat = locate.getLatitude();
        }
    }


}
