/*
 * Shows a fixed explanation from a layout as a dialog whose only handled control, the OK button,
 * closes it. setContentView must run before findView, since the button lives in that layout.
 */
package net.bravivan.yilive.shouqianbao;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.yilive.R;

/**
 * 操作说明: how to get and use a payment code (收款码), closed with 我知道了.
 */
public class OperateExplainDialog extends BaseDialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shouqianbao_operate_explain);
        findView(R.id.operate_explain_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
