package net.bravivan.yilive.card;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import net.bravivan.library.base.BaseActivity;
import net.bravivan.library.base.BaseDialogFragment;
import net.bravivan.yilive.R;
import net.bravivan.yilive.card.entity.CardShop;

/**
 * The card activation form (the same one CardAddFragment shows) in a dialog. The listener gets the
 * activated card, and the dialog then closes; on failure the form stays open to retry.
 */
public class CardAddDialog extends BaseDialogFragment {

    private SuccessListener listener;

    public static CardAddDialog newInstance(SuccessListener listener) {
        CardAddDialog dialog = new CardAddDialog();
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_add_fragment);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!(getActivity() instanceof BaseActivity))
            return;
        CardAddProxy.init((BaseActivity) getActivity(), view, new CardAddProxy.SubListener() {
            @Override
            public void success(CardShop info) {
                if (listener != null)
                    listener.isSuccess(info);
                dismiss();
            }

            @Override
            public void fail() {
            }
        });
    }

    public interface SuccessListener {
        void isSuccess(CardShop bean);
    }
}
