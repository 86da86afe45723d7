/*
 * Edits one text value and hands it back to the caller instead of saving it. edit packs the page
 * title, button label, attribute label, current value and a caller-chosen result code into
 * arguments and opens the page for a result. onCreate reads them and sets input limits per
 * attribute. onViewCreated adds the action button, which checks the value and returns it. Only the
 * two labels matched in the switches are handled.
 */
package net.bravivan.yilive.user.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.View;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.base.ContainerActivity;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.library.view.FormEditsView;
import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.InputCheckUtil;
import net.bravivan.yilive.utils.ToastUtil;

/**
 * 修改用户属性值,例如昵称
 */

public class EditUserInfoFragment extends BaseNotifyFragment {

    /**
     * 页面名
     */
    private String title;
    /**
     * 键
     */
    private String attr;
    /**
     * 操作
     */
    private String action;
    private FormEditsView editView;
    /**
     * Echoed back as the activity result code, so one caller can tell which attribute came back.
     */
    private int resultCode;

    public static void edit(Fragment fragment, String title, String action, String attr, String value, int resultCode) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("action", action);
        bundle.putString("attr", attr);
        bundle.putString("value", value);
        bundle.putInt("resultCode", resultCode);
        // The attribute label also serves as the page title passed to JumpUtil; the request code
        // is fixed at 18, as in SelectionFragment.select.
        JumpUtil.jumpForResult(fragment, EditUserInfoFragment.class.getName(), attr, bundle, 18);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_user_info_edit);
        editView = (FormEditsView) findView(R.id.edit_input);
        title = getArguments().getString("title");
        action = getArguments().getString("action");
        attr = getArguments().getString("attr");
        String value = getArguments().getString("value");
        resultCode = getArguments().getInt("resultCode");
        // attr is both the field label and the switch key below, so callers must pass exactly one
        // of the matched labels for limits and checks to apply.
        editView.getNameTextView().setText(attr);
        editView.setValue(value);
        // The first label caps input at 10 characters and the second at 16 with a hint; any other
        // label gets no filter.
        switch (attr) {
            case "昵称":
                editView.getValueEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                break;
            case "个性签名":
                editView.getValueEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                editView.getValueEditText().setHint("签名3~16个字");
                break;
        }
        // Places the cursor after the pre-filled value so typing appends to it.
        editView.getValueEditText().setSelection(editView.getValueEditText().length());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title and button are set only when the page is hosted in a ContainerActivity;
        // otherwise there is no submit path.
        ContainerActivity activity = getContainerActivity();
        if (activity != null) {
            activity.setTitle(title);
            activity.addTextButton(action, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String value = editView.getValue();
                    switch (attr) {
                        case "昵称":
                            if (!InputCheckUtil.isRightName(value, "请输入昵称")) {
                                return;
                            }
                            break;
                        case "个性签名":
                            // The second label needs 3 to 16 characters: a 2-character value is
                            // rejected as too short, and 16 passes.
                            if (value.length() < 3) {
                                ToastUtil.show("签名太短了");
                                return;
                            }
                            if (value.length() > 16) {
                                ToastUtil.show("签名太长了");
                                return;
                            }
                            break;
                        // Any other label returns here, so the page never produces a result for
                        // it.
                        default:
                            return;
                    }
                    // The new value travels under the "result" extra with the caller's result
                    // code, and the page closes.
                    Intent intent = new Intent();
                    intent.putExtra("result", value);
                    getActivity().setResult(resultCode, intent);
                    getActivity().finish();
                }
            });
        }
    }
}
