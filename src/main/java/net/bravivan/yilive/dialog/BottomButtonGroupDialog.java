/*
 * Builds a bottom-anchored dialog as wide as the screen. Its body is a vertical stack of text
 * buttons made at runtime from BotItem entries, plus a fixed cancel button. Callers create it with
 * newInstance, pass items through the chained setBotItems, then show it. onCreate sets the layout,
 * caches the context in init and calls findViews, which in turn calls registerViews to build the
 * buttons. Each generated button sends its clicks straight to its item's listener, so the dialog
 * itself only handles cancel.
 */
package net.bravivan.yilive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.library.utils.ScreenUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.view.BotItem;

public class BottomButtonGroupDialog extends BaseDialogFragment implements View.OnClickListener {

    private LinearLayout btnContainerLayout;
    /**
     * Set by setBotItems before the dialog is created; registerViews reads it once during
     * onCreate, so items set after that are never shown.
     */
    private BotItem[] botItems;
    private Context mContext;

    public static BottomButtonGroupDialog newInstance() {
        return new BottomButtonGroupDialog();
    }

    /**
     * Returns this so the call can be chained onto newInstance; calling it with no arguments gives
     * an empty array.
     */
    public BottomButtonGroupDialog setBotItems(BotItem... botItems) {
        this.botItems = botItems;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_button_group);
        init();
        findViews();
    }

    private void init() {
        mContext = getContext();
    }

    @Override
    protected void findViews() {
        super.findViews();
        btnContainerLayout = (LinearLayout) findView(R.id.btn_container_layout);
        registerViews();
    }

    @Override
    protected void registerViews() {
        super.registerViews();
        // With no items set, an empty array leaves only the cancel button instead of failing in
        // the loop below.
        if (botItems == null) {
            botItems = new BotItem[0];
        }
        for (BotItem item : botItems) {
            final TextView button = new TextView(mContext);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.y48));
            // Each button gets the y48 dimension as its height and a y1 top margin that separates
            // it from the one above.
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.y1);
            button.setLayoutParams(layoutParams);
            button.setBackgroundResource(R.drawable.selector_ffffff_trans_divider);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setGravity(Gravity.CENTER);
            // A color of 0 means unset and falls back to the title_text resource; any nonzero ARGB
            // value is used as is.
            button.setTextColor(item.getColor() == 0 ? getResources().getColor(R.color.title_text) : item.getColor());
            button.setText(item.getTitle());
            // Clicks go to the item's own listener, and the dialog is not dismissed for them.
            button.setOnClickListener(item.getClickListener());
            btnContainerLayout.addView(button);
        }
        findView(R.id.tv_btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_btn_cancel:
                dismiss();
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.BottomWindowAnimation);
        }
        return dialog;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Reads mContext, which is only set once onCreate has run init.
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(mContext), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }
}
