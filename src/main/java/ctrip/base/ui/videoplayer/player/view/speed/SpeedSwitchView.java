/*
 * Implements a speed button for the video player that shows the current speed as "<speed>x" on a
 * translucent rounded background and, on click, opens a speed menu popup. All data and callbacks
 * come from one OnSpeedSwitchListener: it supplies the log map, orientation, rate list, parent
 * view and status-bar flag, and it receives the chosen speed. mCurrentSpeed is shared between the
 * label, the speed handed to the popup and setCurrentSpeed. setOnSpeedSwitchListener must be
 * called before clicks do anything.
 */
package ctrip.base.ui.videoplayer.player.view.speed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.ctvideoplayer.R;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerLogUtil;
import ctrip.foundation.util.DeviceUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 倍速切换按钮
 */
public class SpeedSwitchView extends FrameLayout {

    /**
     * Starts at 1, so the label reads "1.0x" until a speed is picked.
     */
    private float mCurrentSpeed = 1f;
    private TextView mSpeedTv;
    private OnSpeedSwitchListener mOnSpeedSwitchListener;
    /**
     * Last popup returned by showSpeedPopWindow, kept so closeSpeedPopWindow can dismiss it.
     */
    private VideoPlayerPlaySpeedMenuPopWindow mCurrentPopWindow;
    public int markCurrentWindowMode = -1;

    public SpeedSwitchView(@NonNull Context context) {
        this(context,null);
    }

    public SpeedSwitchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SpeedSwitchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.common_videoplayer_playspeed_switch_view,this,true);
        rootView.setBackground(createBg());
        mSpeedTv = rootView.findViewById(R.id.switch_speed_tv);
        mSpeedTv.setText(mCurrentSpeed + "x");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click is ignored, since every popup argument and the
                // selection callback depend on it.
                if (mOnSpeedSwitchListener!=null){
                    CTVideoPlayerLogUtil.logClickFastSpeed(mOnSpeedSwitchListener.getBaseLog());
                    mCurrentPopWindow = VideoPlayerPlaySpeedMenuPopWindow.showSpeedPopWindow(getContext(),
                            mOnSpeedSwitchListener.getParentView(),
                            mOnSpeedSwitchListener.isOffsetStatusBarInFullScreen(),
                            getRateList(), mCurrentSpeed, getMenuStyle(),
                           new OnSpeedItemSelectedListener(){

                                @Override
                                public void onItemSelected(float speed) {
                                    CTVideoPlayerLogUtil.logSelectedFastSpeed(speed,mOnSpeedSwitchListener.getBaseLog());
                                    // The stored speed is updated before the label and the host
                                    // callback, so both see the new value.
                                    mCurrentSpeed = speed;
                                    mSpeedTv.setText(mCurrentSpeed + "x");
                                    mOnSpeedSwitchListener.onSpeedSelected(speed);
                                }
                            });
                }
            }
        });
    }

    private List<String> getRateList(){
        // Falls back to the default list when there is no listener or it returns null or an empty
        // list; for example, an empty list from the listener yields 1.0, 1.25, 1.5 and 2.0.
        if (mOnSpeedSwitchListener!=null&&mOnSpeedSwitchListener.getRateList()!=null&&mOnSpeedSwitchListener.getRateList().size()!=0){
            return mOnSpeedSwitchListener.getRateList();
        }
        return Arrays.asList("1.0","1.25","1.5","2.0");
    }

    private SpeedMenuStyle getMenuStyle(){
       // Vertical mode slides the menu in from the bottom; otherwise, including when there is no
       // listener, it enters from the right.
       if (mOnSpeedSwitchListener!=null&&mOnSpeedSwitchListener.isVertical()){
           return SpeedMenuStyle.BOTTOM_ENTER;
       }
       return SpeedMenuStyle.RIGHT_ENTER;
    }

    private Drawable createBg(){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setGradientType(GradientDrawable.RECTANGLE);
        // ARGB with alpha 0x33, so the background is white at about 20% opacity.
        gradientDrawable.setColor(Color.parseColor("#33FFFFFF"));
        gradientDrawable.setCornerRadius(DeviceUtil.getPixelFromDip(3));
        return gradientDrawable;
    }

    //关闭倍速弹窗
    public void closeSpeedPopWindow(){
        // Does nothing if no popup has been opened yet; the reference is not cleared, so later
        // calls reach the same popup again.
        if (mCurrentPopWindow!=null){
            mCurrentPopWindow.dismiss();
        }
    }

    /**
     * Changes only the stored speed that the next popup receives; the label text is left as it is.
     */
    public void setCurrentSpeed(float x){
        mCurrentSpeed = x;
    }

    public void setOnSpeedSwitchListener(OnSpeedSwitchListener onSpeedSwitchListener){
        mOnSpeedSwitchListener = onSpeedSwitchListener;
    }

    public interface OnSpeedSwitchListener{
        Map<String,Object> getBaseLog();
        boolean isVertical();
        List<String> getRateList();
        View getParentView();
        boolean isOffsetStatusBarInFullScreen();
        void onSpeedSelected(float speed);
    }
}
