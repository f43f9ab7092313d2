/*
 * Builds and controls a standard alert dialog from a CtripUIDialogConfig. The constructor resolves
 * an Activity context and calls create(). create() inflates one layout, fills in the title and
 * message, and then, for each of the four dialog types, shows one button group and hides the rest.
 * It also sets each button's text and click listener from the config. Button widths come from the
 * screen width, and the dialog window is set to 80% of the current activity's display width. After
 * a non-forced button click the held dialog reference is cleared, so dismiss, refreshWindowSize
 * and isShow then do nothing or report false.
 */
package ctrip.android.basecupui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.basecupui.R;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;

/**
 * 一些default的Dialog样式
 * 回调通过CtripUIDialogConfig设置
 */

@SuppressWarnings("JavaDoc")
public class CtripUIDialog {
    /**
     * This is the caller's context if it is an Activity, otherwise the current activity taken from
     * FoundationContextHolder.
     */
    private Context context = null;
    private Dialog dialog = null;
    //dialog ui component
    private TextView titleView = null;
    private TextView messageTextView = null;
    /**
     * These are the four alternative button containers from the inflated layout; each create
     * method makes one of them visible and hides the other three.
     */
    private LinearLayout btn1RootView = null;
    private LinearLayout btn2HorizontalRootView = null;
    private LinearLayout btn2VerticalRootView = null;
    private LinearLayout btn3VerticalRootView = null;

    // banner layout
    private ImageView bannerImgView;
    //dialog config info
    private CtripUIDialogConfig ctripUIDialogConfig = null;

    //use constructor
    public CtripUIDialog(Context context, CtripUIDialogConfig ctripUIDialogConfig) {
        // A non-Activity context, such as an application context, is replaced by the current
        // activity so the dialog is attached to an Activity.
        if (!(context instanceof Activity)) {
            context = FoundationContextHolder.getCurrentActivity();
        }
        this.context = context;
        this.ctripUIDialogConfig = ctripUIDialogConfig;
        // create() runs here and reads the config immediately, so ctripUIDialogConfig must be
        // non-null at construction.
        create();
    }

