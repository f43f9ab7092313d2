/*
 * Abstract loading overlay whose layout, chosen by getLayoutId, is inflated on first use rather
 * than in the constructor. showLoading inflates if needed and shows the view. dismissLoading only
 * sets GONE, so the inflated children stay and are reused on the next show.
 */
package ctrip.base.ui.videoplayer.player.view.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.ctvideoplayer.R;
import ctrip.base.ui.videoplayer.language.CTVideoPlayerLanguageData;
import ctrip.base.ui.videoplayer.language.CTVideoPlayerLanguageManager;

public abstract class CTVideoPlayerLoadingBaseView extends FrameLayout {
    /**
     * Set by checkCreateView; inflate with attachToRoot true returns this view, so it mainly marks
     * that inflation has happened.
     */
    private View mRootView;

    public CTVideoPlayerLoadingBaseView(Context context) {
        super(context);
    }

    public CTVideoPlayerLoadingBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CTVideoPlayerLoadingBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract int getLayoutId();


    public void showLoading(){
        checkCreateView();
        setVisibility(View.VISIBLE);
    }

    /**
     * Safe before any show: it only hides the view and never inflates.
     */
    public void dismissLoading(){
        setVisibility(View.GONE);
    }

    /**
     * Inflates if needed but does not change visibility. If the layout has no text view with this
     * id, nothing is set.
     */
    public void showLoadingText(){
        checkCreateView();
        TextView textView = (TextView) mRootView.findViewById(R.id.videoplayer_center_loading_txt);

        if(textView!=null){
            textView.setText(CTVideoPlayerLanguageManager.getLanguageText(CTVideoPlayerLanguageData.getLoadingTipsData()));
        }
    }

    // inflates the layout lazily on first use
    protected void checkCreateView(){
        // Guards against a second inflate, which would add a duplicate set of children.
        if(mRootView == null) {
            mRootView = LayoutInflater.from(getContext()).inflate(getLayoutId(), this,true);
        }
    }
}
