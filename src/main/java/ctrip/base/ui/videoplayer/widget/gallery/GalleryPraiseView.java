/*
 * Praise (like) button for a gallery item, showing an icon and an optional count and driven by the
 * praise field of GalleryUserInformation: 0 hides the view, 2 shows it selected, and any other
 * value shows it unselected. A click toggles the local selected flag, asks the listener for the
 * new count text, writes the count and state back into the data, and then plays the like animation
 * or resets the icon. Clicks do nothing until a listener is set.
 */
package ctrip.base.ui.videoplayer.widget.gallery;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;

import ctrip.android.ctvideoplayer.R;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerUtil;

import java.io.InputStream;

public class GalleryPraiseView extends FrameLayout implements View.OnClickListener{

    private TextView countTv;
    private LottieAnimationView praiseAnimationView;
    /**
     * The selected state shown by the icon; setPraiseData sets it from the data, and each handled
     * click flips it.
     */
    private boolean mCurrentIsSelected;
    private OnClickPraiseListener onClickPraiseListener;
    private GalleryUserInformation information;

    public GalleryPraiseView(Context context) {
        super(context);
        init();
    }

    public GalleryPraiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GalleryPraiseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Activity activity = CTVideoPlayerUtil.scanForActivity(getContext());
        if (activity == null) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.common_view_gallery_praise_view, this, true);
        countTv = view.findViewById(R.id.gallery_image_praise_count);
        praiseAnimationView = (LottieAnimationView) view.findViewById(R.id.gallery_image_praise_icon_animal);

        // Starts hidden and stays hidden until setPraiseData receives data with a non-zero praise
        // value.
        setVisibility(GONE);
        setOnClickListener(this);
    }
    public void setPraiseData(GalleryUserInformation data){
        information = data;
        if(information==null||information.getPraise()==0){
            setVisibility(GONE);
        }else{
            setVisibility(VISIBLE);
            if(!TextUtils.isEmpty(information.getPriseCount())){
                countTv.setVisibility(VISIBLE);
                countTv.setText(information.getPriseCount());
            }else{
                countTv.setVisibility(GONE);
            }

            if(information.getPraise()==2){
                mCurrentIsSelected = true;
            }else{
                mCurrentIsSelected = false;
            }
            refreshPraiseIconState();
        }
    }

    private void refreshPraiseIconState(){
        // Stops any running animation before swapping in the static icon for the current state.
        praiseAnimationView.cancelAnimation();
        if(mCurrentIsSelected){
            praiseAnimationView.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.common_gallery_praise_selected));
        }else{
            praiseAnimationView.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.common_gallery_praise_unselected));
        }
    }

    private void onClickPraiseAnimation(){
        if(mCurrentIsSelected){
            // An animation already in progress is not restarted.
            if(!praiseAnimationView.isAnimating()){
                // Falls back to the static selected drawable when the Lottie JSON asset cannot be
                // opened.
                if(isAssetFileExit("lottie/common_gallery_like.json")){
                    praiseAnimationView.setAnimation("lottie/common_gallery_like.json");
                    praiseAnimationView.playAnimation();
                }else{
                    praiseAnimationView.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.common_gallery_praise_selected));
                }
            }
        }else{
            praiseAnimationView.cancelAnimation();
            praiseAnimationView.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.common_gallery_praise_unselected));
        }
    }

    /**
     * Reports whether the asset can be opened: true after a successful open, false when open
     * throws; the finally block closes the stream either way and ignores close errors.
     */
    private boolean isAssetFileExit(String assetFileName){
        InputStream mapLogoInputStream = null;
        try {
            mapLogoInputStream = getResources().getAssets().open(assetFileName);
            if(mapLogoInputStream==null){
                return false;
            }
            return true;
        }catch (Exception exception){
            exception.printStackTrace();
        }finally {
            if(mapLogoInputStream!=null){
                try{
                    mapLogoInputStream.close();
                }catch (Exception exception){

                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if(view==this){
            if(onClickPraiseListener!=null){
                // The flag is flipped before the listener is called, so the listener receives the
                // new state, for example true when going from unselected to selected.
                mCurrentIsSelected = !mCurrentIsSelected;
                String countStr = onClickPraiseListener.onPraiseClick(mCurrentIsSelected);
                if(information!=null){
                    information.setPriseCount(countStr);
                    // Writes 2 for selected and 1 for unselected, the values setPraiseData reads,
                    // so binding the same object again restores this state.
                    information.setPraise(mCurrentIsSelected?2:1);
                }
                // The count text is set even when it is empty, but countTv's visibility is not
                // changed here, so a count that setPraiseData hid stays hidden.
                countTv.setText(countStr);

                onClickPraiseAnimation();
            }
        }
    }

    public void setOnClickPraiseListener(OnClickPraiseListener onClickPraiseListener) {
        this.onClickPraiseListener = onClickPraiseListener;
    }

    public interface OnClickPraiseListener{
        String onPraiseClick(boolean isPraise);
    }
}
