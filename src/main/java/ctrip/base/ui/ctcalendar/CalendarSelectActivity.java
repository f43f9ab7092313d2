/*
 * Shows a calendar date picker as its own screen. It reads a calendar model from the launching
 * intent, creates the fragment class that model names, and registers this activity as the
 * fragment's selection listener. Selected dates go back to the caller through setResult, after
 * which the activity normally finishes. If no fragment can be built, a trace with an error tag is
 * logged and the activity closes at once. While open, it listens on the event center for requests
 * to show or hide an overlay dialog given by URL, and it drops those listeners in finish.
 */
package ctrip.base.ui.ctcalendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.ctrip.apm.uiwatch.UIWatchIgnore;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.pageid.UbtPage;
import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.util.CtripCalendarLogUtil;
import ctrip.android.common.sotp.CtripBussinessExchangeModel;
import ctrip.foundation.util.UBTLogUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@UIWatchIgnore
public class CalendarSelectActivity extends CtripBaseActivity implements UbtPage, CtripCalendarViewBase.OnCalendarDoubleSelectListener, CtripCalendarViewBase.OnCalendarSingleSelectListener, CtripCalendarViewBase.OnCalendarIntervalSelectListener {

    public static final String KEY_CALENDAR_JUMPFIRST = "key_calendar_jumpfirst";
    public static final String KEY_CALENDAR_MODEL = "key_CtripCalendarModel";
    /**
     * Boolean read from the model bundle. True selects the floating presentation, which changes
     * the closing animation and the mode name logged on the first resume.
     */
    public static final String KEY_CALENDAR_OPEN_TYPE = "key_calendar_open_type";

