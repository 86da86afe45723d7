/*
 * Shows a popup with two choices, anchored below a given view. A tap dismisses the popup and then
 * reports the choice through CallBack, as either selectContacts or selectPhone. The constructor
 * inflates the layout and sets both click listeners, so the popup is ready before showDialog is
 * called.
 */
package net.bravivan.yilive.clientele.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.BasePopupWindow;

public class ClientSelectDialog extends BasePopupWindow implements View.OnClickListener {
    private LinearLayout mLayoutContact,mLayoutPhone;
    private CallBack callBack;
    private Context mContext;

    public ClientSelectDialog(Context context, CallBack callBack) {
        super(context);
        this.callBack = callBack;
        this.mContext = context;
        init();
    }

    private void init(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.clientele_popu,null);
        setContentView(view);
        mLayoutContact= (LinearLayout) view.findViewById(R.id.layout_add_contact);
        mLayoutPhone = (LinearLayout) view.findViewById(R.id.layout_add_phone);
        mLayoutContact.setOnClickListener(this);
        mLayoutPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes before the callback, so the popup is already closing when the chosen
        // action runs. Only the two option layouts are registered, so in practice one of the two
        // cases always matches.
        dismiss();
        switch (v.getId()) {
            case R.id.layout_add_contact:
                callBack.selectContacts();
                break;
            case R.id.layout_add_phone:
                callBack.selectPhone();
                break;
        }
    }

    /**
     * x and y go unchanged to showAsDropDown as offsets from the anchor view.
     */
    public void showDialog(View view,int x, int y) {
        showAsDropDown(view, x, y);
    }

    public interface CallBack {
        void selectPhone();
        void selectContacts();
    }
}
