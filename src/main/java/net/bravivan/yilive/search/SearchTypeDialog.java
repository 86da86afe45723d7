/*
 * Drop-down popup that offers a search for stores or for goods. A tap on either option first
 * dismisses the popup and then hands the matching SearchType code to the caller's CallBack.
 * showDialog anchors the popup below a given view at the given offsets.
 */
package net.bravivan.yilive.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.bravivan.yilive.R;
import net.bravivan.yilive.utils.BasePopupWindow;

public class SearchTypeDialog extends BasePopupWindow implements View.OnClickListener {

    private CallBack callBack;
    private Context mContext;


    public SearchTypeDialog(Context context, CallBack callBack) {
        super(context);
        this.callBack = callBack;
        this.mContext = context;
        init();
    }

    @SuppressLint("InflateParams")
    private void init() {
        // Inflated with a null parent, which is why the lint warning is suppressed; the popup
        // itself becomes the view's container.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_search_select, null);
        setContentView(view);
        TextView search_store = (TextView) view.findViewById(R.id.search_store);
        TextView search_goods = (TextView) view.findViewById(R.id.search_goods);

        search_store.setOnClickListener(this);
        search_goods.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The popup is closed before the callback runs, so the callback may open another window
        // straight away.
        dismiss();
        switch (view.getId()) {
            case R.id.search_store:
                callBack.select(SearchType.SEARCH_STORES);
                break;
            case R.id.search_goods:
                callBack.select(SearchType.SEARCH_GOODS);
                break;
        }
    }

    public void showDialog(View view, int x, int y) {
        showAsDropDown(view, x, y);
    }

    public interface CallBack {
        void select(int type);
    }
}
