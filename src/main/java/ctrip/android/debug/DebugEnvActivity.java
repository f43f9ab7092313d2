/*
 * Edits the app's network environment: the environment type, the general server address and port,
 * the payment server address and port, and a sub-environment name. onCreate reads the current
 * values from the CTKVStorage group SystemParams, falling back to BaseLibInit defaults, then shows
 * them and highlights the active environment. Preset buttons fill the address fields and save the
 * environment type at once. Save stores the typed fields through three helpers, each writing both
 * storage and the matching BaseLibInit static, and then closes the screen.
 */
package ctrip.android.debug;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ctrip.android.basebusiness.env.Env;
import ctrip.common.BaseLibInit;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.StringUtil;

public class DebugEnvActivity extends Activity {

    EditText show_payment_testIP_content;
    EditText show_payment_testport_content;
    EditText show_subenv_content;
    EditText serverIp;
    EditText serverPort;
    /**
     * Holds the values read from storage in onCreate and is overwritten from the fields on Save.
     * These fields are shared by onCreate, the click listener and savePaymentSystemEnvironmentSet.
     */
    String paymentIpAddress;
    String paymentIpPort;
    String saveIp;
    String savePort;
    String subenv;
    /**
     * The highlighted environment button, which stays null until the first updateStatus call.
     */
    TextView currentEnvView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_env);

        serverIp = (EditText) findViewById(R.id.serverIp);
        serverPort = (EditText) findViewById(R.id.serverPort);
        show_payment_testIP_content = (EditText) findViewById(R.id.show_payment_testIP_content);
        show_payment_testport_content = (EditText) findViewById(R.id.show_payment_testport_content);
        show_subenv_content = (EditText) findViewById(R.id.show_subenv_content);


        paymentIpAddress = CTKVStorage.getInstance().getString("SystemParams", "iphone_payment_server_Ip", BaseLibInit.PAYMENT_IP_TEST);
        // The stored port is an int; it is turned into text here for the edit field.
        paymentIpPort = String.valueOf(CTKVStorage.getInstance().getInt("SystemParams", "iphone_payment_server_Port", BaseLibInit.PAYMENT_PORT_TEST));

        saveIp = CTKVStorage.getInstance().getString("SystemParams", "androidPhoneEnvIP", BaseLibInit.SERVER_IP_TEST);
        savePort = String.valueOf(CTKVStorage.getInstance().getInt("SystemParams", "androidPhoneEnvPort", BaseLibInit.PORT_TEST));

        subenv = CTKVStorage.getInstance().getString("SystemParams", "server_sub_env", "");

        // Pushes the stored payment values into the BaseLibInit statics as soon as the screen
        // opens, before any Save. parseInt cannot fail here because the text came from an int.
        BaseLibInit.PAYMENT_IP_TEST = paymentIpAddress;
        BaseLibInit.PAYMENT_PORT_TEST = Integer.parseInt(paymentIpPort);
        show_payment_testIP_content.setText(paymentIpAddress);
        show_payment_testport_content.setText(paymentIpPort);
        serverIp.setText(saveIp);
        serverPort.setText(savePort);
        show_subenv_content.setText(subenv);

        findViewById(R.id.uat).setOnClickListener(clickListener);
        findViewById(R.id.fat).setOnClickListener(clickListener);
        findViewById(R.id.baolei).setOnClickListener(clickListener);
        findViewById(R.id.prod).setOnClickListener(clickListener);
        findViewById(R.id.save).setOnClickListener(clickListener);

        // Only these four types select a button; any other type leaves nothing highlighted.
        if (ctrip.android.basebusiness.env.Env.getNetworkEnvType() == ctrip.android.basebusiness.env.Env.eNetworkEnvType.FAT) {
            updateStatus(R.id.fat);
        } else if (ctrip.android.basebusiness.env.Env.getNetworkEnvType() == ctrip.android.basebusiness.env.Env.eNetworkEnvType.UAT) {
            updateStatus(R.id.uat);
        } else if (ctrip.android.basebusiness.env.Env.getNetworkEnvType() == ctrip.android.basebusiness.env.Env.eNetworkEnvType.BAOLEI) {
            updateStatus(R.id.baolei);
        } else if (ctrip.android.basebusiness.env.Env.getNetworkEnvType() == ctrip.android.basebusiness.env.Env.eNetworkEnvType.PRD) {
            updateStatus(R.id.prod);
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final SharedPreferences preferences = FoundationContextHolder.getApplication().getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            int id = v.getId();
            if (id == R.id.uat) {
                // Each preset writes the environment type to Env at once but only fills the
                // address fields. The address and port reach storage only when Save is pressed.
                serverIp.setText("10.2.29.231");
                serverPort.setText("443");
                ctrip.android.basebusiness.env.Env.saveNetworkEnv(ctrip.android.basebusiness.env.Env.eNetworkEnvType.UAT);
                // Only the UAT preset also records a rec environment type string.
                ctrip.android.basebusiness.env.Env.saveRecEnvType("UAT");
                updateStatus(R.id.uat);
            } else if (id == R.id.prod) {
                serverIp.setText("203.0.113.10");
                serverPort.setText("443");
                ctrip.android.basebusiness.env.Env.saveNetworkEnv(Env.eNetworkEnvType.PRD);
                updateStatus(R.id.prod);
            } else if (id == R.id.fat) {
                serverIp.setText("10.2.240.118");
                serverPort.setText("443");
                // Only the FAT preset also sets the server IP static at once, before Save.
                BaseLibInit.SERVER_IP_TEST = "10.2.240.118";
                ctrip.android.basebusiness.env.Env.saveNetworkEnv(Env.eNetworkEnvType.FAT);
                updateStatus(R.id.fat);
            } else if (id == R.id.baolei) {
                serverIp.setText("203.0.113.20");
                serverPort.setText("443");
                ctrip.android.basebusiness.env.Env.saveNetworkEnv(ctrip.android.basebusiness.env.Env.eNetworkEnvType.BAOLEI);
                updateStatus(R.id.baolei);
            } else if (id == R.id.save) {
                // Payment fields and the server port are trimmed; the server IP and the
                // sub-environment are stored as typed.
                paymentIpAddress = show_payment_testIP_content.getText().toString().trim();
                paymentIpPort = show_payment_testport_content.getText().toString().trim();
                savePaymentSystemEnvironmentSet(paymentIpAddress, paymentIpPort);

                saveIp = serverIp.getText().toString();
                savePort = serverPort.getText().toString().trim();
                subenv = show_subenv_content.getText().toString();
                saveSystemEnvironmentSet(saveIp, savePort);
                saveSubEnv(subenv);
                // Closes the screen once all three helpers have run. Rejected values are dropped
                // without any message.
                finish();
            }
        }
    };


    /**
     * A null or empty value is skipped, so the previous stored value and static stay. A port that
     * is not a decimal integer is skipped too.
     */
    private void savePaymentSystemEnvironmentSet(String mIPAddress, String mPort) {
        if (!StringUtil.emptyOrNull(mIPAddress)) {
            // The stored values come from the paymentIpAddress and paymentIpPort fields, not from
            // the parameters, so the caller assigns those fields first, as the Save branch does.
            CTKVStorage.getInstance().setString("SystemParams", "iphone_payment_server_Ip", paymentIpAddress);
            BaseLibInit.PAYMENT_IP_TEST = mIPAddress;
        }

        if (!StringUtil.emptyOrNull(mPort)) {
            try {
                // The port is parsed before either write, so a bad port changes neither storage
                // nor the static.
                CTKVStorage.getInstance().setInt("SystemParams", "iphone_payment_server_Port", Integer.parseInt(paymentIpPort));
                BaseLibInit.PAYMENT_PORT_TEST = Integer.parseInt(mPort);
            } catch (Exception e) {

            }
        }
    }

    /**
     * A null or empty value leaves the previous setting. A port that is not a decimal integer is
     * skipped, leaving the previous stored port and static.
     */
    private void saveSystemEnvironmentSet(String mIPAddress, String mPort) {
        if (!StringUtil.emptyOrNull(mIPAddress)) {
            CTKVStorage.getInstance().setString("SystemParams", "androidPhoneEnvIP", mIPAddress);
            BaseLibInit.SERVER_IP_TEST = mIPAddress;
        }

        if (!StringUtil.emptyOrNull(mPort)) {
            try {
                // A value such as 8080 is stored as the int 8080, and the static gets the same
                // number. A bad port throws before the first write, so nothing changes.
                CTKVStorage.getInstance().setInt("SystemParams", "androidPhoneEnvPort", Integer.parseInt(mPort));
                BaseLibInit.PORT_TEST = Integer.valueOf(mPort);
            } catch (Exception e) {

            }
        }

    }

    private void saveSubEnv(String mSubEnv) {
        // Unlike the other helpers, this one writes an empty value too, so clearing the field
        // clears the stored sub-environment.
        if (StringUtil.emptyOrNull(mSubEnv)) {
            mSubEnv = "";
        }
        CTKVStorage.getInstance().setString("SystemParams", "server_sub_env", mSubEnv);
        BaseLibInit.ServerSubEnvValue = mSubEnv;
    }

    /**
     * Moves the selected state from the previous button to the one with this id. The id must name
     * a TextView in this layout.
     */
    public void updateStatus(int id) {
        if (currentEnvView != null)
            currentEnvView.setSelected(false);
        currentEnvView = (TextView) findViewById(id);
        currentEnvView.setSelected(true);
    }
}
