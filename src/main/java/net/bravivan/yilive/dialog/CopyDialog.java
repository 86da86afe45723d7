/*
 * Shows a dialog displaying text passed in the arguments under "content". When its confirm view is
 * tapped, it calls the optional Operator callback and closes.
 */
package net.bravivan.yilive.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;

public class CopyDialog extends BaseDialogFragment implements View.OnClickListener{
    private String content;

    private Operator operator;

    /**
     * Wraps the text in a Bundle under "content", the key that init reads back.
     */
    public static CopyDialog newInstance(String content){
        return newInstance(JumpUtil.BundleBuilder.newBuilder()
                .putString("content", content)
                .getBundle()
        );
    }

    public static CopyDialog newInstance(Bundle bundle){
        CopyDialog copyDialog = new CopyDialog();
        copyDialog.setArguments(bundle);
        return copyDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before findViews, because findViews puts content into the text view. It
        // expects arguments set through newInstance.
        init();
        setContentView(R.layout.dialog_copy);
        findViews();
    }

    private void init(){
        Bundle bundle = getArguments();
        content = bundle.getString("content");
    }

    @Override
    protected void findViews() {
        TextView tvContent = (TextView) findView(R.id.dialog_content);
        tvContent.setText(content);
        findView(R.id.dialog_copy_sure).setOnClickListener(this);
    }

    public void setOperator(Operator operator){
        this.operator = operator;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed whether or not an Operator was set.
        if(view.getId() == R.id.dialog_copy_sure){
            if(operator != null) {
                operator.clickCopy();
            }
            dismiss();
        }
    }
    
    /**
     * Callback for the confirm tap, supplied through setOperator.
     */
    public interface Operator{
        void clickCopy();
    }
}
