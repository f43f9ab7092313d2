/*
 * Shows a slider puzzle dialog and sends the finished drag to the server. CTSlideView reports the
 * slide time and track points; the listener wraps them in a VerifyMsgModel and calls
 * sendVerifySlider. That method encrypts and signs the data in the shared request model from
 * SlideUtil, posts it on a new thread and handles the response on the activity's UI thread. A pass
 * or a switch to character selection first shows state 0 on the slide view, then acts 300 ms
 * later: it reports success, or it opens LoginImageVerifyDialog with the server result and
 * dismisses itself. Other outcomes reset the slider with an error state.
 */
package ctrip.android.view.slideviewlib.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.view.slideviewlib.CheckLogin;
import ctrip.android.view.slideviewlib.R;
import ctrip.android.view.slideviewlib.ViewSlideListener;
import ctrip.android.view.slideviewlib.manager.CheckLoginManager;
import ctrip.android.view.slideviewlib.model.VerifyMsgModel;
import ctrip.android.view.slideviewlib.model.VerifySliderResultModel;
import ctrip.android.view.slideviewlib.model.VerifySliderResultRiskInfoModel;
import ctrip.android.view.slideviewlib.net.HttpCallback;
import ctrip.android.view.slideviewlib.net.HttpManager;
import ctrip.android.view.slideviewlib.util.JsonUtils;
import ctrip.android.view.slideviewlib.util.SlideUtil;
import ctrip.android.view.slideviewlib.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 拼图
 */
public class LoginVerifySlideDialog extends DialogFragment{

