/*
 * Opens a typed address in the hybrid web container through CtripH5Manager, or shows a toast when
 * the field is empty.
 */
package ctrip.android.debug;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ctrip.common.hybrid.CtripH5Manager;
import ctrip.foundation.util.StringUtil;

public class DebugHybridActivity extends Activity {

    private EditText urlEt;
    private Button loadH5Btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_hybrid_layout);
        // Runs after setContentView, so findViewById can find the field and the button.
        initView();
    }

    private void initView() {
        urlEt = (EditText) findViewById(R.id.url_et);
        loadH5Btn = (Button) findViewById(R.id.go_to_h5);

        loadH5Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null getText becomes an empty string, which takes the toast branch instead of
                // opening anything.
                String url = urlEt.getText() == null ? "" : urlEt.getText().toString();
                if (!StringUtil.isEmpty(url)) {
                    CtripH5Manager.openUrl(DebugHybridActivity.this, urlEt.getText().toString(), "");


                } else {
                    Toast.makeText(DebugHybridActivity.this, "url不能为空！！！", Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    private String getDefaultText() {
        return "https://www.baidu.com";
    }
}
