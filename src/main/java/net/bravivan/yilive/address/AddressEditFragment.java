/*
 * Lets the user create a new delivery address or edit an existing one, then submit it to the
 * server. onCreate inflates the layout and binds the form views and click handlers. It then calls
 * init, which switches to update mode when the arguments carry an address as JSON under ADDRESS
 * and fills the form from it. Finally it subscribes to the "selectArea" bus event, which is how
 * the area picker reports its choice back. On confirm, checkString validates the form, then
 * AddAddress or UpdateAddress posts the fields plus isDefault and finishes the activity on a
 * successful response.
 */
package net.bravivan.yilive.address;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.rxBus.RxBus;
import net.bravivan.library.rxBus.RxBusResult;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.RegexUtils;
import net.bravivan.library.view.FormEditsView;
import net.bravivan.library.view.FormSelectView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.address.model.UserAddressModel;
import net.bravivan.yilive.utils.ToastUtil;

public class AddressEditFragment extends BaseNotifyFragment implements View.OnClickListener {
    /**
     * Becomes true only in init, when the arguments contain ADDRESS; the confirm click uses it to
     * choose the update request over the add request.
     */
    private boolean isUpdate = false;
    public static final String ADDRESS = "address";
    /**
     * Seeded from the parsed model in update mode and flipped by the default row; sent to the
     * server as the string "true" or "false".
     */
    private boolean isDefault = false;
    private FormEditsView mEdidtName;
    private FormEditsView mEditPhone;
    private FormSelectView mSelectArea;
    private FormEditsView mEditAddressDetails;
    private FormEditsView mEdAddressPostCode;
    private TextView mConfirmButton;
    private TextView mTvDefault;
    private ImageView mIvSetDefault;
    private LinearLayout mLlSetDefault;
    /**
     * Stays empty until the area bus event arrives; in update mode an empty value makes
     * UpdateAddress fall back to the model's own area id.
     */
    private String areaId = "";
    private String areaName = "";
    private RxBus mRxBus;
    /**
     * Set only by initData, so it is non-null only in update mode, which is the only path where
     * UpdateAddress reads it.
     */
    private UserAddressModel mUserAddressModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_edit_address);
        mRxBus = RxBus.getInstance();
        // Views must be found before init runs, because initData writes the parsed address
        // straight into them.
        initViews();
        init();
       getSelectArea();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Without arguments, or without the ADDRESS key, the fragment stays in add mode with an empty
     * form.
     */
    private void init() {
        Bundle arguments = getArguments();
        if (null == arguments || !arguments.containsKey(ADDRESS))
            return;
        String address = arguments.getString(ADDRESS);
        isUpdate = true;
        initData(address);
    }

    @Override
    protected void initViews() {
        findViews();
        registerViews();
    }

    @Override
    protected void findViews() {
        mEdidtName = (FormEditsView) findView(R.id.ed_adress_person_name);
        mEditPhone = (FormEditsView) findView(R.id.ed_adress_person_phone);
        mSelectArea = (FormSelectView) findView(R.id.ed_adress_person_area);
        mEditAddressDetails = (FormEditsView) findView(R.id.ed_adress_details);
        mEdAddressPostCode =  (FormEditsView) findView(R.id.ed_adress_mail);
        mLlSetDefault = (LinearLayout) findView(R.id.ll_setDefault);
        mIvSetDefault = (ImageView)findView(R.id.iv_address_check);
        mTvDefault = (TextView) findView(R.id.tv_adress_default);
        mConfirmButton = (TextView) findView(R.id.tv_adress_sure);
    }

    @Override
    protected void registerViews() {
        mConfirmButton.setOnClickListener(this);
        mSelectArea.setOnClickListener(this);
        mIvSetDefault.setOnClickListener(this);
        mLlSetDefault.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ed_adress_person_area:
                JumpUtil.jump(getActivity(), SelectAreaFragment.class.getName(), "收货区域选择");
                break;
            case R.id.iv_address_check:
            // The icon and the whole row share one handler, so tapping either flips isDefault and
            // swaps the icon, label and text color together.
            case R.id.ll_setDefault:
                if (isDefault){
                    mIvSetDefault.setImageResource(R.mipmap.geren_shangpleimu_weixuanzhong_30);
                    mTvDefault.setText("设为默认地址");
                    mTvDefault.setTextColor(getResources().getColor(R.color.color_999999));
                    isDefault = false;
                }else {
                    mIvSetDefault.setImageResource(R.mipmap.geren_shangpleimu_xuanzhong_30);
                    mTvDefault.setText("默认地址");
                    mTvDefault.setTextColor(getResources().getColor(R.color.common_main_v3));
                    isDefault = true;
                }
                break;
            case R.id.tv_adress_sure:
                // Nothing is sent unless every check in checkString passes; checkString shows its
                // own toast for the first failing field.
                if (checkString()){
                    if(isUpdate){
                        UpdateAddress();
                    }else {
                        AddAddress();
                    }
                }
                break;
        }
    }

    /**
     * Posts a new address built from the raw field values, the picked areaId and isDefault; the
     * loading indicator is hidden on both failure and success.
     */
    private void AddAddress() {
        RequestBuilder builder = RequestBuilder.post().url("https://api.shop.example/userAddress/add").addParameter("areaId",areaId)
                .addParameter("userName",mEdidtName.getValue())
                .addParameter("phone",mEditPhone.getValue())
                .addParameter("detailAddress",mEditAddressDetails.getValue())
                .addParameter("postcode",mEdAddressPostCode.getValue())
                .addParameter("isDefault",String.valueOf(isDefault));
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
                // Finishing returns to the address list, whose onResume reloads the list and so
                // shows the new entry.
                if (response.isSuccess()){
                    ToastUtil.show("添加收货地址成功！");
                    getActivity().finish();
                }else {
                    // A rejected request keeps the form open and shows the server's message.
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    private void UpdateAddress() {
        // If no area was picked during this edit, areaId is still "" and the model's saved area id
        // is sent instead; picking area "12,X" sends "12".
        RequestBuilder builder = RequestBuilder.post().url("https://api.shop.example/userAddress/update").addParameter("areaId",TextUtils.isEmpty(areaId)?mUserAddressModel.getAreaId():areaId)
                .addParameter("id",String.valueOf(mUserAddressModel.getId()))
                .addParameter("userName",mEdidtName.getValue())
                .addParameter("phone",mEditPhone.getValue())
                .addParameter("detailAddress",mEditAddressDetails.getValue())
                .addParameter("postcode",mEdAddressPostCode.getValue())
                .addParameter("isDefault",String.valueOf(isDefault));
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
                if (response.isSuccess()){
                    ToastUtil.show("修改收货地址成功！");
                    getActivity().finish();
                }else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Fields are checked in screen order, and the first failure shows a toast and returns false.
     * The phone number is trimmed only for the regex check. The postcode is optional: an empty or
     * blank value passes, and any other value must satisfy checkPostcode.
     */
    private boolean checkString() {
        if (TextUtils.isEmpty(mEdidtName.getValue())){
            ToastUtil.show("请输入收货人姓名");
            return false;
        }
        if (!RegexUtils.isMobileSimple(mEditPhone.getValue().trim())){
            ToastUtil.show("请输入正确的手机号");
            return false;
        }
        // The area check reads the select view's shown text, which is filled either by initData
        // from the saved region or by the bus callback.
        if (TextUtils.isEmpty(mSelectArea.getValue())){
            ToastUtil.show("请选择收货区域");
            return false;
        }
        if (TextUtils.isEmpty(mEditAddressDetails.getValue())){
            ToastUtil.show("请输入详细地址");
            return false;
        }
        String postCode = mEdAddressPostCode.getValue().trim();
        if (!TextUtils.isEmpty(postCode)){
            if (!RegexUtils.checkPostcode(postCode)){
                ToastUtil.show("请输入正确的邮政编码");
                return false;
            }
        }
        return true;
    }

    /**
     * Parses the JSON that the list screen wrote with GsonUtil and copies each field into the
     * form; the parsed model is kept for the id and area id used by UpdateAddress.
     */
    private void initData(String address) {
        Gson gson = GsonUtil.newGson();
        mUserAddressModel = gson.fromJson(address,UserAddressModel.class);
        mEdidtName.setValue(mUserAddressModel.getUserName());
        // Moves the cursor to the end of the prefilled name so typing continues after it.
        mEdidtName.getValueEditText().setSelection(mEdidtName.getValueEditText().length());
        mEditPhone.setValue(mUserAddressModel.getPhone());
        mSelectArea.setValue(mUserAddressModel.getUserRegion());
        mEditAddressDetails.setValue(mUserAddressModel.getDetailAddress());
        mEdAddressPostCode.setValue(mUserAddressModel.getPostcode());
        isDefault = mUserAddressModel.isIsDefault();
        // For an address that is already the default, the toggle row is hidden, so isDefault stays
        // true and the update keeps it as default.
        if(isDefault){
            mLlSetDefault.setVisibility(View.GONE);
        }
    }

    /**
     * The bus payload is a string of the form "id,name": "12,Xihu" splits into areaId "12" and
     * areaName "Xihu", and only the name is shown in the area field.
     */
    private void getSelectArea() {
        mRxBus.toObserverableOnMainThread("selectArea", new RxBusResult() {
            @Override
            public void onRxBusResult(Object data) {
                String[] area = ((String) data).split(",");
                areaId = area[0];
                areaName= area[1];
                mSelectArea.setValue(areaName);
            }
        });

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bus subscription made in getSelectArea when the fragment is destroyed.
        mRxBus.removeAll();
    }
}
