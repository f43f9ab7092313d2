/*
 * Full-screen dialog that hosts a calendar fragment. The fragment's class comes from a
 * CtripCalendarModel unpacked from the arguments. It is instantiated by reflection, given the same
 * bundle plus a delegate that dismisses this dialog, and placed in the dialog layout. On start the
 * window is anchored to the bottom, made to match its parent, given the calendar animation style
 * and a transparent status bar. The first resume logs the seconds elapsed since creation.
 */
package ctrip.base.ui.ctcalendar;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.util.CtripCalendarLogUtil;
import ctrip.android.common.sotp.CtripBussinessExchangeModel;
import ctrip.foundation.util.threadUtils.ThreadUtils;

public class CtripCalendarDialog extends DialogFragment {

    /**
     * Creation time used for the open-time log; onResume resets it to 0 after logging, so only the
     * first resume reports.
     */
    private long mCallTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallTime=System.currentTimeMillis();
        setStyle(DialogFragment.STYLE_NO_FRAME,R.style.CalendarDialogTheme);
        // A dialog recreated from saved state is dismissed at once instead of being shown again.
        if (savedInstanceState != null) {
            dismiss();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_calendar_dialog_layout, container, false);
        Bundle bundle = getArguments();
        try {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Uses replace, not add, so the root holds a single calendar fragment. Any failure
            // while unpacking the model or instantiating the fragment lands in the catch below and
            // is logged, leaving the empty layout on screen.
            ft.replace(R.id.calendar_dialog_root, createCalendarFragment(bundle), "CalendarFragment");
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            CtripCalendarLogUtil.logOpenCalendarFail("dialog", "onCreateView", e.toString() + ",StackTrac = " + ThreadUtils.getStackTraceString(e.getStackTrace()));
        }
        return view;
    }

    /**
     * Expects a parcelable builder under CtripBussinessExchangeModel; the model it creates carries
     * the calendar model in its extra bundle under key_CtripCalendarModel. A missing entry or
     * wrong type throws, and onCreateView catches it.
     */
    private CtripCalendarModel getCtripCalendarModel(Bundle bundle) {
        return (CtripCalendarModel) ((CtripBussinessExchangeModel.BussinessSendModelBuilder)
                bundle.getParcelable("CtripBussinessExchangeModel"))
                .create()
                .getExtraBundle()
                .get("key_CtripCalendarModel");
    }

    private CtripCalendarViewBase createCalendarFragment(Bundle bundle) {
        CtripCalendarModel model = getCtripCalendarModel(bundle);
        CtripCalendarViewBase fragment;
        try {
            // The class from getCalendarFragment must have an accessible no-argument constructor;
            // reflection failures are rethrown unchecked so onCreateView logs them.
            fragment = (CtripCalendarViewBase) model.getCalendarFragment().newInstance();
        } catch (java.lang.InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        fragment.setCalendarDialogDelegate(new CtripCalendarDialogDelegate() {
            @Override
            public void dismissCalendar() {
                CtripCalendarDialog.this.dismiss();
            }
        });
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                setTransparentStatusBar(window);
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.windowAnimations = R.style.CalendarDialogWindowAnim;
                wlp.gravity = Gravity.BOTTOM;
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(wlp);
            }
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {}
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mCallTime>0){
            // The elapsed time is logged in seconds, so 350 ms since onCreate is logged as 0.35.
            CtripCalendarLogUtil.logOpenCalendarCallTime(
                    (System.currentTimeMillis() -mCallTime)/1000f,"dialog");
            mCallTime=0;
        }

    }

    private void setTransparentStatusBar(Window window) {
        // setStatusBarColor only takes effect with the draw-backgrounds flag set and translucent
        // status cleared, so these three calls go together; any exception is printed and the
        // dialog still shows.
        if (window == null) return;
        //日历不需要状态栏颜色填充
        try {
            //添加这行代码打开系统对状态栏的绘制权限
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //去掉原来的状态栏穿透设置
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //修改状态栏颜色为透明
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
