/*
 * Standard error overlay with a tip text and a reload button. The base constructor inflates the
 * layout and calls onViewInflate, which sets the localised button label and forwards button clicks
 * to the base callback. showTextWithStatus fills the tip with the text for the given status.
 */
package ctrip.base.ui.videoplayer.player.view.errorreload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ctrip.android.ctvideoplayer.R;
import ctrip.base.ui.videoplayer.language.CTVideoPlayerLanguageData;
import ctrip.base.ui.videoplayer.language.CTVideoPlayerLanguageManager;

public class CTVideoPlayerViewErrorReloadView extends CTVideoPlayerViewErrorReloadBaseView {

    private TextView mReloadTipsTv;
    private TextView mReloadBtn;

    public CTVideoPlayerViewErrorReloadView(Context context) {
        super(context);
    }

    public CTVideoPlayerViewErrorReloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CTVideoPlayerViewErrorReloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_common_videoplayer_error_reload_tips;
    }

    @Override
    protected void onViewInflate() {
        // Runs from the base constructor, after the layout is attached, so findViewById already
        // finds the button.
        mReloadBtn = (TextView) findViewById(R.id.videoplayer_error_reload_btn);
        mReloadBtn.setText(CTVideoPlayerLanguageManager.getLanguageText(CTVideoPlayerLanguageData.getButtonReloadData()));
        mReloadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackWhenReloadBtnClick();
            }
        });
    }

    @Override
    public void showTextWithStatus(ErrorReloadStatus status) {
        // The tip view is looked up on the first call and then cached for later calls.
        if(mReloadTipsTv == null){
            mReloadTipsTv = (TextView) findViewById(R.id.videoplayer_error_reload_tips_tv);
        }
        mReloadTipsTv.setText(getTextWithStatus(status));
    }
}
