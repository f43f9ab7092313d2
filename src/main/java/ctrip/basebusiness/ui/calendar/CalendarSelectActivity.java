/*
 * Hosts a calendar fragment built from the CtripCalendarModel in the launching intent and turns
 * the user's pick into an activity result. onCreate reads the model and the open-type flag, and
 * initFragment creates the fragment class by reflection. It hands that fragment the intent extras
 * and registers this activity as the matching selection listener, and only then is the fragment
 * installed. A single or double selection sets the result and calls finish, which also runs the
 * fragment's exit animation. onDestroy recycles the fragment's bitmaps.
 */
package ctrip.basebusiness.ui.calendar;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.basebusiness.ui.R;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;

import java.util.Calendar;

public class CalendarSelectActivity extends CtripBaseActivity implements
        CtripCalendarViewBase.OnCalendarDoubleSelectListener,
        CtripCalendarViewBase.OnCalendarSingleSelectListener,
        CtripCalendarViewBase.OnCalendarIntervalSelectListener{
    private CtripCalendarViewBase baseFragment;

    public final static String KEY_CALENDAR_JUMPFIRST = "key_calendar_jumpfirst";

    public final static String KEY_CALENDAR_MODEL = "key_CtripCalendarModel";

    public final static String KEY_CALENDAR_OPEN_TYPE = "key_calendar_open_type";

    /**
     * When set, a single selection goes to this listener instead of being returned in a result
     * intent.
     */
    private CtripCalendarModel.OnCalendarSelectCallBackListener mSingleCallBackListener;
    
    /**
     * Read from the extras, passed to the fragment, and checked in finish to choose the exit
     * transition.
     */
    boolean isOpenViewCalendar = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        isSlideSwitch = false;
        // The activity must be started with extras; otherwise getExtras() returns null and this
        // line throws.
        CtripCalendarModel model = (CtripCalendarModel) getIntent().getExtras().get(KEY_CALENDAR_MODEL);
        isOpenViewCalendar = getIntent().getExtras().getBoolean(KEY_CALENDAR_OPEN_TYPE, false);
        
        if (model != null) {
            // onCreate always asks for single mode, so a model that names no fragment class gets
            // the single-date calendar.
            initFragment(model, true);
        }
        // baseFragment stays null when the model is missing or reflection failed, and then nothing
        // is installed.
        if (baseFragment != null && getSupportFragmentManager() != null) {
            FragmentManager manager = getSupportFragmentManager();
            CtripFragmentExchangeController.initFragment(manager,baseFragment,baseFragment.getTag());
        }

    }

    public void initFragment(CtripCalendarModel model, boolean isSingleMode) {
        if (model == null) {
            return;
        }

        //若宿主new一个CtripCalendarModel时，传入跳转的日历Fragment页面，则按照宿主dev新开的日历页面去显示
        //若宿主没有设置，则CtripCalendarModel走默认模式，就是开始按照isSingleMode分日历
        Class calendarFragmentClass = model.getCalendarFragment();
        // Fallback when the model names no class: for example, isSingleMode true picks
        // CtripCalendarViewForSingle, and false picks CtripCalendarViewForDouble.
        if (calendarFragmentClass==null){
            if(isSingleMode){
                calendarFragmentClass = CtripCalendarViewForSingle.class;
            }else{
                calendarFragmentClass = CtripCalendarViewForDouble.class;
            }
        }
        
        try
        {
            // Needs an accessible no-argument constructor. A class that is not a
            // CtripCalendarViewBase throws ClassCastException, which is not caught here.
            baseFragment = (CtripCalendarViewBase)calendarFragmentClass.newInstance();
            // The fragment receives all of the intent extras, the model included.
            baseFragment.setArguments(getIntent().getExtras());
            baseFragment.setOpenViewCalendar(isOpenViewCalendar);
            // An interval calendar always gets the interval listener, whatever isSingleMode says;
            // only the other calendars are split by mode.
            if(baseFragment instanceof CtripCalendarViewForInterval)
            {
                baseFragment.setCalendarIntervalSelectListener(this);
            }
            else
            {
                if(isSingleMode)
                {
                    baseFragment.setCalendarSingleSelectListener(this);
                }
                else
                {
                    baseFragment.setCalendarDoubleSelectListener(this);
                }
            }
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each bitmap is checked for null and for being already recycled, so a missing or shared
        // bitmap is not recycled twice.
        if(baseFragment != null){
            if(baseFragment.getSelectBitmap() != null && !baseFragment.getSelectBitmap().isRecycled()){
                baseFragment.getSelectBitmap().recycle();
            }
            if(baseFragment.getDuringBitmap() != null && !baseFragment.getDuringBitmap().isRecycled()){
                baseFragment.getDuringBitmap().recycle();
            }
            if(baseFragment.getNormalBitmap() != null && !baseFragment.getNormalBitmap().isRecycled()){
                baseFragment.getNormalBitmap().recycle();
            }
            if(baseFragment.getSelectBackBitmap() != null && !baseFragment.getSelectBackBitmap().isRecycled()){
                baseFragment.getSelectBackBitmap().recycle();
            }
        }
    }

    /**
     * Partial left or right picks are ignored here; only a complete single or double selection
     * ends the activity.
     */
    @Override
    public void onLeftDateSelected(CtripCalendarSelectModel model) {
    }

    @Override
    public void onRightDataSelected(CtripCalendarSelectModel model) {
    }

    @Override
    public void onCalendarSingleSelected(Calendar calendar) {
        LogUtil.logTrace("o_widget_calendar_selected", "calendar: " + DateUtil.getCalendarStrBySimpleDateFormat(calendar, 7));
        
        // With a callback the result carries no intent; otherwise the chosen Calendar is returned
        // under key_calendar_single_date.
        if(mSingleCallBackListener != null){
            mSingleCallBackListener.onCalendarCallBack(calendar,this);
            setResult(RESULT_OK);
        }else{
            Intent intent = new Intent();
            intent.putExtra("key_calendar_single_date", calendar);
            setResult(RESULT_OK, intent);
        }
        
        finish();
    }

    @Override
    public void onCalendarDoubleSelected(Calendar departCal, Calendar arriveCal) {
        LogUtil.logTrace("o_widget_calendar_selected", "calendar: " + DateUtil.getCalendarStrBySimpleDateFormat(departCal, 7) + DateUtil.getCalendarStrBySimpleDateFormat(arriveCal, 7));
                
        // Both dates go back in one intent, under the depart and arrive keys.
        Intent intent = new Intent();
        intent.putExtra("key_calendar_depart_date", departCal);
        intent.putExtra("key_calendar_arrive_date", arriveCal);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override 
    public void finish() {   
        // The window is finished first, and then the fragment's closing animation is started.
        super.finish();
        if(baseFragment!=null){
            baseFragment.finishAnimation();
        }
        // overridePendingTransition must follow the finish call to take effect: here there is no
        // enter animation, and the push-up-out animation plays on exit.
        if (isOpenViewCalendar) {
			// 去除默认的动画效果
        	overridePendingTransition(0, R.anim.ct_common_push_up_out);
		}
    }

}
