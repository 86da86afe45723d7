/*
 * A confirmation screen that ReportFragment opens after a report is accepted; it only inflates its
 * layout and has no behaviour of its own.
 */
package net.bravivan.yilive.main.local;

import android.os.Bundle;
import android.support.annotation.Nullable;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.yilive.R;

public class ReportSuccessFragment extends BaseNotifyFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_local_report_success);
    }
}
