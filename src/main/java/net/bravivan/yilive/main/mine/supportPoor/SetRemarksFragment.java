/*
 * Shows an edit box for a remark name, filled in from the argument that open passes, and adds a
 * save text button to the host container's title bar. onCreate runs init before findViews, so the
 * button already exists when registerViews calls checkState. checkState enables the button only
 * while the trimmed text is not empty, and it runs again on every edit. Tapping save checks the
 * text and then calls subMit, which sends a request and closes the screen when the response
 * reports success.
 */
package net.bravivan.yilive.main.mine.supportPoor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.library.request.RequestListener;
import net.bravivan.library.request.Response;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.utils.Utils;
import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.ToastUtil;
import net.bravivan.yilive.view.ViewUtil;

public class SetRemarksFragment extends BaseNotifyFragment {

    private static final String KEY_REMARK = "remarks";

    /**
     * Stores name under KEY_REMARK so init can read it back as the starting text of the edit box.
     */
    public static void open(Context context, String name) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_REMARK, name);
        JumpUtil.jump(context, SetRemarksFragment.class.getName(), "备注姓名", bundle);
    }

    private EditText edtRemarks;
    private TextView saveBtn;

    /**
     * Starting text read from the arguments. It stays null when no arguments were passed.
     */
    private String remarksStr;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_set_remarks);
        init();
        findViews();
    }

    private void init() {
        if (getArguments() != null) {
            remarksStr = getArguments().getString(KEY_REMARK);
        }
        // With no container, no button is added and saveBtn stays null, which checkState allows
        // for.
        ContainerActivity containerActivity = getContainerActivity();
        if (containerActivity != null) {
            saveBtn = containerActivity.addTextButton("保存", getResources().getColor(R.color.common_title_text_btn),
                    R.drawable.selector_navigation_btn_enable, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The checks run in this order: empty, then emoji, then length. Each
                            // shows its own toast and stops at the first failure. All of them test
                            // the trimmed text, so surrounding spaces count neither toward
                            // emptiness nor toward length.
                            String remark = ViewUtil.getTrimText(edtRemarks);
                            if (TextUtils.isEmpty(remark)) {
                                ToastUtil.show("备注姓名不能为空！");
                                return;
                            }
                            // Text containing emoji is rejected, and every text must be 2–8
                            // characters long.
                            if (Utils.containsEmoji(remark)) {
                                ToastUtil.show("备注姓名不能包含表情！");
                                return;
                            }
                            if (remark.length() < 2 || remark.length() > 8) {
                                ToastUtil.show("备注姓名为2~8位字符！");
                                return;
                            }
                            subMit();
                        }
                    });
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        edtRemarks = (EditText) findView(R.id.edt_remarks);
        registerViews();
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        // Places the cursor after the filled-in text. This works because init has already read
        // remarksStr.
        edtRemarks.setText(remarksStr);
        edtRemarks.setSelection(remarksStr.length());
        // Sets the button state once for the starting text, because the watcher added below fires
        // only on later edits.
        checkState();
        edtRemarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkState();
            }
        });
    }

    /**
     * The disabled state pairs with white text and the enabled state with the title button colour.
     * Text made only of spaces counts as empty because the check uses the trimmed text.
     */
    private void checkState() {
        if (saveBtn != null) {
            if (TextUtils.isEmpty(ViewUtil.getTrimText(edtRemarks))) {
                saveBtn.setEnabled(false);
                saveBtn.setTextColor(getResources().getColor(R.color.white));
            } else {
                saveBtn.setEnabled(true);
                saveBtn.setTextColor(getResources().getColor(R.color.common_title_text_btn));
            }
        }
    }

    /**
     * showLoading on start is matched by hideLoading in both onFail and onSuccess. The screen
     * closes only when response.isSuccess(). Otherwise the server message is shown as a toast and
     * the user stays on the screen.
     */
    private void subMit() {
        request(RequestBuilder.get().url("https://api.streamshop.example/directOrder/logisticsstatus"), new RequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
                ToastUtil.show(t.getMessage());
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                if (response.isSuccess()) {
                    finish();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }

}
