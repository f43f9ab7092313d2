/*
 * Shows a character-selection challenge in a dialog and sends the user's picks to the server. The
 * challenge arrives as a serialized VerifySliderResultModel in the arguments, and refreshData
 * decodes its base64 big and small images, sizes the pick area and clears earlier picks. The
 * submit button encrypts the picked rectangles and the elapsed time and posts them; the refresh
 * button asks the server for a new challenge. Both requests run on a new thread, and their
 * responses are handled on the UI thread of the attached activity. A response either reports
 * success, switches to the slider dialog, loads another challenge, or reports failure, all through
 * SlideUtil. Each request goes through the shared request model from SlideUtil, and refreshData
 * writes the latest server token into that model so the next request carries and signs it.
 */
package ctrip.android.view.slideviewlib.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.view.slideviewlib.CheckLogin;
import ctrip.android.view.slideviewlib.ImageClickListener;
import ctrip.android.view.slideviewlib.R;
import ctrip.android.view.slideviewlib.manager.CheckLoginManager;
import ctrip.android.view.slideviewlib.model.VerifyMsgModel;
import ctrip.android.view.slideviewlib.model.VerifySliderResultModel;
import ctrip.android.view.slideviewlib.model.VerifySliderResultParamModel;
import ctrip.android.view.slideviewlib.model.VerifySliderResultRiskInfoModel;
import ctrip.android.view.slideviewlib.model.VerifySliderResultValueModel;
import ctrip.android.view.slideviewlib.net.HttpCallback;
import ctrip.android.view.slideviewlib.net.HttpManager;
import ctrip.android.view.slideviewlib.util.JsonUtils;
import ctrip.android.view.slideviewlib.util.SlideUtil;
import ctrip.android.view.slideviewlib.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 选字
 */