    private CTSlideView slideView;
    private TextView titleView;
    /**
     * Built fresh by the slide listener for every finished drag, then read by sendVerifySlider.
     */
    private VerifyMsgModel verifyMsgModel;
    private View view;
    private Activity mActivity;
    private ImageView closeBtn;
    /**
     * The character-selection dialog that this one hands off to when the server asks for a Select
     * step.
     */
    private LoginImageVerifyDialog dialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        // Only the back key is consumed. It dismisses the dialog and reports a cancel, which keeps
        // the key from reaching the activity.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode ==KeyEvent.KEYCODE_BACK) {//按返回键时
                    dismiss();
                    SlideUtil.onCancel();
                    return true;//处理掉该事件，否则事件将会被传递下去，fragment所在的activity就会接收到该事件。
                } else {
                    return false;
                }
            }
        });
        view = inflater.inflate(R.layout.verify_dialog,null);
        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(CheckLogin.STRING_SLIDE_TITLE);
        slideView = (CTSlideView)view.findViewById(R.id.slide_view);
        slideView.setViewSlideListener(new ViewSlideListener() {
            @Override
            public void viewSlideFinish(String time, ArrayList<Point> pointList) {
                // Each drag gets its own message model, so a retry never carries over the time or
                // track of a previous drag.
                verifyMsgModel = new VerifyMsgModel();
                verifyMsgModel.slidingTime = time;
                // The track points are turned into a JSON coordinate string before they are
                // encrypted.
                verifyMsgModel.slidingTrack = SlideUtil.getCoordinatesJsonStr(pointList);
                sendVerifySlider();
            }
        });
        closeBtn = (ImageView) view.findViewById(R.id.slide_view_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                SlideUtil.onCancel();
            }
        });
        return view;
    }

    /**
     * Encrypts the drag data into the shared request model and signs it with an empty type and
     * token. It clears captcha_type and token to match what was signed, which also drops any token
     * left by a previous Select challenge.
     */
    public void sendVerifySlider(){
        final CheckLoginManager.CheckLoginRequestModel requestModel = SlideUtil.getRequestModel();
        requestModel.verify_msg = SlideUtil.encrypt(verifyMsgModel.toJSONObject().toString());
        // The signature has to be computed after verify_msg is set, because it covers the
        // encrypted value that is actually sent.
        requestModel.sign = SlideUtil.getMd5Sign(requestModel.verify_msg,requestModel.dimensions,requestModel.extend_param,"","");
        requestModel.captcha_type = "";
        requestModel.token = "";

        // The post runs on a new thread, and all view updates are posted back through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpManager.getInstance().jsonPost(CheckLoginManager.getInstance().getVerifySlider(),JsonUtils.toJson(requestModel), new HttpCallback<String>() {
                    @Override
                    public void onResponse(final String result, final int code, String msg, Exception e) {
                        // A response that arrives after the activity has started finishing is
                        // dropped, and the slider is left as it is.
                        if(mActivity.isFinishing())return;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(code == 0){
                                    final CheckLoginManager.CheckLoginBaseResponse baseResponse = JsonUtils.parse(result, CheckLoginManager.CheckLoginBaseResponse.class);
                                    if (baseResponse != null && baseResponse.code == 0) {
                                        final VerifySliderResultModel verifySliderResultModel = JsonUtils.parse(baseResponse.result, VerifySliderResultModel.class);
                                        if (verifySliderResultModel == null || verifySliderResultModel.risk_info == null) {
                                            // A body that parses to no result or no risk info gets
                                            // the same -2 reset as a transport or response-code
                                            // failure.
                                            slideView.resetAndShowError(-2);
                                            return;
                                        }
                                        VerifySliderResultRiskInfoModel risk_info = verifySliderResultModel.risk_info;

                                        Map<String,Object> map = new HashMap<>();
                                        map.put("code",baseResponse.code);
                                        map.put("message",baseResponse.message);
                                        map.put("risk_level",verifySliderResultModel.risk_info);
                                        map.put("process_type",risk_info.process_type);
                                        map.put("rid",requestModel.rid);
                                        map.put("token",verifySliderResultModel.token);

                                        // A pass needs risk level "0" and a non-empty token. Risk
                                        // level "1" with process_type Select, compared without
                                        // regard to case, hands off to character selection, and
                                        // anything else resets with -1.
                                        if("0".equals(risk_info.risk_level) && !StringUtil.emptyOrNull(verifySliderResultModel.token)){
                                            slideView.resetAndShowError(0);

                                            // The 300 ms delay lets state 0 show on the slider
                                            // before the dialog closes and success is reported.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissAllowingStateLoss();
                                                    SlideUtil.onSuccess(verifySliderResultModel.token,requestModel.rid);
                                                }
                                            }, 300);
                                        } else if("1".equals(risk_info.risk_level) && "Select".equalsIgnoreCase(risk_info.process_type)){
                                            slideView.resetAndShowError(0);

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Bundle bundle = new Bundle();
                                                    // This key must match the one
                                                    // LoginImageVerifyDialog.onCreate reads, or the new
                                                    // dialog gets no challenge.
                                                    bundle.putSerializable("verify_slider_result",verifySliderResultModel);
                                                    dialogFragment = LoginImageVerifyDialog.getNewInstance(bundle);
                                                    FragmentTransaction ft = mActivity.getFragmentManager()
                                                            .beginTransaction();
                                                    // The selection dialog is added without a container,
                                                    // so it shows as its own dialog under the tag
                                                    // "SlideImageDialog".
                                                    ft.add(dialogFragment,"SlideImageDialog");
                                                    // Allowing state loss keeps the commit and the dismiss
                                                    // from throwing if the activity has already saved its
                                                    // state after the 300 ms delay.
                                                    ft.commitAllowingStateLoss();
                                                    // This dialog is dismissed only after the selection
                                                    // dialog has been committed, so the hand-off happens
                                                    // in that order.
                                                    dismissAllowingStateLoss();
                                                }
                                            }, 300);
                                        } else{
                                            slideView.resetAndShowError(-1);
                                        }
                                    } else {
                                        slideView.resetAndShowError(-2);
                                    }
                                }else{
                                    slideView.resetAndShowError(-2);
                                }
                            }
                        });
                    }
                });
            }
        }).start();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The stored activity is used by the response callback to check isFinishing, to reach the
        // UI thread and to get the fragment manager for the hand-off.
        mActivity = activity;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // An IllegalStateException from showing, for example after the activity has saved its
        // state, is printed and swallowed, and the dialog is not shown.
        try {
            super.show(manager,tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }
}
