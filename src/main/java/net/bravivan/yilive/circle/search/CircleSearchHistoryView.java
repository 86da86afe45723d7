/*
 * Shows stored search terms as tappable tags and passes a tapped tag's text to a CallBack as a
 * search. Each call to show makes the view visible and rebuilds the tag adapter from the history
 * controller, so terms added since the last display appear. The clear button empties the history
 * and rebuilds the list at once. setCallBack must be called before a tag can be tapped.
 */
package net.bravivan.yilive.circle.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

import net.bravivan.yilive.R;
import net.bravivan.yilive.circle.fans.CircleSearchHistoryContoller;

public class CircleSearchHistoryView {
    private View view;
    interface CallBack {
        void search(String str);
    }
    private TagFlowLayout historyView;
    private CircleSearchHistoryView.CallBack callBack;

    public CircleSearchHistoryView(View view) {
        this.view = view;
        historyView = (TagFlowLayout) view.findViewById(R.id.search_history_list);
        view.findViewById(R.id.search_history_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleSearchHistoryContoller.INSTANCE.clear(v.getContext());
                // The list is rebuilt after clearing so the emptied history shows right away.
                showHistory(v.getContext());
            }
        });
    }

    private void showHistory(Context context){
        List list = CircleSearchHistoryContoller.INSTANCE.getHistory(context);
        historyView.setAdapter(new TagAdapter(list) {
            @Override
            public View getView(FlowLayout parent, int position, Object o) {
                TextView label = (TextView) LayoutInflater.from(context).inflate(R.layout.item_label, null);
                // Each history entry is cast to String, so the controller's list must hold
                // strings.
                label.setText((String)o);
                return label;
            }
        });
        historyView.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                callBack.search(((TextView)view).getText().toString());
                return false;
            }
        });
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
        showHistory(view.getContext());
    }
    public void hide() {
        view.setVisibility(View.GONE);
    }

    public void setCallBack(CircleSearchHistoryView.CallBack callBack) {
        this.callBack = callBack;
    }
}
