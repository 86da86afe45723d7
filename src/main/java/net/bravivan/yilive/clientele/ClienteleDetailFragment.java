/*
 * Shows one customer's profile. The customer passed as JSON in the arguments is drawn at once,
 * then the full record is fetched from the server on every onResume and drawn again. type chooses
 * which id the fetch sends: getMiniCustomerId() for UPDATE_TYPE and getId() for CREATE_TYPE. After
 * the first successful fetch type becomes CREATE_TYPE, so later fetches use the fetched record's
 * getId(). isActivie, taken from the arguments, decides whether the activation date and label tags
 * show and whether a share button is added.
 */
package net.bravivan.yilive.clientele;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.clientele.flowtag.FlowTagAdapter;
import net.bravivan.yilive.clientele.flowtag.FlowTagLayout;
import net.bravivan.yilive.clientele.model.ClienteleCustomer;
import net.bravivan.yilive.clientele.model.ClienteleLabel;
import net.bravivan.yilive.dialog.ClientelePhoneDialog;
import net.bravivan.yilive.utils.ParcelableData;

public class ClienteleDetailFragment extends BaseNotifyFragment {

    /**
     * These values choose which id getData() sends; the list screen passes CREATE_TYPE.
     */
    public static final int UPDATE_TYPE = 0;
    public static final int CREATE_TYPE = 1;

