/*
 * Alternative error overlay using the "_u" layout and view ids. Reloading is triggered both by the
 * button and by a tap anywhere on the overlay, and both reach the same base callback.
 * showTextWithStatus fills the tip text from the status, looking up the view on first use.
 */
package ctrip.base.ui.videoplayer.player.view.errorreload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ctrip.android.ctvideoplayer.R;
import ctrip.base.ui.videoplayer.language.CTVideoPlayerLanguageData;
import ctrip.base.ui.videoplayer.language.CTVideoPlayerLanguageManager;

public class CTVideoPlayerViewErrorReloadViewSpecial extends CTVideoPlayerViewErrorReloadBaseView{
    private TextView mReloadTipsTv;
    private TextView mReloadBtn;

    public CTVideoPlayerViewErrorReloadViewSpecial(Context context) {
        super(context);
    }

    public CTVideoPlayerViewErrorReloadViewSpecial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CTVideoPlayerViewErrorReloadViewSpecial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_common_videoplayer_error_reload_tips_u;
    }

    @Override
    protected void onViewInflate() {
        // Runs from the base constructor, so no field initialiser may reset mReloadBtn afterwards.
        mReloadBtn = (TextView) findViewById(R.id.videoplayer_error_reload_btn_u);
        mReloadBtn.setText(CTVideoPlayerLanguageManager.getLanguageText(CTVideoPlayerLanguageData.getButtonReloadData()));
        mReloadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackWhenReloadBtnClick();
            }
        });
        // the whole view also triggers a reload when tapped
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackWhenReloadBtnClick();
            }
        });
    }

    @Override
    public void showTextWithStatus(ErrorReloadStatus status) {
        // Looked up lazily on the first call and then reused.
        if(mReloadTipsTv == null){
            mReloadTipsTv = (TextView) findViewById(R.id.videoplayer_error_reload_tips_tv_u);
        }
        mReloadTipsTv.setText(getTextWithStatus(status));
    }
}
