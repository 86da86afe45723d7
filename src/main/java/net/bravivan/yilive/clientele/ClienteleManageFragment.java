/*
 * Shows a customer-management screen with counts of activated and unactivated customers, reloaded
 * from the server each time the fragment resumes. onResume calls getClientele, whose success
 * handler stores both counts and the imported phone numbers in fields, then refreshData copies the
 * counts into the two TextViews. Tapping the count rows or the label row opens other screens
 * through JumpUtil. A toolbar image button opens a ClientSelectDialog, whose callbacks lead either
 * to manual entry or, after a contacts permission request, to contact selection that receives the
 * stored phone list.
 */
package net.bravivan.yilive.clientele;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.clientele.dialog.ClientSelectDialog;
import net.bravivan.yilive.clientele.label.LabelListFragment;
import net.bravivan.yilive.utils.ToastUtil;

import rx.functions.Action1;

/**
 * 客户管理
 */
public class ClienteleManageFragment extends BaseNotifyFragment implements View.OnClickListener, ClientSelectDialog.CallBack{
    /**
     * Count shown in the activated row; only getClientele's success path sets it, so it reads 0
     * until the first successful response.
     */
    private int mActiveNum = 0;//已激活客户数
    private int mUnActiveNum = 0;//未激活客户数
    private TextView mNumActive;
    private TextView mNunUnActive;
    private ClientSelectDialog dialog;
    /**
     * Numbers from the last successful count response; they are cleared and refilled on each
     * success, then handed to the contact picker.
     */
    private ArrayList<String> phones = new ArrayList<>();//导入的手机号码集合

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViews looks up views inside it.
        setContentView(R.layout.fragment_clientele_manager);
        initViews();
    }

    @Override
    protected void initViews() {
        findViews();
    }

    @Override
    protected void findViews() {
        mNumActive = (TextView) findView(R.id.tv_num_active);
        mNunUnActive = (TextView) findView(R.id.tv_num_unactive);
        findViewById(R.id.layout_un_active).setOnClickListener(this);
        findViewById(R.id.layout_active).setOnClickListener(this);
        findViewById(R.id.layout_label).setOnClickListener(this);

        // The dialog is built once and reused by every toolbar tap; this fragment is passed as its
        // CallBack, so selectPhone and selectContacts receive the user's choice.
        initialDialog();
    }

    /**
     * 刷新
     */
    private void refreshData() {
        // Concatenating with "" turns the int into text; passing the bare int to setText would
        // treat it as a string resource id.
        mNumActive.setText(mActiveNum+"");
        mNunUnActive.setText(mUnActiveNum+"");
    }

    /**
     * 加载弹出窗口
     */
    private void initialDialog() {
        dialog = new ClientSelectDialog(getActivity(),this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ContainerActivity containerActivity=getContainerActivity();
        // The action layout is fetched once here and becomes the anchor view the dialog is shown
        // against.
        LinearLayout actionLayout = containerActivity.getActionLayout();
        if(containerActivity!=null) {
            containerActivity.addImageButton(R.mipmap.clientele_add, "弹出框", new View.OnClickListener() {
                @Override
                public void onClick(View v){
                  showDialog(actionLayout);
                }
            });
        }
    }
    /**
     * 显示弹出窗口
     * @param mContainer
     */
    private void showDialog(View mContainer) {
        // The offsets are passed unchanged to ClientSelectDialog.showDialog along with the anchor.
        dialog.showDialog(mContainer,-100,0);
    }

    @Override
    public void onClick(View view) {
        // A Bundle is created on every click, but only the unactivated branch fills it, setting
        // isActive to false for the relation screen.
        Bundle bundle = new Bundle();
        // Ids other than the three registered in findViews fall through with no action.
        switch (view.getId()){
            case R.id.layout_active://已激活
                JumpUtil.jump(getActivity(), ClientActiveFragment.class.getName(), "已激活客户");
                break;
            case R.id.layout_un_active://未激活
                bundle.putBoolean("isActive", false);
                JumpUtil.jump(getActivity(), ClienteleRelationFragment.class.getName(), "未激活客户",bundle);
                break;
            case R.id.layout_label://标签管理
                JumpUtil.jump(getActivity(), LabelListFragment.class.getName(), "所有标签");
                break;
        }

    }

    /**
     * 客户数统计
     */
    private void getClientele() {
        // The response data must be an object with integer fields active and notActive and a
        // customerPhones array of strings.
        request(RequestBuilder.get().url("https://api.app.example/miniCustomer/findByMiniCustomerCount"), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                // On failure only the loading indicator is hidden; the previous counts and phone
                // list stay as they were.
                hideLoading();
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    JsonElement data = response.getData();
                    mActiveNum = data.getAsJsonObject().get("active").getAsInt();
                    mUnActiveNum = data.getAsJsonObject().get("notActive").getAsInt();
                    JsonArray customerPhones = data.getAsJsonObject().get("customerPhones").getAsJsonArray();
                    // Clearing first keeps repeated resumes from appending duplicates: two resumes
                    // that each return three numbers leave three entries, not six.
                    phones.clear();
                    for (int i = 0; i < customerPhones.size(); i++) {
                        phones.add(customerPhones.get(i).getAsString());
                    }
                    refreshData();
                } else {
                    // On a non-success response the server message is shown and all fields keep
                    // their last values.
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

    @Override
    public void selectPhone() {
        JumpUtil.jump(getActivity(), ClienteleAddFragment.class.getName(), "添加客户");
    }
    @Override
    public void selectContacts() {
       checkPermission();
    }

    /**
     * 检查读取联系人权限
     */
    private void checkPermission() {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        // RxPermissions emits a single Boolean for both permissions together, true only when every
        // requested permission is granted.
        rxPermissions.request(Manifest.permission.READ_CONTACTS,Manifest.permission.GET_ACCOUNTS)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if(aBoolean){
                            Bundle bundle = new Bundle();
                            // ArrayList is Serializable, so the list travels in the Bundle with
                            // the numbers from the last successful getClientele.
                            bundle.putSerializable("phones",phones);
                            JumpUtil.jump(getActivity(), SelectContactsFragment.class.getName(), "手机通讯录",bundle);
                        }else{
                            // When permission is refused, an explanation screen opens instead of
                            // the contact picker.
                            JumpUtil.jump(getActivity(), ClienteleNoPermission.class.getName(), "手机通讯录");
                        }
                    }
                });
    }
    @Override
    public void onResume() {
        // Requesting again on every resume means the counts and phones reflect changes made in
        // screens opened from here once the user comes back.
        super.onResume();
        //重新加载客户数
        getClientele();
    }
}
