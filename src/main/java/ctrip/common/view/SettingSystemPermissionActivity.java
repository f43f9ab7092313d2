/*
 * Hosts the permission settings screen by placing a new SettingSystemPermissionFragment, tagged
 * "settingSystemPermissionFragment", into the layout's frame container.
 */
package ctrip.common.view;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.common.R;

public class SettingSystemPermissionActivity extends CtripBaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crm_fragment_layout);

        SettingSystemPermissionFragment fragment = new SettingSystemPermissionFragment();
        Bundle bundle = new Bundle();
        // An empty bundle gives non-null arguments that hold no exchange models, so the base
        // onCreate sets none.
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.framelayout, fragment,"settingSystemPermissionFragment");
        // Commits even if the activity state has already been saved.
        transaction.commitAllowingStateLoss();
    }
}
