package net.bravivan.yilive.shouqianbao;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.yilive.R;

/**
 * Tells a user who has already applied for a payment code (收款码) so, and lets him apply for
 * another one: 继续申请 calls back, 取消 just closes.
 */
public class AppliedDialog extends BaseDialogFragment implements View.OnClickListener {

    private Callback callback;

    public static AppliedDialog newInstance(Callback callback) {
        AppliedDialog dialog = new AppliedDialog();
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shouqianbao_applied);
        findView(R.id.applied_cancel).setOnClickListener(this);
        findView(R.id.applied_apply).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.applied_apply && callback != null) {
            callback.apply();
        }
    }

    public abstract static class Callback {
        public abstract void apply();
    }
}
