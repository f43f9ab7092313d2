/*
 * Shows the privacy policy text from PrivacyPolicyManager in a scrolling dialog that cannot be
 * cancelled, with confirm and cancel buttons. onCreate calls init, which builds the view, sizes
 * the window and attaches a scroll listener that toggles the top and bottom shade views. Button
 * clicks go to the ClickListenerInterface set through setClicklistener, and neither button
 * dismisses the dialog itself.
 */
package ctrip.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ctrip.common.R;
import ctrip.common.util.PrivacyPolicyManager;
import ctrip.common.view.SmartScrollView;

public class PrivacyPolicyDialog extends Dialog {

    /**
     * Context used for inflation, resources and colours.
     */
    private Context mContext;

    private PrivacyPolicyDialog.ClickListenerInterface clickListenerInterface;

    /**
     * The scroll view and the two shade views are assigned in init and read by the scroll
     * listener.
     */
    SmartScrollView scPolicy;
    View viewShadeTop;
    View viewShadeBottom;

    public PrivacyPolicyDialog(Context context) {
        super(context, R.style.Custom_Progress);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_privacy_policy, null);
        setContentView(view);
        TextView tvContent = view.findViewById(R.id.tv_content);
        scPolicy = view.findViewById(R.id.sv_policy);
        viewShadeTop = view.findViewById(R.id.view_shade_top);
        viewShadeBottom = view.findViewById(R.id.view_shade_bottom);

        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        TextView tvClose = view.findViewById(R.id.tv_cancel);
        tvContent.setText(PrivacyPolicyManager.getInstance().getSpannableStr());
        // LinkMovementMethod makes clickable spans in the policy text respond to taps, and the
        // transparent highlight hides the pressed-link background.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setHighlightColor(ContextCompat.getColor(mContext, R.color.transparent));
        tvConfirm.setOnClickListener(new clickListener());
        tvClose.setOnClickListener(new clickListener());

        // Neither an outside touch nor the back key cancels the dialog, so it closes only when
        // code dismisses it, such as a listener implementation.
        this.setCanceledOnTouchOutside(false);
        setCancelable(false);

        //设置宽度
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            // The width is 78% of the screen width in pixels, cut down by the int cast: on a
            // 1080-pixel screen, 1080 * 0.78 = 842.4 becomes 842.
            p.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.78); // 宽度设置为屏幕的0.78
            dialogWindow.setAttributes(p);
        }
        scScrollChange();
    }

    /**
     * Does nothing if init found no scroll view. The shades follow the scroll position: at the
     * bottom only the top shade shows, at the top only the bottom shade, and in between both.
     */
    public void scScrollChange() {
        if (scPolicy != null) {
            scPolicy.setScanScrollChangedListener(new SmartScrollView.ISmartScrollChangedListener() {
                @Override
                public void onScrolledToBottom() {
                    // Each visibility check avoids setting a state the view already has.
                    if (viewShadeTop.getVisibility() == View.GONE) {
                        viewShadeTop.setVisibility(View.VISIBLE);
                    }
                    if (viewShadeBottom.getVisibility() == View.VISIBLE) {
                        viewShadeBottom.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onScrolledToTop() {
                    if (viewShadeTop.getVisibility() == View.VISIBLE) {
                        viewShadeTop.setVisibility(View.GONE);
                    }
                    if (viewShadeBottom.getVisibility() == View.GONE) {
                        viewShadeBottom.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onScrolled() {
                    if (viewShadeTop.getVisibility() == View.GONE) {
                        viewShadeTop.setVisibility(View.VISIBLE);
                    }
                    if (viewShadeBottom.getVisibility() == View.GONE) {
                        viewShadeBottom.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public void setClicklistener(PrivacyPolicyDialog.ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Clicks are ignored until a listener is set; the field is read at click time, so a
            // listener set after show still works.
            if (clickListenerInterface == null) return;

            if (id == R.id.tv_confirm) {
                clickListenerInterface.doConfirm();
            } else if (id == R.id.tv_cancel) {
                clickListenerInterface.doCancel();
            }
        }
    }

    public interface ClickListenerInterface {

        void doConfirm();

        void doCancel();
    }
}
