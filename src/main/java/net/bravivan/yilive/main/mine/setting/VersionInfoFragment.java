/*
 * About screen that shows the installed app's version name with a V prefix.
 */
package net.bravivan.yilive.main.mine.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import net.bravivan.library.base.BaseFragment;
import net.bravivan.yilive.R;
import net.bravivan.yilive.BravivanApp;

public class VersionInfoFragment extends BaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_version_info);

        TextView versionTextView = (TextView) findView(R.id.current_version);
        // Shown if the package lookup throws; otherwise a versionName of 2.3 becomes V2.3, which
        // is appended to the label prefix.
        String versionName = "V1.0.0";
        try {
            versionName = "V" + BravivanApp.getInstance().getPackageManager().getPackageInfo(BravivanApp.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionTextView.setText("当前版本：" + versionName);
    }
}
