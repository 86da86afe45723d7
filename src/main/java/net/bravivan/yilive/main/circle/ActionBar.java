/*
 * Wraps the circle action bar view. It keeps the location label, which setLocate overwrites, and
 * opens the search screen when the search action is tapped. The constructor finds both views and
 * registers this object as the search action's click listener.
 */
package net.bravivan.yilive.main.circle;

import android.view.View;
import android.widget.TextView;

import net.bravivan.library.utils.JumpUtil;
import net.bravivan.yilive.R;
import net.bravivan.yilive.search.SearchFragment;

public class ActionBar implements View.OnClickListener{

    //店小二定位
    private TextView tvLocate;

    public ActionBar(View actionBar) {
        tvLocate = (TextView) actionBar.findViewById(R.id.action_tv_locate);

        View searchAction = actionBar.findViewById(R.id.action_search);
        searchAction.setOnClickListener(this);
    }

    public void setLocate(String locate) {
        tvLocate.setText(locate);
    }

    @Override
    public void onClick(View v) {
        // Only the search action uses this listener, so no other id reaches the switch.
        switch (v.getId()) {
            case R.id.action_search:
                JumpUtil.jump(v.getContext(), SearchFragment.class.getName(),"");
                break;
        }
    }
}