    public void show() {
        if (ctripUIDialogConfig == null)
            return;
        // Any exception from showing is printed rather than passed to the caller.
        try {
            if (dialog != null)
                dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void create() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dialog = new Dialog(context, R.style.CtripAlertDialogStyle);
        View layout = inflater.inflate(R.layout.basecupui_ctrip_alert_dialog_layout, null);
        // The values -1 and -2 are MATCH_PARENT for the width and WRAP_CONTENT for the height.
        dialog.addContentView(layout, new ViewGroup.LayoutParams(-1, -2));

        titleView = (TextView) layout.findViewById(R.id.alert_dialog_title);
        messageTextView = (TextView) layout.findViewById(R.id.alert_dialog_message);

        btn1RootView = (LinearLayout) layout.findViewById(R.id.alert_dialog_1btn_root);
        btn2HorizontalRootView = (LinearLayout) layout.findViewById(R.id.alert_dialog_2btn_root);
        btn2VerticalRootView = (LinearLayout) layout.findViewById(R.id.alert_dialog_2btn_vertical_root);
        btn3VerticalRootView = (LinearLayout) layout.findViewById(R.id.alert_dialog_3btn_vertical_root);

        bannerImgView = (ImageView) layout.findViewById(R.id.alert_dialog_banner_img);
        // The banner image is hidden here, and this class never makes it visible again.
        bannerImgView.setVisibility(View.GONE);

        //set title
        titleView.setText(ctripUIDialogConfig.getTitle());
        //set message
        if (TextUtils.isEmpty(ctripUIDialogConfig.getText())) {
            messageTextView.setVisibility(View.GONE);
        } else {
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(ctripUIDialogConfig.getText());
        }

        // The dialog type decides the button layout, and the FORCE type reuses the single-button
        // builder with isForce set to true. A null or unmatched type runs no builder, so the
        // button groups keep the visibility the layout declares.
        if (CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_SINGLECHOICE_HORIZONTAL.equals(ctripUIDialogConfig.getDialogType())) {
            createTitleSingleChoiceHorizontal(false);
        } else if (CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_TWOCHOICE_HORIZONTAL.equals(ctripUIDialogConfig.getDialogType())) {
            createTitleTwoChoiceHorizontal();
        } else if (CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_MULTICHOICE_VERTICAL.equals(ctripUIDialogConfig.getDialogType())) {
            createTitleMultiChoiceVertical();
        } else if (CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_SINGLECHOICE_HORIZONTAL_FORCE.equals(ctripUIDialogConfig.getDialogType())) {
            createTitleSingleChoiceHorizontal(true);
        }

        dialog.setContentView(layout);

        // The back key cancels only when the config allows it; touching outside never cancels.
        dialog.setCancelable(ctripUIDialogConfig.isCancelAble());
        dialog.setCanceledOnTouchOutside(false);

        setDialogSize(dialog);

    }

    /**
     * Shows the one-button row; in the non-forced case initButtonClick sets the text and a
     * listener that dismisses the dialog. The width is 80% of the screen minus 32dp of side
     * margin; for example, a 1080px screen at density 3 gives 864 - 96 = 768px.
     */
    private void createTitleSingleChoiceHorizontal(boolean isForce) {
        btn1RootView.setVisibility(View.VISIBLE);
        btn2HorizontalRootView.setVisibility(View.GONE);
        btn2VerticalRootView.setVisibility(View.GONE);
        btn3VerticalRootView.setVisibility(View.GONE);

        Button primaryBtn = (Button) btn1RootView.findViewById(R.id.alert_dialog_1btn_primary);
        if (isForce) {
            // forced dialog: the button does not dismiss the dialog
            primaryBtn.setText(ctripUIDialogConfig.getPrimaryBtnText());
            primaryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ctripUIDialogConfig.getPrimaryBtnClickListener() != null)
                        ctripUIDialogConfig.getPrimaryBtnClickListener().onClick();
                }
            });
        } else {
            initButtonClick(primaryBtn, 0);
        }
        try {
            int buttonWidth = (int) (DeviceUtil.getScreenWidth() * 0.8 - DeviceUtil.getPixelFromDip(16 * 2));
            resetButtonWidth(primaryBtn, buttonWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Two buttons share a row, and each gets half of (80% of the screen width minus 48dp). On a
     * 1080px screen at density 3 that is (864 - 144) / 2 = 360px. The primary button uses config
     * index 0 and the minor button index 1.
     */
    private void createTitleTwoChoiceHorizontal() {
        btn1RootView.setVisibility(View.GONE);
        btn2HorizontalRootView.setVisibility(View.VISIBLE);
        btn2VerticalRootView.setVisibility(View.GONE);
        btn3VerticalRootView.setVisibility(View.GONE);

        Button primaryBtn = (Button) btn2HorizontalRootView.findViewById(R.id.alert_dialog_2btn_primary);
        Button minorBtn = (Button) btn2HorizontalRootView.findViewById(R.id.alert_dialog_2btn_minor);
        initButtonClick(primaryBtn, 0);
        initButtonClick(minorBtn, 1);

        try {
            int buttonWidth = (int) ((DeviceUtil.getScreenWidth() * 0.8 - DeviceUtil.getPixelFromDip(48)) / 2);
            resetButtonWidth(primaryBtn, buttonWidth);
            resetButtonWidth(minorBtn, buttonWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Three stacked buttons each get the full single-button width, 80% of the screen minus 32dp.
     * Indices 0, 1 and 2 map to primary, minor0 and minor1.
     */
    private void createTitleMultiChoiceVertical() {
        btn1RootView.setVisibility(View.GONE);
        btn2HorizontalRootView.setVisibility(View.GONE);
        btn2VerticalRootView.setVisibility(View.GONE);
        btn3VerticalRootView.setVisibility(View.VISIBLE);

        Button primaryBtn = (Button) btn3VerticalRootView.findViewById(R.id.alert_dialog_3btn_vertical_primary);
        Button minorBtn0 = (Button) btn3VerticalRootView.findViewById(R.id.alert_dialog_3btn_vertical_minor0);
        Button minorBtn1 = (Button) btn3VerticalRootView.findViewById(R.id.alert_dialog_3btn_vertical_minor1);
        initButtonClick(primaryBtn, 0);
        initButtonClick(minorBtn0, 1);
        initButtonClick(minorBtn1, 2);

        try {
            int buttonWidth = (int) ((DeviceUtil.getScreenWidth() * 0.8 - DeviceUtil.getPixelFromDip(16 * 2)));
            resetButtonWidth(primaryBtn, buttonWidth);
            resetButtonWidth(minorBtn0, buttonWidth);
            resetButtonWidth(minorBtn1, buttonWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the width of the button's existing layout params is overwritten. A null button, a width
     * of zero or less, or missing params leaves the button unchanged.
     */
    private void resetButtonWidth(Button primaryBtn, int buttonWidth) {
        if (primaryBtn == null)
            return;
        if (buttonWidth <= 0)
            return;
        ViewGroup.LayoutParams layoutParams = primaryBtn.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = buttonWidth;
            primaryBtn.setLayoutParams(layoutParams);
        }
    }

    /**
     * Index 0 reads the primary text and listener, 1 reads minor0 and 2 reads minor1. Any other
     * index gives empty text and a click that only dismisses.
     */
    private void initButtonClick(Button primaryBtn, int buttonIndex) {
        if (primaryBtn == null)
            return;
        String btnText = "";
        IBaseDialogInterface.IbuttonOnClickListener ibuttonOnClickListener = null;

        if (buttonIndex == 0) {
            btnText = ctripUIDialogConfig.getPrimaryBtnText();
            ibuttonOnClickListener = ctripUIDialogConfig.getPrimaryBtnClickListener();
        } else if (buttonIndex == 1) {
            btnText = ctripUIDialogConfig.getMinorBtn0Text();
            ibuttonOnClickListener = ctripUIDialogConfig.getMinorBtn0ClickListener();
        } else if (buttonIndex == 2) {
            btnText = ctripUIDialogConfig.getMinorBtn1Text();
            ibuttonOnClickListener = ctripUIDialogConfig.getMinorBtn1ClickListener();
        }

        primaryBtn.setText(btnText);
        final IBaseDialogInterface.IbuttonOnClickListener finalListener = ibuttonOnClickListener;
        primaryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The config listener runs before the dismissal, so it still sees the dialog
                // showing.
                if (finalListener != null)
                    finalListener.onClick();
                dialog.dismiss();
                dialog = null;
            }
        });

    }

    //set dialog size: 80% of the screen width
    @SuppressWarnings("deprecation")
    private void setDialogSize(Dialog dialog) {
        try {
            final Window dialogWindow = dialog.getWindow();
            // The width comes from the current activity's default display, not from this.context.
            // Any exception here is printed, and the window keeps its previous width.
            Display display = FoundationContextHolder.getCurrentActivity().getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = (int) (display.getWidth() * 0.8);
            dialogWindow.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-applies the 80% width against the current display; this does nothing once the dialog
     * reference has been cleared.
     */
    public void refreshWindowSize() {
        if (dialog == null)
            return;
        setDialogSize(dialog);
    }

    /**
     * Returns false when the dialog was never created or was cleared by a button click; otherwise
     * returns the dialog's live showing state.
     */
    public boolean isShow() {
        if (dialog == null)
            return false;
        return dialog.isShowing();
    }
}
