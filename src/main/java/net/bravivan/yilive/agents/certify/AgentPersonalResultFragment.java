/*
 * Shows the outcome of an identity review for one record. It reads an id from the fragment
 * arguments and fetches the audit detail for that id. It then fills in the name, ID number, both
 * card images, a pass or fail badge and, when a matching record exists, the reviewer's note, name
 * and time. onCreate fixes the order: the id must be read before the request is built, and the
 * views must be bound before a response can reach updateUser. AgentPersonalValidateFragment opens
 * this screen after a review is submitted.
 */
package net.bravivan.yilive.agents.certify;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.DateUtils;
import net.bravivan.library.utils.ImageLoadUtils;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.agents.certify.entity.AgentValidateUser;
import net.bravivan.yilive.agents.certify.entity.AudioBean;
import net.bravivan.yilive.utils.ToastUtil;

public class AgentPersonalResultFragment extends BaseNotifyFragment {

    /**
     * Record id taken from the arguments; it stays null if the bundle has no "id" key.
     */
    private String id;

    private TextView tvPersonalName;
    private TextView tvPersonalCard;
    private ImageView ivPersonalCardFont;
    private ImageView ivPersonalCardBack;

    private TextView tvResultFlag;
    private ImageView ivResultFlag;
    private View linReasonMark;
    private TextView tvReasonMark;
    private TextView tvResonControl;
    private TextView tvReasonDate;

    /**
     * Audit detail parsed from a successful response; it is set only in onSuccess and read only by
     * updateUser.
     */
    private AgentValidateUser user;

    /**
     * Starts this screen through JumpUtil with the id packed under "id", the same key init reads
     * back.
     */
    public static void open(Context context, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id",id);
        JumpUtil.jump(context, AgentPersonalResultFragment.class.getName(), "认证信息", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_agent_ps_result);
        initViews();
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

        tvResultFlag = (TextView) findView(R.id.tv_result_flag);
        ivResultFlag = (ImageView) findView(R.id.iv_result_flag);
        linReasonMark = findView(R.id.lin_reason_mark);
        tvReasonMark = (TextView) findView(R.id.tv_reason_mark);
        tvResonControl = (TextView) findView(R.id.tv_reason_control_person);
        tvReasonDate = (TextView) findView(R.id.tv_reason_control_date);
    }

    /**
     * Fetches the audit detail with a GET carrying the id, and the loading indicator spans the
     * request. Only a successful response replaces user and redraws the views; a failure or an
     * error response just shows a toast and leaves the views as they were.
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
                ToastUtil.show("网络请求失败，请稍后重试");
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
        // Authentication values 3, 4 and 5 all show the passed badge and hide the reason block.
        // The value -1 shows the failed badge and keeps the reason block visible. Any other value
        // leaves the badge, text and reason block as the layout set them.
        if(user.getAuthentication() == 3
                || user.getAuthentication() == 4
                || user.getAuthentication() == 5) {
            ivResultFlag.setImageResource(R.mipmap.icon_validate_suc);
            linReasonMark.setVisibility(View.GONE);
            tvResultFlag.setText("已通过");
        } else if (user.getAuthentication() == -1) {
            ivResultFlag.setImageResource(R.mipmap.icon_validate_nopass);
            tvResultFlag.setText("未通过");
        }
        // The reason fields are filled from the audit records; with a null or empty list they keep
        // their layout text.
        List<AudioBean> datas = user.getRecord();
        if (datas == null || datas.size() <= 0) {
            return;
        }
        // Only the first record whose currentstate is 3 supplies the note, operator and time. For
        // example, with states [1, 3, 3] the second record is used and the third is ignored.
        for (int i = 0 ;i < datas.size() ;i++) {
            AudioBean audioBean = datas.get(i);
            if(audioBean.getCurrentstate() == 3) {
                tvReasonMark.setText(datas.get(i).getMark());
                tvResonControl.setText(datas.get(i).getOperation_username());
                tvReasonDate.setText(DateUtils.getTimeString(datas.get(i).getAddTime()));
                break;
            }
        }
    }


}
