package net.bravivan.yilive.clientele;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;

import net.bravivan.library.base.BaseFragment;
import net.bravivan.yilive.R;

/**
 * Shown instead of the contacts picker when the contacts permission was refused: explains why and
 * opens the app's system settings page so the user can grant it.
 */
public class ClienteleNoPermission extends BaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_clientele_no_permission);
        findView(R.id.clientele_permission_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getActivity().getPackageName(), null));
                startActivity(intent);
            }
        });
    }
}
