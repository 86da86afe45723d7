/*
 * Hosts the tabs for transferring to oneself or to another person. findViews binds the TabView to
 * the child fragment manager and the take_out_fragment container. registerViews then attaches the
 * listener before selecting tab 0, so the listener sees the first selection.
 */
package net.bravivan.yilive.shouqianbao;

import android.os.Bundle;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.yilive.R;
import net.bravivan.yilive.view.TabItemView;
import net.bravivan.yilive.view.TabView;

/**
 * 提现给自己或者他人Fragment
 */
public class TakeOutMineOrOtherFragment extends BaseNotifyFragment implements TabView.OnTabItemSelectListener {

    private TabView takeOutTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_take_out_mine_other);
        findViews();
    }

    @Override
    protected void findViews() {
        takeOutTab = (TabView) findViewById(R.id.take_out_tab);
        takeOutTab.setFragmentManager(getChildFragmentManager(), R.id.take_out_fragment);
        registerViews();
    }

    @Override
    protected void registerViews() {
        takeOutTab.setOnTabItemSelectListener(this);
        takeOutTab.selectTab(0);
    }

    /**
     * Returns false for every label, including the one that builds a local bundle.
     */
    @Override
    public boolean onTabItemSelected(TabItemView itemView) {
        String label = itemView.getLabel();
        switch (label) {
            case "转到他人现金账户":
                Bundle bundle = new Bundle();
                bundle.putInt("takeOutOther", 2);
                break;
        }
        return false;
    }
}