    private ImageView mCirclerImage;
    private TextView mCustomerName;
    private TextView mCustomerPhone;
    private TextView mCustomerDate;
    private TextView mCustomerEmail;
    private TextView mCustomerSex;
    private TextView mCustomerBir;
    private TextView mCustomerLocate;
    private TextView mCustomerAdd;
    private FlowTagLayout mFlowTagLayout;
    private View mLayoutTag;
    private LayoutInflater mInflater;
    private ClienteleCustomer mCustomer;
    private ImageView mCustomerActive;
    /**
     * Labels of the last fetched record, read live by the flow adapter.
     */
    private List<ClienteleLabel> labels = new ArrayList<>();
    private int type = CREATE_TYPE;
    /**
     * Activation flag from the arguments; it drives which parts show, while the badge icon follows
     * the customer record itself.
     */
    private boolean isActivie = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        init();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_clientele_detail);
        findViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only customers not flagged as active get a share button in the container bar.
        if (!isActivie) {
            ContainerActivity containerActivity = getContainerActivity();
            containerActivity.addImageButton(R.mipmap.live_preview_share, "\u5206\u4eab", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 is passed because there is no list row on this screen.
                    ClientelePhoneDialog.newInstance(ClientelePhoneDialog.SHARE_TYPE_DETAIL, mCustomer, 0)
                            .show(getFragmentManager(), null);
                }
            });
        }
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCustomer = ParcelableData.convert(bundle.getString("Customer"), ClienteleCustomer.class);
            type = bundle.getInt("Type");
            isActivie = bundle.getBoolean("isActive");
        }
    }

    @Override
    protected void findViews() {
        mInflater = LayoutInflater.from(getActivity());
        mCirclerImage = findView(R.id.ci_detail_icon);
        mCustomerName = findView(R.id.tv_detail_name);
        mCustomerPhone = findView(R.id.tv_detail_phone);
        mCustomerActive = findView(R.id.iv_detail_active);
        mCustomerBir = findView(R.id.tv_detail_bir);
        mCustomerDate = findView(R.id.tv_detail_date);
        mCustomerEmail = findView(R.id.tv_detail_email);
        mCustomerSex = findView(R.id.tv_detail_sex);
        mCustomerLocate = findView(R.id.tv_detail_locate);
        mFlowTagLayout = (FlowTagLayout) findViewById(R.id.view_ft);
        mLayoutTag = findView(R.id.layout_detail_tag);
        mCustomerAdd = findView(R.id.tv_add_date);
        registerViews();
        // The first draw uses the argument data, so the screen isn't blank while getData() runs.
        updateView(mCustomer);
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so changes made on the update screen show on return.
        super.onResume();
        getData();
    }

    @Override
    protected void registerViews() {
        findView(R.id.iv_detail_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.call(getContext(), mCustomer.getCustomerPhone());
            }
        });
        findView(R.id.fragment_tv_clientele_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The edit screen gets the current record's id and the activation flag.
                bundle.putString("id", mCustomer.getId());
                bundle.putBoolean("isActive", isActivie);
                JumpUtil.jump(getActivity(), ClienteleUpdateFragment.class.getName(), "\u66f4\u65b0\u8d44\u6599", bundle);
            }
        });
    }

    private void getData() {
        String id = "";
        // The id field depends on how the screen was opened or on whether a fetch has already
        // succeeded.
        if (type == UPDATE_TYPE)
            id = mCustomer.getMiniCustomerId();
        else if (type == CREATE_TYPE) {
            id = mCustomer.getId();
        }
        request(RequestBuilder.get().url("https://api.shop.example/miniCustomer/findMiniCustomerByid").addParameter("id", id), new RequestListener() {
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
                if (response.isSuccess()) {
                    mCustomer = response.convertDataToObject(ClienteleCustomer.class);
                    // From now on fetches use getId() of the record just loaded, whatever type the
                    // screen opened with. A failed or rejected fetch keeps the argument data on
                    // screen.
                    type = CREATE_TYPE;
                    updateView(mCustomer);
                    labels = mCustomer.getMiniLabels();
                    // Labels are redrawn on every load. With none, the flow layout is cleared.
                    if (labels == null) {
                        labels = new ArrayList<>();
                    }
                    initialAdapter();
                }
            }
        });
    }

    private void updateView(ClienteleCustomer customer) {
        ImageLoadUtils.loadCircleImage(getActivity(), customer.getHead(), mCirclerImage);
        mCustomerName.setText(customer.getNickName());
        mCustomerPhone.setText(customer.getCustomerPhone());
        if (isActivie)
            mCustomerDate.setText(DateUtils.date2String(customer.getActivateTime(), "yyyy-MM-dd"));
        else
            findView(R.id.lin_detail_time).setVisibility(View.GONE);
        mCustomerAdd.setText(DateUtils.date2String(customer.getAddTime(), "yyyy-MM-dd"));
        mCustomerActive.setImageResource(customer.isActivate() ? R.mipmap.icon_register : R.mipmap.icon_unregister);
        mCustomerBir.setText(customer.getBirthday());
        mCustomerSex.setText(customer.getSex());
        mCustomerEmail.setText(customer.getEmail());
        // Two lines: the seat address, then the full address.
        mCustomerLocate.setText(customer.getSeatAddress() + "\n" + customer.getFullAddress());
        if (isActivie)
            mLayoutTag.setVisibility(View.VISIBLE);
        else
            mLayoutTag.setVisibility(View.GONE);
    }

    private void initialAdapter() {
        // A new adapter is set on each load; getCount and getView read the labels field, so they
        // use the list assigned just before.
        mFlowTagLayout.setAdapter(new FlowTagAdapter() {
            @Override
            public int getCount() {
                return labels.size();
            }

            @Override
            public View getView(int position, ViewGroup parent) {
                TextView textView = (TextView) mInflater.inflate(R.layout.tag_back_shape, mFlowTagLayout, false);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(Integer.MIN_VALUE,
                        Integer.MIN_VALUE);
                // A 5dp margin on each side, converted to pixels.
                params.setMargins(ScreenUtil.dip2px(getActivity(), 5), ScreenUtil.dip2px(getActivity(), 5),
                        ScreenUtil.dip2px(getActivity(), 5), ScreenUtil.dip2px(getActivity(), 5));
                textView.setLayoutParams(params);
                textView.setText(labels.get(position).getLabelName());
                return textView;
            }
        });
    }

}
