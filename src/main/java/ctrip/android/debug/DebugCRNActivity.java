/*
 * Lets a developer type a CRN address and open it in CRNBaseActivity. The last address typed is
 * kept in private shared preferences, so the field is prefilled next time. The click handler
 * builds a CRNURL from the field text, copies it into the intent through RNUtils, starts the
 * screen and then saves the same text.
 */
package ctrip.android.debug;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.utils.RNUtils;

public class DebugCRNActivity extends Activity {

    private final String CRN_SP_NAME = "crn_sp_name";
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_crn);
        editText = (EditText) findViewById(R.id.crnUrl);
        editText.requestFocus();
        // Prefills the field with the stored address, or with a built-in default when nothing has
        // been saved yet.
        editText.setText(getSaveIp());
        findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CRNURL crnurl = new CRNURL(editText.getText().toString());

                Intent intent = new Intent(DebugCRNActivity.this, CRNBaseActivity.class);
                RNUtils.fillIntentWithCRNURL(intent, crnurl);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);


                // Runs only after startActivity returns, so an exception from the launch skips the
                // save.
                saveIP();
            }
        });
    }

    private void saveIP() {
        SharedPreferences.Editor editor = getSharedPreferences(CRN_SP_NAME, MODE_PRIVATE).edit();
        editor.putString("crn_test_url", editText.getText().toString());
        editor.apply();
    }

    private String getSaveIp() {
        return getSharedPreferences(CRN_SP_NAME, MODE_PRIVATE).getString("crn_test_url", "http://10.32.24.2:5389/index.android.bundle?CRNModuleName=RNTest2&CRNType=1");
    }
}
