/*
 * Debug screen for trying the one-key login flow of AuthnHelper with two buttons. The phone-info
 * button calls getPhoneInfo. The login button first asks CTPermissionHelper for three network
 * permissions and calls loginAuth from the permission callback. Both token callbacks parse the
 * same two keys into the shared fields mPrePhoneScrip and mAccessToken, so the response that
 * arrives last decides their values.
 */
package ctrip.android.debug;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;

import ctrip.android.basebusiness.permission.CTPermissionHelper;

import org.json.JSONObject;

/**
 * @Description: 一键登录功能测试
 */
public class DebugTestActivity extends FragmentActivity {
    /**
     * Holds this activity, set in onCreate; the phone-info click handler uses it to reach the
     * application context.
     */
    private Context mContext;

    /**申请的authnhelper的AppId和AppKey*/
    public static String APP_ID = "YOUR_APP_ID";
    /**
     * APP_ID and APP_KEY are read on every click by both getPhoneInfo and loginAuth; they are
     * public static and not final, so any reassignment made before a click is what gets sent.
     */
    public static String APP_KEY = "YOUR_APP_KEY";
    public static String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * Assigned only when the phone-info button is clicked, so it is null until then; the login
     * path fetches its own instance with getInstance instead of using this field.
     */
    private AuthnHelper mAuthnHelper;
    /**
     * Replaced with a fresh listener on every phone-info click.
     */
    private TokenListener mListener;

    /**接口授权码*/
    private String mAccessToken;
    /**手机号码的加密字符串*/
    private String mPrePhoneScrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_debug_test);
        /**开启日志输出*/
        AuthnHelper.setDebugMode(true);

        findViewById(R.id.btn_get_phone_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the application context rather than the activity, so the helper is not
                // tied to this activity's lifetime.
                mAuthnHelper = AuthnHelper.getInstance(mContext.getApplicationContext());
                mListener = new TokenListener() {
                    @Override
                    public void onGetTokenComplete(JSONObject jsonObject) {
                        // A null response is ignored. A missing key leaves the field's earlier
                        // value in place, so a reply with only "token" keeps the securityphone
                        // from a previous call.
                        if (null != jsonObject) {
                            if (jsonObject.has("securityphone")) {
                                mPrePhoneScrip = jsonObject.optString("securityphone");
                            }
                            if (jsonObject.has("token")) {
                                mAccessToken = jsonObject.optString("token");
                            }
                        }
                    }
                };
                mAuthnHelper.getPhoneInfo(APP_ID, APP_KEY, mListener);
            }
        });

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CTPermissionHelper.requestPermissions(DebugTestActivity.this,
                        new String[]{Manifest.permission.INTERNET, Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.ACCESS_NETWORK_STATE}, false, new CTPermissionHelper.CTPermissionCallback() {
                            @Override
                            public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] permissionResult) {
                                // Runs whenever this callback fires, without looking at
                                // permissionResult, so login is attempted even if some of the
                                // permissions were not granted.
                                AuthnHelper.getInstance(getApplicationContext()).loginAuth(APP_ID, APP_KEY, new TokenListener() {

                                    @Override
                                    public void onGetTokenComplete(JSONObject jsonObj) {
                                        // Same parsing rules as the phone-info listener: null
                                        // responses are ignored and missing keys keep earlier
                                        // values.
                                        if (null != jsonObj) {
                                            if (jsonObj.has("securityphone")) {
                                                mPrePhoneScrip = jsonObj.optString("securityphone");
                                            }
                                            if (jsonObj.has("token")) {
                                                mAccessToken = jsonObj.optString("token");
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onPermissionsError(String errorMsg, String[] permissionArr, CTPermissionHelper.PermissionResult[] permissionResult) {
                                Log.e("", "");
                            }
                        });

            }
        });
    }
}