    private CtripCalendarViewBase baseFragment;
    /**
     * Creation time in milliseconds. It is reset to 0 once the open duration has been logged.
     */
    private long callTime;
    private boolean hasOnResume;
    boolean isOpenViewCalendar = false;
    /**
     * Each step of onCreate that succeeds overwrites this with the next code: -4 extras present,
     * -1 builder found, -2 model entry present, -3 model handed to initFragment. initFragment sets
     * -5 or -6 if creating the fragment class fails, and onFragmentIsEmpty reports the last value
     * reached.
     */
    private int errotag = 0;
    private OverlayDialogFragment dialogFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isSlideSwitch = false;
        callTime = System.currentTimeMillis();
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = null;
        // Example: an intent whose extras hold the builder but whose bundle has no calendar model
        // stops at errotag -1. The empty-fragment trace then reports -1.
        if (getIntent() != null && getIntent().getExtras() != null) {
            errotag = -4;
            builder = getIntent().getExtras().getParcelable("CtripBussinessExchangeModel");
        }
        if (builder != null) {
            errotag = -1;

            CtripBussinessExchangeModel sendModel = builder.create();
            Bundle bundle = sendModel.getExtraBundle();
            if (bundle != null && bundle.get(KEY_CALENDAR_MODEL) != null) {
                errotag = -2;
                CtripCalendarModel model = (CtripCalendarModel) (bundle.get(KEY_CALENDAR_MODEL));
                isOpenViewCalendar = bundle.getBoolean(KEY_CALENDAR_OPEN_TYPE, false);
                if (model != null) {
                    errotag = -3;
                    // The activity's whole extras bundle, not the model bundle, becomes the
                    // fragment arguments. A single-date fragment (the default) gets the single
                    // listener, other fragments the double one.
                    initFragment(getIntent().getExtras(), model, model.getCalendarFragment() == null
                            || CtripCalendarViewForSingle.class.isAssignableFrom(model.getCalendarFragment()));
                }
            }
        }
        // Without a fragment there is nothing to show, so the activity logs and closes before any
        // event listener is registered.
        if ((baseFragment == null) || getSupportFragmentManager() == null) {
            onFragmentIsEmpty();
            return;
        } else {
            CtripFragmentExchangeController.initFragment(getSupportFragmentManager(), baseFragment, baseFragment.getTagName());
        }
        CtripEventCenter.getInstance().register(this, "CTCalendarTopViewShow", new CtripEventCenter.OnInvokeResponseCallback() {
            @Override
            public void invokeResponseCallback(String eventType, JSONObject paramJsonObject) {
                // optString returns an empty string for a missing key, so this check covers both
                // an absent URL and an empty one.
                String crnUrl = paramJsonObject.optString("crnUrl");
                if (!crnUrl.isEmpty()) {
                    showOverlay(crnUrl);
                } else {
                    Log.e("DialogError", "CRN URL is empty or null");
                }
            }
        });
        CtripEventCenter.getInstance().register(this, "CTCalendarTopViewDismiss", new CtripEventCenter.OnInvokeResponseCallback() {
            @Override
            public void invokeResponseCallback(String eventType, JSONObject paramJsonObject) {
                hideOverlay();
            }
        });
    }

    /**
     * Skipped once the activity is finishing or destroyed. The show call is posted to the main
     * looper, so it runs after the current event callback returns.
     */
    private void showOverlay(String crnUrl) {
        if (!isFinishing() && !isDestroyed()) {
            try {
                dialogFragment = OverlayDialogFragment.newInstance(crnUrl);
                new Handler(Looper.getMainLooper()).post(() -> {
                    dialogFragment.show(getSupportFragmentManager(), "overlay_dialog");
                });
            } catch (Exception e) {
                Log.e("DialogError", "显示覆盖层失败", e);
            }
        }
    }

    private void hideOverlay() {
        // Only a dialog already added to the fragment manager is dismissed. The reference is
        // cleared after the attempt, even if dismiss throws.
        if (dialogFragment != null && dialogFragment.isAdded()) {
            try {
                dialogFragment.dismiss();
            } catch (Exception e) {
                Log.e("DialogError", "隐藏覆盖层失败", e);
            }
            dialogFragment = null;
        }
    }

    /**
     * Sends errotag as the only trace tag, then closes the activity.
     */
    private void onFragmentIsEmpty() {
        Map<String, Object> tags = new HashMap<>();
        tags.put("errotag", errotag);
        UBTLogUtil.logTrace("o_platform_calendar_fragment_empty", tags);
        finish();
    }

    @Override
    public void setTheme(int resid) {
        super.setTheme(resid);
    }

    /**
     * Falls back to the single-date fragment when the model names no class. The class is created
     * by reflection, so it needs an accessible no-argument constructor. If creation fails,
     * baseFragment stays null and errotag records the failure, which onCreate then reports.
     * Interval fragments always get the interval listener, whatever isSingle says.
     */
    private void initFragment(Bundle bundle, CtripCalendarModel model, boolean isSingle) {
        if (model == null) {
            return;
        }
        Class fragmentClass = model.getCalendarFragment();
        if (fragmentClass == null) {
            fragmentClass = CtripCalendarViewForSingle.class;
        }
        try {
            baseFragment = (CtripCalendarViewBase) fragmentClass.newInstance();
            baseFragment.setArguments(bundle);
            // isOpenViewCalendar has to be read from the bundle before this call, which onCreate
            // does, because its current value is passed to the fragment here.
            baseFragment.setOpenViewCalendar(isOpenViewCalendar);
            if (baseFragment instanceof CtripCalendarViewForInterval) {
                ((CtripCalendarViewForInterval) baseFragment).setCalendarIntervalSelectListener(this);
            } else {
                if (isSingle) {
                    baseFragment.setCalendarSingleSelectListener(this);
                } else {
                    baseFragment.setCalendarDoubleSelectListener(this);
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
            errotag = -5;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            errotag = -6;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the four bitmaps the fragment exposes to free their pixel memory. Each one is
        // skipped if it is null or already recycled.
        if (baseFragment != null) {
            if (baseFragment.getSelectBitmap() != null && !baseFragment.getSelectBitmap().isRecycled()) {
                baseFragment.getSelectBitmap().recycle();
            }
            if (baseFragment.getDuringBitmap() != null && !baseFragment.getDuringBitmap().isRecycled()) {
                baseFragment.getDuringBitmap().recycle();
            }
            if (baseFragment.getNormalBitmap() != null && !baseFragment.getNormalBitmap().isRecycled()) {
                baseFragment.getNormalBitmap().recycle();
            }
            if (baseFragment.getSelectBackBitmap() != null && !baseFragment.getSelectBackBitmap().isRecycled()) {
                baseFragment.getSelectBackBitmap().recycle();
            }
        }
    }

    @Override
    public void onCalendarSingleSelected(Calendar calendar) {
        Intent intent = new Intent();
        intent.putExtra("key_calendar_single_date", calendar);
        setResult(Activity.RESULT_OK, intent);
        // If the fragment has isUnSelectedClose set, the result is recorded but the screen stays
        // open. A later finish then delivers the last result that was set.
        if (baseFragment == null || !baseFragment.isUnSelectedClose) {
            this.finish();
        }
    }

    @Override
    public void onCalendarDoubleSelected(Calendar startDate, Calendar endDate) {
        Intent intent = new Intent();
        intent.putExtra("key_calendar_depart_date", startDate);
        intent.putExtra("key_calendar_arrive_date", endDate);
        setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void onLeftDateSelected(CtripCalendarSelectModel selectModel) {

    }

    @Override
    public void onRightDataSelected(CtripCalendarSelectModel selectModel) {

    }

    @Override
    public void finish() {
        super.finish();
        if (baseFragment != null) {
            baseFragment.finishAnimation();
        }
        // Placed right after super.finish so the floating mode's slide-down animation replaces the
        // default exit transition.
        if (isOpenViewCalendar) {
            overridePendingTransition(R.anim.common_calendar_push_up_in, R.anim.common_calendar_push_down_out);
        }
        // Unregistering in finish stops overlay events as soon as closing starts, not only when
        // the activity is destroyed.
        CtripEventCenter.getInstance().unregister(this, "CTCalendarTopViewShow");
        CtripEventCenter.getInstance().unregister(this, "CTCalendarTopViewDismiss");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs once per instance, because hasOnResume and the zeroed callTime stop later resumes
        // from logging again. Example: onCreate at 10,000 ms and the first resume at 10,350 ms log
        // 0.35 seconds.
        if (!hasOnResume) {
            hasOnResume = true;
            if (callTime > 0) {
                float calendarCallTime = (System.currentTimeMillis() - callTime) / 1000f;
                String calendarMode = isOpenViewCalendar ? "pageFloat" : CtripCalendarConst.CALENDAR_MODE_PAGE_FULL_SCREEN;
                CtripCalendarLogUtil.logOpenCalendarCallTime(calendarCallTime, calendarMode);
                callTime = 0;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Marks the dismissal as coming from the hardware back key before the normal back handling
        // closes the screen.
        if (baseFragment != null && keyCode == KeyEvent.KEYCODE_BACK) {
            baseFragment.setDismissType(CtripCalendarViewBase.DISMISSTYPE_PHYSICS);
        }
        return super.onKeyDown(keyCode, msg);
    }

    @Override
    public UbtPage.UbtPageType getUbtPageType() {
        return UbtPage.UbtPageType.VIEW;
    }

}
