/*
 * Lets a reviewer approve or reject one identity submission. It loads the same audit detail as the
 * result screen, shows the person's name, ID number and card images, and sends a pass or refuse
 * request for the id. Rejecting first opens ErrorReasonDialog, and the confirmed text becomes the
 * reason parameter. After either request succeeds, showNotice displays a one-second toast through
 * AgentToastUtil; when the toast ends, it opens AgentPersonalResultFragment for the same id and
 * finishes the hosting activity. All three requests use the id read in init, so init must run
 * before any of them.
 */
package net.bravivan.yilive.agents.certify;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.agents.certify.entity.AgentValidateUser;
import net.bravivan.yilive.utils.ToastUtil;

public class AgentPersonalValidateFragment extends BaseNotifyFragment
        implements View.OnClickListener {

    /**
     * Audit record id from the arguments. It is used by the detail, pass and refuse requests and
     * handed on to the result screen.
     */
    private String id;

    private TextView tvPersonalName;
    private TextView tvPersonalCard;
    private ImageView ivPersonalCardFont;
    private ImageView ivPersonalCardBack;

    private TextView tvValidateRefuse;
    private TextView tvValidateAccess;
    private AgentValidateUser user;

    /**
     * Starts this screen through JumpUtil with the id stored under "id", the key init reads back.
     */
    public static void open(Context context, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id",id);
        JumpUtil.jump(context, AgentPersonalValidateFragment.class.getName(), "认证信息", bundle);
    }

    /**
     * Views are bound and listeners attached before the detail request starts, so response
     * callbacks and button clicks find non-null views.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_agent_ps_validate);
        initViews();
        registerViews();
        getValidate();
    }

    private void init() {
        Bundle bundle = getArguments();
        if(bundle.containsKey("id")) {
            id = bundle.getString("id");
        }
    }

    @Override
    protected void initViews() {
        tvPersonalName = (TextView) findView(R.id.tv_personal_name);
        tvPersonalCard = (TextView) findView(R.id.tv_personal_card);
        ivPersonalCardFont = (ImageView) findView(R.id.iv_personal_card_front);
        ivPersonalCardBack = (ImageView) findView(R.id.iv_personal_card_back);
        tvValidateRefuse = (TextView) findView(R.id.tv_validate_refuse);
        tvValidateAccess = (TextView) findView(R.id.tv_validate_access);
    }

    @Override
    protected void registerViews() {
        tvValidateRefuse.setOnClickListener(this);
        tvValidateAccess.setOnClickListener(this);
    }

    /**
     * Refuse goes through the reason dialog and sends a request only once the dialog confirms
     * non-empty text. Approve sends the pass request at once, without waiting for the detail to
     * finish loading.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_validate_refuse:
                ErrorReasonDialog dialog = ErrorReasonDialog.newInstance(new ErrorReasonDialog.Callback() {
                    @Override
                    public void clickSure(String reason) {

                        validateRefuse(id, reason);
                    }
                });
                dialog.show(getFragmentManager(), null);
                break;
            case R.id.tv_validate_access:
                validateAccess(id);
                break;
        }
    }

    /**
     * Loads the audit detail by GET. Unlike the result screen, a network failure here also
     * disables the approve button, while the refuse button stays enabled.
     */
    private void getValidate() {
        request(RequestBuilder.get()
                        .url("https://api.live-app.example/user/auditDetail")
                .addParameter("id",id)
                , new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("加载失败");
                tvValidateAccess.setEnabled(false);
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    user = result.convertDataToObject(AgentValidateUser.class);
                    updateUser();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }
    private void updateUser() {
        tvPersonalName.setText(user.getRealName());
        tvPersonalCard.setText(user.getIdCard());
        ImageLoadUtils.loadImage(getActivity(), Utils.getBigImageUrl(
                user.getCardPic()), ivPersonalCardFont);
        ImageLoadUtils.loadImage(getActivity(), Utils.getBigImageUrl(
                user.getCardBackPic()), ivPersonalCardBack);
    }

    /**
     * Posts the id together with the trimmed reason from the dialog. Only a successful response
     * moves on to the result screen; a network failure or error message leaves the reviewer on
     * this screen.
     */
    private void validateRefuse(String id, String reason) {
        request(RequestBuilder.post()
                        .url("https://api.live-app.example/audit/refuse")
                        .addParameter("id",id)
                        .addParameter("reason",reason)
                , new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("提交失败");
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    showNotice("反馈成功");
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /**
     * Posts the approval for the id. Success and failure handling match validateRefuse and differ
     * only in the notice text.
     */
    private void validateAccess(String id) {
        request(RequestBuilder.post()
                        .url("https://api.live-app.example/audit/pass")
                .addParameter("id",id)
                , new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("提交失败");
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    showNotice("审核通过");
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /**
     * The listener fires after AgentToastUtil's 1000 ms delay. It opens the result screen for the
     * same id and then finishes the hosting activity, so this review form is not left on the back
     * stack.
     */
    private void showNotice(String notice) {
        AgentToastUtil.makeToast(getContext(), notice, 1000, new AgentToastUtil.ToastListener() {
            @Override
            public void toastCancel() {
                AgentPersonalResultFragment.open(getContext(), id);
                getActivity().finish();
            }
        });
    }
}
