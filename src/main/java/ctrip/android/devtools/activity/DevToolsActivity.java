/*
 * Developer-tools screen whose controls are looked up in onCreate and then wired by three helpers.
 * Two buttons open the package-fetch and dynamic-so fragments through
 * CtripFragmentExchangeController. A third button shows the client ID, local client token, UBT vid
 * and user auth in a dialog that can copy them to the clipboard. A checkbox shows and toggles
 * FlipperBusinessUtil's dev-tools flag, and a console button enables the app console and adds its
 * floating icon.
 */
package ctrip.android.devtools.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.devtools.R;
import ctrip.android.devtools.console.AppConsoleImpManager;
import ctrip.android.devtools.pkg.DynamicSoFragment;
import ctrip.android.devtools.pkg.FetchPkgFragment;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.service.clientinfo.LocalGeneratedClientID;
import ctrip.flipper.business.FlipperBusinessUtil;
import ctrip.foundation.config.AppInfoConfig;

public class DevToolsActivity extends CtripBaseActivity {
    public static final String tag = "DevToolsActivity";
    Button incrementBtn;
    Button incrementDynamicSoBtn;
    Button clientIdBtn;
    CheckBox tripDevToolsPCClientEnableCk;
    /**
     * Set to this activity in onCreate; the dialog's Copy handler uses it to get the clipboard
     * service.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_tools);
        context = this;
        incrementBtn = findViewById(R.id.devtools_increment_bt);
        incrementDynamicSoBtn = findViewById(R.id.devtools_increment_dynamic_bt);
        clientIdBtn = findViewById(R.id.devtools_client_id);
        tripDevToolsPCClientEnableCk = findViewById(R.id.tripdevtools_pc_enable);

        // The view fields must be assigned before these calls, because the helpers dereference
        // them and would throw NullPointerException if they ran first.
        setupViewsForCommon();
        tripDevToolsStatus();
        appConsole();
    }

    private void appConsole() {
        Button button = findViewById(R.id.devtools_app_console);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the enable flag first, then adds the console icon to this activity and
                // registers it. The toast tells the user the console takes full effect only after
                // the app restarts.
                FlipperBusinessUtil.setAppConsoleEnable(true);
                AppConsoleImpManager.Companion.getInstance().addConsoleIcon(DevToolsActivity.this);
                AppConsoleImpManager.Companion.getInstance().registerAddIcon();
                CommonUtil.showToast("app console 已打开，重启app生效");
            }
        });

    }

    private void setupViewsForCommon() {
        incrementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FetchPkgFragment fragment = new FetchPkgFragment();
                if (getSupportFragmentManager() != null) {
                    // Each click builds a new fragment and hands it over with its TAG, so the
                    // controller can identify it by that tag.
                    CtripFragmentExchangeController.initFragment(getSupportFragmentManager(), fragment, FetchPkgFragment.TAG);
                }
            }
        });
        incrementDynamicSoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DynamicSoFragment fragment = new DynamicSoFragment();
                if (getSupportFragmentManager() != null) {
                    CtripFragmentExchangeController.initFragment(getSupportFragmentManager(), fragment, DynamicSoFragment.TAG);
                }
            }
        });
        clientIdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // All four values start as empty strings, so the dialog still shows if a lookup
                // throws. Values fetched before the exception keep their result and later ones
                // stay empty. For example, if getVid throws, client_id and client_token are shown
                // while ubt_vid and auth are blank.
                String ubtVid = "";
                String clientId = "";
                String client_token = "";
                String ubtUid = "";
                try {
                    clientId = ClientID.getClientID();
                    client_token = LocalGeneratedClientID.getLocalGeneratedClientID();
                    ubtVid = UBTMobileAgent.getInstance().getVid();
                    ubtUid = AppInfoConfig.getUserAuth();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Uses \r\n separators so each identifier sits on its own line. The string is
                // final because the Copy listener captures it and copies exactly the text shown.
                final String msg = String.format("client_id:%s;\r\nclient_token:%s;\r\nubt_vid:%s\r\nauth:%s\n", clientId, client_token, ubtVid, ubtUid);
                AlertDialog.Builder builder = new AlertDialog.Builder(DevToolsActivity.this);
                builder.setMessage(msg);
                builder.setPositiveButton("Copy", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //获取剪贴板管理器：
                        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // getSystemService may return null, so the copy is skipped silently in
                        // that case.
                        if (cm != null) {
                            cm.setText(msg);
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                // Tapping outside does not close the dialog, but back still does because it stays
                // cancelable, and so does the Copy button.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                dialog.show();
            }
        });
    }


    private void tripDevToolsStatus() {
        // The current state is applied before the listener is attached, so this initial setChecked
        // does not call enable or disable.
        tripDevToolsPCClientEnableCk.setChecked(FlipperBusinessUtil.isTripToolsEnable());
        tripDevToolsPCClientEnableCk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle immediately enables or disables the production dev tools; there is
                // no confirmation and no rollback if the call fails.
                if (isChecked) {
                    FlipperBusinessUtil.enableFlipperDevToolsInProduct();
                } else {
                    FlipperBusinessUtil.disableFlipperDevToolsInProduct();
                }
            }
        });

    }

}