public class LoginImageVerifyDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onAttach; the network callbacks use it to drop late responses, to reach the UI thread
     * and to convert dp to pixels.
     */
    private Activity mActivity;
    private TextView imageText;
    private TextView refreshText;
    private TextView submitBtn;
    private CTVerifyImageView verifyImageView;
    private RelativeLayout refreshBtn;
    private ImageView smallImage;
    private Bitmap bigBitmap;
    private Bitmap smallBitmap;
    /**
     * The current challenge. It starts as the model from the arguments, and each successful
     * response replaces it before refreshData reads risk_info.process_value and param from it.
     */
    private VerifySliderResultModel verifySliderResultModel;
    private View view;
    /**
     * startTime is set whenever a challenge is shown and endTime when submit is clicked, so their
     * difference is the input time that gets sent.
     */
    private long startTime;
    private long endTime;
    /**
     * The limit passed to the image view, read from the challenge's param.auto each time a
     * challenge is loaded.
     */
    private int maxCount;

    /**
     * The bundle should hold the challenge under the key "verify_slider_result", which is the key
     * onCreate reads.
     */
    public static LoginImageVerifyDialog getNewInstance(Bundle bundle){
        LoginImageVerifyDialog dialog = new LoginImageVerifyDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the challenge model is left unset.
        if (getArguments() == null){
            return;
        }

        verifySliderResultModel = (VerifySliderResultModel) getArguments().getSerializable("verify_slider_result");

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background leaves the inflated layout as the only thing drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The title feature has to be requested before the dialog's content view is set, and
        // DialogFragment sets that view only after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog do not close it. The user has to close it with the close icon
        // or the back key, and both of those report a cancel.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the back key is consumed. It dismisses the dialog and reports a cancel to
                // SlideUtil, and every other key falls through as unhandled.
                if(keyCode ==KeyEvent.KEYCODE_BACK) {//按返回键时
                    dismiss();
                    SlideUtil.onCancel();
                    return true;//处理掉该事件，否则事件将会被传递下去，fragment所在的activity就会接收到该事件。
                } else {
                    return false;
                }
            }
        });
        // The layout is inflated with no parent, so the dialog gets its size from the window
        // rather than from a container.
        view = inflater.inflate(R.layout.verify_image_dialog,null);
        View closeBtn = view.findViewById(R.id.image_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                SlideUtil.onCancel();
            }
        });

        imageText = (TextView) view.findViewById(R.id.image_text);

        verifyImageView = (CTVerifyImageView) view.findViewById(R.id.image_verify);
        // The image view reports a boolean after each pick, and the hint text switches between the
        // two select prompts from CheckLogin to match it.
        verifyImageView.setImageClickListener(new ImageClickListener() {
            @Override
            public void onClick(boolean isClick) {
                if(isClick){
                    imageText.setText(CheckLogin.STRING_SELECT_CLICKABLE_TRUE);
                }else{
                    imageText.setText(CheckLogin.STRING_SELECT_CLICKABLE_FALSE);
                }
            }
        });

        refreshBtn = (RelativeLayout) view.findViewById(R.id.refresh_image_layout);
        refreshText = (TextView) view.findViewById(R.id.refresh_text);
        refreshText.setText(CheckLogin.STRING_SELECT_REFRESH);
        // This fragment handles the clicks of both the refresh and submit buttons, and onClick
        // tells them apart by view id.
        refreshBtn.setOnClickListener(this);

        submitBtn = (TextView) view.findViewById(R.id.verify_and_submit);
        submitBtn.setText(CheckLogin.STRING_SELECT_SUBMIT);
        submitBtn.setOnClickListener(this);

        // The first challenge is drawn straight from the arguments. This call has to come after
        // the views above are found, because refreshData writes into them.
        refreshData();

        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.refresh_image_layout) {
            sendRefreshText();
        } else if (id == R.id.verify_and_submit) {
            // The click time is taken before the request is built, so inputTime covers the span
            // from display to submit. For example, a startTime of 1000 and an endTime of 4300 send
            // "3300".
            endTime = System.currentTimeMillis();
            sendVerifyText();
        }
    }

    /**
     * Decodes base64 with DEFAULT flags and then decodes the bytes as a bitmap. Malformed base64
     * throws, which is caught and printed, and bytes that BitmapFactory cannot read give null;
     * both cases return null.
     */
    public Bitmap stringToBitmap(String base64){
        Bitmap bitmap = null;
        try {
            byte[] bytes = Base64.decode(base64,Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }catch (Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }

    public void sendRefreshText(){
        // Refresh is disabled while a request is in flight. Each outcome handled on the UI thread
        // turns it back on, but a response dropped because the activity is finishing does not.
        refreshBtn.setClickable(false);

        // This is the request object shared through SlideUtil, so the fields written here stay in
        // it for any later request.
        final CheckLoginManager.CheckLoginRequestModel requestModel = SlideUtil.getRequestModel();
        requestModel.verify_msg = "";
        requestModel.captcha_type = "SELECT";
        requestModel.token = SlideUtil.getRequestModel().token;
        // The signature covers an empty verify message, dimensions, extend_param, the SELECT type
        // and the token that refreshData stored from the last challenge.
        requestModel.sign = SlideUtil.getMd5Sign("",requestModel.dimensions,requestModel.extend_param,requestModel.captcha_type,requestModel.token);

        // The post is started on a new thread. Because the callback may arrive off the main
        // thread, all view work is posted through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpManager.getInstance().jsonPost(CheckLoginManager.getInstance().getRefreshText(),JsonUtils.toJson(requestModel), new HttpCallback<String>() {
                    @Override
                    public void onResponse(final String result, final int code, String msg, Exception e) {
                        // Once the activity is finishing, the response is ignored and no callback
                        // reaches SlideUtil.
                        if(mActivity.isFinishing())return;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CheckLoginManager.CheckLoginBaseResponse baseResponse = JsonUtils.parse(result, CheckLoginManager.CheckLoginBaseResponse.class);
                                // Both the transport code and the code in the response body must
                                // be 0; otherwise the generic network failure message is reported.
                                if(code == 0){
                                    if (baseResponse != null && baseResponse.code == 0) {
                                        // The new challenge replaces the field, so the Select
                                        // branch below renders it through refreshData.
                                        verifySliderResultModel = JsonUtils.parse(baseResponse.result, VerifySliderResultModel.class);
                                        if (verifySliderResultModel == null || verifySliderResultModel.risk_info == null) {
                                            SlideUtil.onFail("网络不给力，请稍后再试试吧");
                                            refreshBtn.setClickable(true);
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

                                        // Risk level "0" with a non-empty token counts as a pass.
                                        // Risk level "1" picks the next step from process_type,
                                        // compared without regard to case, so "select" also
                                        // reloads the pick area. Any other combination reports
                                        // failure and leaves the dialog open.
                                        if("0".equals(risk_info.risk_level) && !StringUtil.emptyOrNull(verifySliderResultModel.token)){
                                            dismissAllowingStateLoss();
                                            SlideUtil.onSuccess(verifySliderResultModel.token,requestModel.rid);
                                        } else if("1".equals(risk_info.risk_level) && "Slider".equalsIgnoreCase(risk_info.process_type)){
                                            dismissAllowingStateLoss();
                                            // The slider dialog is opened on the stored activity,
                                            // because this fragment has just been dismissed.
                                            SlideUtil.showSliderDialog(mActivity);
                                        } else if("1".equals(risk_info.risk_level) && "Select".equalsIgnoreCase(risk_info.process_type)){
                                            refreshData();
                                        } else{
                                            SlideUtil.onFail("出错了，请稍后再试");
                                        }
                                    } else {
                                        SlideUtil.onFail("网络不给力，请稍后再试试吧");
                                    }
                                }else{
                                    SlideUtil.onFail("网络不给力，请稍后再试试吧");
                                }
                                refreshBtn.setClickable(true);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Renders the current challenge: it sets the big image as the pick background, sizes the view
     * to 300dp wide at the image's aspect ratio, sets the small reference image, and resets the
     * hint, the picks and the timer.
     */
    private void refreshData(){
        VerifySliderResultValueModel valueModel = verifySliderResultModel.risk_info.process_value;
        VerifySliderResultParamModel paramModel = verifySliderResultModel.param;

        bigBitmap = stringToBitmap(valueModel.big_image);
        smallBitmap = stringToBitmap(valueModel.small_image);
        verifyImageView.setImageBg(bigBitmap);
        // For example, a 320×160 image gives a ratio of 0.5, so at a density of 2 the view is
        // 600px wide and 300px high.
        float heightRatio = (float)bigBitmap.getHeight() / (float)bigBitmap.getWidth();
        int w = SlideUtil.dip2px(mActivity,300);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,(int)(w * heightRatio));
        verifyImageView.setLayoutParams(params);

        // The decrypted param.auto is parsed as an int, and a result of -1 is replaced by 5 before
        // it is passed on as the limit.
        maxCount = StringUtil.toInt(SlideUtil.decrypt(paramModel.auto));
        if(maxCount == -1){
            maxCount = 5;
        }
        verifyImageView.setMaxCount(maxCount);

        smallImage = (ImageView)view.findViewById(R.id.small_image_verify);
        smallImage.setImageBitmap(smallBitmap);
        imageText.setText(CheckLogin.STRING_SELECT_CLICKABLE_FALSE);
        // Earlier picks are cleared after the new images are set, so rectangles from an old
        // challenge cannot be submitted with the new one.
        verifyImageView.reFreshAndClear();

        // The timer restarts with each challenge, so a retry after a wrong pick is timed on its
        // own.
        startTime = System.currentTimeMillis();

        // Storing the challenge token in the shared request model is what makes the next verify or
        // refresh request send and sign it.
        SlideUtil.getRequestModel().token = verifySliderResultModel.token;
    }

    public void sendVerifyText(){
        final CheckLoginManager.CheckLoginRequestModel requestModel = SlideUtil.getRequestModel();
        final VerifyMsgModel verifyMsgModel = new VerifyMsgModel();
        // The picked rectangles are converted with the view's scale factors before they are
        // serialized.
        verifyMsgModel.value = verifyMsgModel.getValueStr(verifyImageView.getRectList(),verifyImageView.getScaleW(),verifyImageView.getScaleH());
        verifyMsgModel.inputTime = ""+(endTime - startTime);

        requestModel.captcha_type = "SELECT";
        // The picks and the time are serialized as JSON and encrypted. verify_msg has to be set
        // before the sign is computed, because the signature covers the encrypted string.
        requestModel.verify_msg = SlideUtil.encrypt(verifyMsgModel.toJSONObject().toString());
        requestModel.token = SlideUtil.getRequestModel().token;//拿出上次的token
        requestModel.sign = SlideUtil.getMd5Sign(requestModel.verify_msg,requestModel.dimensions,requestModel.extend_param,requestModel.captcha_type,requestModel.token);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpManager.getInstance().jsonPost(CheckLoginManager.getInstance().getVerifyText(),JsonUtils.toJson(requestModel), new HttpCallback<String>() {
                    @Override
                    public void onResponse(final String result, final int code, String msg, Exception e) {
                        if(mActivity.isFinishing())return;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // endTime is cleared as soon as a response arrives, whatever the
                                // outcome.
                                endTime = 0;
                                CheckLoginManager.CheckLoginBaseResponse baseResponse = JsonUtils.parse(result, CheckLoginManager.CheckLoginBaseResponse.class);
                                if(code == 0){
                                    if (baseResponse != null && baseResponse.code == 0) {
                                        verifySliderResultModel = JsonUtils.parse(baseResponse.result, VerifySliderResultModel.class);
                                        // Unlike refresh, this path has no button to re-enable; it
                                        // only reports the failure.
                                        if (verifySliderResultModel == null || verifySliderResultModel.risk_info == null) {
                                            SlideUtil.onFail("网络不给力，请稍后再试试吧");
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

                                        if("0".equals(risk_info.risk_level) && !StringUtil.emptyOrNull(verifySliderResultModel.token)){
                                            dismissAllowingStateLoss();
                                            SlideUtil.onSuccess(verifySliderResultModel.token,requestModel.rid);
                                        } else if("1".equals(risk_info.risk_level) && "Slider".equalsIgnoreCase(risk_info.process_type)){
                                            dismissAllowingStateLoss();
                                            SlideUtil.showSliderDialog(mActivity);
                                        } else if("1".equals(risk_info.risk_level) && "Select".equalsIgnoreCase(risk_info.process_type)){
                                            // A wrong selection shows a centered toast for about a
                                            // second and then renders the new challenge that came
                                            // in the same response.
                                            showToast(getActivity(),"选字错误，请重新选择",1000);
                                            refreshData();
                                        } else{
                                            SlideUtil.onFail("出错了，请稍后再试");
                                        }
                                    } else {
                                        SlideUtil.onFail("网络不给力，请稍后再试试吧");
                                    }
                                }else{
                                    SlideUtil.onFail("网络不给力，请稍后再试试吧");
                                }
                            }
                        });
                    }
                });
            }
        }).start();

    }

    // 居中显示提示，并在指定时间后取消
    public static void showToast(final Activity activity, final String message, final long timeInterval) {
        // Without an activity there is nothing to show on, so the call does nothing.
        if (activity == null) {
            return;
        }

        activity
                .runOnUiThread(new Runnable() {
                    public void run() {
                        // The toast is made with LENGTH_LONG but is cut short by the delayed
                        // cancel below, so timeInterval sets how long it is shown, up to the long
                        // duration.
                        final Toast toast = Toast
                                .makeText(activity, message, Toast.LENGTH_LONG);

                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        // This Handler is created inside the UI-thread runnable, so the cancel
                        // runs on the same thread that showed the toast.
                        new Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        toast.cancel();
                                    }
                                }, timeInterval);
                    }
                }
                );
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The stored activity outlives the view setup. The request callbacks use it to check
        // isFinishing and to reach the UI thread.
        mActivity = activity;
    }
}
