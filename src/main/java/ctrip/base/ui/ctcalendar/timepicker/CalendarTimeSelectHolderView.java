/*
 * Combines a collapsed time summary, an expanded wheel picker, a confirm row and two tip views
 * into one time selection panel. The expand state is kept in mCurrentIsExtend and applied by
 * changeViewVisibility, which swaps the summary for the picker and the bottom tips for the top
 * tips. A config passed to updateTimeSelectViewShow is fanned out to every child, and the chosen
 * times are read back from the wheels as two values joined by a colon.
 */
package ctrip.base.ui.ctcalendar.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.timepicker.anima.ViewSizeChangeAnimation;
import ctrip.base.ui.ctcalendar.timepicker.model.CalendarTimeSelectConfig;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.UBTLogUtil;

public class CalendarTimeSelectHolderView extends CalendarTimeSelectHolderBaseView implements View.OnClickListener,CalendarTimePicksView.OnTitleLayoutClickListener{
	
	private CalendarTimePicksView timePickView;
	private CalendarTimeShowView timeShowView;
	private CalendarTimePickerConfirmView confirmView;
	
	private CalendarTimePicksTipsView tipsTopView,tipsBottomView;
	private ViewGroup tipsTopViewContainer,tipsBottomViewContainer;
	
	private CalendarTimeSelectListener listener;
	
	/**
	 * The panel starts collapsed, and init applies this value to the views so the layout and the
	 * flag agree from the start.
	 */
	private boolean mCurrentIsExtend = false;
	
	private View switchBtn;
	private ImageView  switchIv;
	
	private ViewGroup displayView;
	
	public static final String TIME_SEPARATOR = ":";
	
	public CalendarTimeSelectHolderView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public CalendarTimeSelectHolderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	} 

	public CalendarTimeSelectHolderView(Context context) {
		super(context);
		init();
	}

	public void init(){
		// Being clickable, this panel consumes taps on its empty areas instead of letting them
		// reach views behind it.
		setClickable(true);
		View  contentView=LayoutInflater.from(getContext()).inflate(R.layout.common_calendar_time_select_holder_layout, this, true);
		switchBtn=contentView.findViewById(R.id.calendar_timepicker_switch_btn);
		switchIv=(ImageView) contentView.findViewById(R.id.calendar_timepicker_switch_iv);
		
		timeShowView=(CalendarTimeShowView) contentView.findViewById(R.id.calendar_timepicker_show_view);
		timePickView=(CalendarTimePicksView) contentView.findViewById(R.id.calendar_timepicker_pick_view);
		confirmView=(CalendarTimePickerConfirmView) contentView.findViewById(R.id.calendar_timepicker_show_confim_view);
		
		tipsTopView=(CalendarTimePicksTipsView) contentView.findViewById(R.id.calendar_timepicker_tips_top_view);
		tipsBottomView=(CalendarTimePicksTipsView) contentView.findViewById(R.id.calendar_timepicker_tips_bottom_view);
		
		// Unlike the other views, the top tips container is looked up inside the picker view
		// rather than from the root layout.
		tipsTopViewContainer=(ViewGroup) timePickView.findViewById(R.id.calendar_timepicker_tips_top_view_container);
		tipsBottomViewContainer=(ViewGroup) contentView.findViewById(R.id.calendar_timepicker_tips_bottom_view_container);
		
		displayView = (ViewGroup) contentView.findViewById(R.id.calendar_timepicker_display_view);
		changeViewVisibility(mCurrentIsExtend);
		timePickView.setOnTitleLayoutClickListener(this);
	}
	
	@Override
	public void onDateEnableChanged(boolean isEnable) {
		if(isEnable){
			confirmView.updateConfimEnable(true);
		}else{
			confirmView.updateConfimEnable(false);
		}
		timeShowView.updateTimeEnable(isEnable);
		switchBtn.setOnClickListener(this);
		switchBtn.setVisibility(VISIBLE);
		timeShowView.setOnClickListener(this);
		onExtendStateChange(true);
	}
	
	@Override
	public void onExtendStateChange(boolean isExpend) {
		if(mCurrentIsExtend == isExpend){
			return;
		}
		
		mCurrentIsExtend = isExpend;
		
		changeViewVisibility(isExpend);
	}
	
	/**
	 * The expanded and collapsed branches are exact mirrors, with the switch icon turned 180
	 * degrees when expanded.
	 */
	private void changeViewVisibility(boolean isExpending){
		if(isExpending){
			timePickView.setVisibility(VISIBLE);
			timeShowView.setVisibility(GONE);
			switchIv.setRotation(180);
			tipsTopViewContainer.setVisibility(VISIBLE);
			tipsBottomViewContainer.setVisibility(GONE);
		}else{
			timePickView.setVisibility(GONE);
			timeShowView.setVisibility(VISIBLE);
			switchIv.setRotation(0);
			tipsTopViewContainer.setVisibility(GONE);
			tipsBottomViewContainer.setVisibility(VISIBLE);
		}
	}
	
	@Override
	public void updateTimeSelectViewShow(CalendarTimeSelectConfig config) {
		if(config==null) {return;}
		
		timeShowView.refresh(config);
		confirmView.refresh(config);
		timePickView.updatePickerData(config);
		tipsTopView.updateTips(config);
		tipsBottomView.updateTips(config);
	}


	@Override
	public void onClick(View v) {
		if(v==switchBtn || v == timeShowView){
			onClickExtendOrClose();
		}
	}
	
	/**
	 * The listener is told the target state, which is the opposite of the current one, before the
	 * views change. The trace event is logged even when no listener is set.
	 */
	private void onClickExtendOrClose(){
		UBTLogUtil.logTrace("o_platform_time_picker_click", listener != null ? listener.getCalendarBaseLog() : null);
		boolean isExtend = !mCurrentIsExtend;
		if(listener!=null){
			listener.onClickExtendBtn(isExtend);
		}
		
		onExtendStateChange(isExtend);
	}

	@Override
	public String getCurrentSelectedStartTime() {
		String timeSelectY1=timePickView.getPickerNum1();
		String timeSelectY2=timePickView.getPickerNum2();
		
		if(timeSelectY1 != null && timeSelectY2 != null){
			return timeSelectY1+TIME_SEPARATOR+timeSelectY2;
		}
			
		return null;
	}

	@Override
	public String getCurrentSelectedEndTime() {
		String timeSelectE1=timePickView.getPickerNum3();
		String timeSelectE2=timePickView.getPickerNum4();
		
		if(timeSelectE1 != null && timeSelectE2 != null){
			return timeSelectE1+TIME_SEPARATOR+timeSelectE2;
		}
			
		return null;
	}
	
	@Override
	public void setTimeSelectListener(CalendarTimeSelectListener listener) {
		this.listener = listener;
		confirmView.setTimeSelectListener(listener);
		timePickView.setTimeSelectListener(listener);
	}

	private int getTipsTopViewContainerHeight(){
		if(tipsTopViewContainer.getHeight()>0){
			return tipsTopViewContainer.getHeight();
		}else if(tipsBottomViewContainer.getHeight()>0){
			return tipsBottomViewContainer.getHeight();
		}else{
			return 0;
		}
	}
	
	private void startAnimation(boolean isExpend){
		ViewSizeChangeAnimation animation=new ViewSizeChangeAnimation(displayView, DeviceUtil.getPixelFromDip(isExpend ? 228:109),getWidth()==0 ? DeviceUtil.getScreenWidth() : getWidth());
		animation.setDuration(300);
		animation.setRepeatCount(0);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				changeViewVisibility(isExpend);
			}
		});
		displayView.startAnimation(animation);
		
		// 监听动画时间
		animation.setAnimationTimeListener(new ViewSizeChangeAnimation.AnimationTimeListener() {

			@Override
			public void interpolatedTimeChange(float interpolatedTime) {
				
			}
		});
	}
	@Override
	public void OnTimePickTitleLayoutClick() {
		
	}

	/** The listener of the older confirm view: its log map and its confirm tap. */
	public interface TimeSelectListener {
		java.util.Map<String, Object> getCalendarBaseLog();

		void onConfimClick();
	}
}
