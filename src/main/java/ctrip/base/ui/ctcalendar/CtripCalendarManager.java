/*
 * Opens the calendar screen for an Activity or Fragment caller. Both goCalendar overloads funnel
 * into goCalendarImpl, which logs the request and packs the CtripCalendarModel and its open flags
 * into a Bundle inside a business exchange model. It then picks CalendarSelectActivity when the
 * layer view is requested, or CalendarPageSelectActivity otherwise. goNext reads the flags back
 * out of that bundle and chooses one of three routes: a dialog through CtripCalendarDialogManager
 * when both the layer and dialog flags are set, a fragment added through the fragment exchange
 * controller, or an Activity started with an Intent, for a result whenever the request code is not
 * -1.
 */
package ctrip.base.ui.ctcalendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.pagedata.CacheBean;
import ctrip.android.basebusiness.pagedata.CtripPageExchangeModel;
import ctrip.android.calendar.R;
import ctrip.common.view.CtripBaseFragment;
import ctrip.android.common.sotp.CtripBussinessExchangeModel;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 日历入口类
 */

public class CtripCalendarManager {
    public static final String CTRIP_BASE_EXCHANGEMODEL = "CtripBaseExchangeModel";
    public static final String CTRIP_BUSSINESS_EXCHANGEMODEL = "CtripBussinessExchangeModel";

    public static final String KEY_CALENDAR_MODEL = "key_calendar_model";
    public static final String KEY_CALENDAR_ARRIVE_DATE = "key_calendar_arrive_date";
    public static final String KEY_CALENDAR_DEPART_DATE = "key_calendar_depart_date";
    public static final String KEY_CALENDAR_SINGLE_DATE = "key_calendar_single_date";

    public static final String COMMON_BUSSINESS_ERROR_DIALOG = "error dialog";
    public static final String COMMON_BUSSINESS_ERROR_DIALOG_WITH_CALL = "error dialog with call";

    public static final int GET_SINGLE_CALENDAR = 12292;
    public static final int GET_DOUBLE_CALENDAR = 12293;

    /**
     * Bundle key for the dialog flag; goCalendarImpl writes it and goNext reads it back through
     * this same constant, so both sides stay in step if it changes.
     */
    public static final String KEY_CALENDAR_OPEN_TYPE_DIALOG = "key_calendar_open_type_dialog";

    public static void goCalendar(Activity activity, CtripCalendarModel model) {
        goCalendarImpl(activity, model);
    }

    public static void goCalendar(Fragment fragment, CtripCalendarModel model) {
        goCalendarImpl(fragment, model);
    }

    private static void goCalendarImpl(Object activityOrFragment, CtripCalendarModel model) {
        // A null caller or a null model makes the whole request a silent no-op: nothing is logged
        // and nothing opens.
        if (activityOrFragment == null || model == null) {
            return;
        }
        // Trace payload: mode is "layer" when the calendar-view flag is set and "page" otherwise,
        // scroll is always "v", and isFromFragment plus context_class identify what kind of caller
        // started the calendar.
        Map<String, Object> map = new HashMap<>();
        map.put("biztype", model.getBizType());
        if (model.getIsOpenCalendarView()) {
            map.put("mode", "layer");
        } else {
            map.put("mode", "page");
        }
        map.put("isOpenViewDialog", model.getIsOpenViewDialog());
        map.put("scroll", "v");
        map.put("isFromFragment", activityOrFragment instanceof Fragment);
        map.put("context_class", activityOrFragment.getClass().getCanonicalName());
        map.put("configuration", CalendarUtils.getConfigurationString(model));
        // The same map is sent under two event names, so each trace stream sees an identical
        // payload.
        UBTLogUtil.logTrace("o_platform_calendar_call", map);
        UBTLogUtil.logTrace("o_bbz_calendar_call_pv", map);

        // The calendar type doubles as the request code, and any value of zero or below is folded
        // to -1. goNext treats -1 as "no result wanted", so a type of 0 ends in startActivity,
        // while a type of 5 ends in startActivityForResult with request code 5.
        int _type = model.getCalendarType();
        if (_type <= 0) {
            _type = -1;
        }
        Bundle bundle = new Bundle();
        // goNext only reads the two open-type booleans from this bundle; the serialized model
        // under "key_CtripCalendarModel" is what the calendar view's prepareData later reads back.
        bundle.putSerializable("key_CtripCalendarModel", model);
        bundle.putBoolean("key_calendar_open_type", model.getIsOpenCalendarView());
        bundle.putBoolean(KEY_CALENDAR_OPEN_TYPE_DIALOG, model.getIsOpenViewDialog());
        bundle.putBoolean("key_calendar_jumpfirst", false);
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.
                BussinessSendModelBuilder();
        builder.setRequestCode(_type).setExtraData(bundle);
        // The overloads only pass an Activity or a Fragment, so exactly one of these two locals
        // ends up non-null, and that decides which launch branch goNext uses.
        Fragment fragment = null;
        if (activityOrFragment instanceof Fragment) {
            fragment = (Fragment) activityOrFragment;
        }
        Activity activity = null;
        if (activityOrFragment instanceof Activity) {
            activity = (Activity) activityOrFragment;
        }
        // The target class follows the same flag as the logged "mode". cacheBean and
        // targetFragment are passed as null here, so on this path the CtripBaseExchangeModel entry
        // is never added and no target fragment is set.
        goNext(model.getIsOpenCalendarView() ? CalendarSelectActivity.class : CalendarPageSelectActivity.class,
                null, builder.create(), null, activity, fragment);
    }

    /**
     * Routes to a dialog, a fragment or an activity. currentActivity and mFragment describe the
     * caller (either may be null), and targetFragment is attached to a created fragment so that
     * fragment can report back.
     */
    private static void goNext(Class<?> goNextClass, CacheBean cacheBean,
                               CtripBussinessExchangeModel ctripBussinessSendModel, Fragment targetFragment,
                               Activity currentActivity, Fragment mFragment) {
        if (goNextClass == null) {
            LogUtil.e("goNext class not exist===NULL");
            return;
        }
        // This one bundle becomes the dialog's data, the fragment's arguments or the Intent's
        // extras, depending on the branch taken.
        Bundle viewdata = new Bundle();
        if (cacheBean != null) {
            CtripPageExchangeModel baseSendModel = new CtripPageExchangeModel();
            baseSendModel.setViewData(cacheBean);
            viewdata.putParcelable(CTRIP_BASE_EXCHANGEMODEL, baseSendModel);
        }
        // Both flags default to false, so a missing business model or extra bundle falls through
        // to the class-based branches.
        boolean openType = false;//是否是日历样式
        boolean openTypeDialog = false;//日历模式
        if (ctripBussinessSendModel != null) {
            // The model's builder is stored under the key, not the exchange model itself.
            viewdata.putParcelable(CTRIP_BUSSINESS_EXCHANGEMODEL, ctripBussinessSendModel.builder);//传入日历模型
            if (ctripBussinessSendModel.getExtraBundle() != null) {
                openType = ctripBussinessSendModel.getExtraBundle().getBoolean("key_calendar_open_type", false);
                openTypeDialog = ctripBussinessSendModel.getExtraBundle().getBoolean(CtripCalendarManager.KEY_CALENDAR_OPEN_TYPE_DIALOG, false);
            }
        }
        // The dialog route needs both flags to be set, and it ignores goNextClass entirely. When
        // called from a fragment, the host activity is taken from that fragment.
        if (openType && openTypeDialog) { //日期选择类型选择
            CtripCalendarDialogManager.goCalendarDialog(mFragment != null ? mFragment.getActivity() : currentActivity, viewdata);
        } else if (Fragment.class.isAssignableFrom(goNextClass)
                || android.app.Fragment.class.isAssignableFrom(goNextClass)) {
            // Only IllegalArgumentException from instantiation is caught here. A fragment whose
            // tag name is empty is logged and dropped before anything is added.
            try {
                CtripBaseFragment baseFragment = (CtripBaseFragment) Fragment.instantiate(FoundationContextHolder.context,
                        goNextClass.getName());
                baseFragment.setArguments(viewdata);
                if (targetFragment != null) {
                    baseFragment.setTargetFragment(targetFragment, -1);
                }
                String tagName = baseFragment.getTagName();
                if (StringUtil.emptyOrNull(tagName)) {
                    LogUtil.e("***Fragment tag Error***");
                    return;
                }
                // The fragment is only added when the caller is a FragmentActivity; when the
                // caller is a Fragment, currentActivity is null and nothing is added.
                if (currentActivity instanceof FragmentActivity) {
                    // A fragment id of -1, or no business model at all, uses the controller's
                    // default container; any other id names the container to add into.
                    if (ctripBussinessSendModel == null || ctripBussinessSendModel.getFragmentId() == -1) {
                        CtripFragmentExchangeController.addFragment(((FragmentActivity) currentActivity).getSupportFragmentManager(),
                                baseFragment, tagName);
                    } else {
                        CtripFragmentExchangeController.addFragment(((FragmentActivity) currentActivity).getSupportFragmentManager(),
                                baseFragment, ctripBussinessSendModel.getFragmentId(), tagName);
                    }
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else if (Activity.class.isAssignableFrom(goNextClass)) {
            // The open type is written at the top level of the extras as well, next to the
            // parcelled exchange model.
            Intent intent = new Intent(FoundationContextHolder.context, goNextClass);
            viewdata.putBoolean("key_calendar_open_type", openType);
            intent.putExtras(viewdata);
            // For the layer style, the base activity's default animation is switched off, and the
            // push-up/push-down transition is applied right after each start call below.
            if (openType && currentActivity instanceof CtripBaseActivity) {
                ((CtripBaseActivity) currentActivity).ignoreDefaultAnim(true);
            }
            try {
                // Without a business model, the only check is that the host activity exists. With
                // a model, non-zero flags are copied onto the Intent, and the launch is skipped
                // while the host is finishing or destroyed, or while the fragment is being
                // removed.
                if (ctripBussinessSendModel == null) {
                    if (mFragment != null) {
                        if (mFragment.getActivity() != null) {
                            mFragment.startActivity(intent);
                            if (openType) {
                                mFragment.getActivity().overridePendingTransition(R.anim.common_calendar_push_up_in,
                                        R.anim.common_calendar_push_down_out);
                            }
                        }
                    } else {
                        if (currentActivity != null) {
                            currentActivity.startActivity(intent);
                            if (openType) {
                                currentActivity.overridePendingTransition(R.anim.common_calendar_push_up_in,
                                        R.anim.common_calendar_push_down_out);
                            }
                        }
                    }
                } else {
                    if (ctripBussinessSendModel.getFlags() != 0) {
                        intent.setFlags(ctripBussinessSendModel.getFlags());
                    }
                    // A request code of -1 means a plain start; any other code starts for a
                    // result, so the result returns to whichever of the fragment or the activity
                    // launched it.
                    if (ctripBussinessSendModel.getRequestCode() == -1) {
                        if (mFragment != null) {
                            if (mFragment.getActivity() != null && !mFragment.getActivity().isFinishing()
                                    && !mFragment.isRemoving()) {
                                mFragment.startActivity(intent);
                                if (openType) {
                                    mFragment.getActivity().overridePendingTransition(R.anim.common_calendar_push_up_in,
                                            R.anim.common_calendar_push_down_out);
                                }
                            }
                        } else {
                            if (currentActivity != null && !currentActivity.isFinishing()
                                    && !currentActivity.isDestroyed()) {
                                currentActivity.startActivity(intent);
                                if (openType) {
                                    currentActivity.overridePendingTransition(R.anim.common_calendar_push_up_in,
                                            R.anim.common_calendar_push_down_out);
                                }
                            }
                        }
                    } else {
                        if (mFragment != null) {
                            if (mFragment.getActivity() != null && !mFragment.getActivity().isFinishing()
                                    && !mFragment.isRemoving()) {
                                mFragment.startActivityForResult(intent, ctripBussinessSendModel.getRequestCode());
                                if (openType) {
                                    mFragment.getActivity().overridePendingTransition(R.anim.common_calendar_push_up_in,
                                            R.anim.common_calendar_push_down_out);
                                }
                            }
                        } else {
                            if (currentActivity != null && !currentActivity.isFinishing()
                                    && !currentActivity.isDestroyed()) {
                                currentActivity.startActivityForResult(intent, ctripBussinessSendModel.getRequestCode());
                                if (openType) {
                                    currentActivity.overridePendingTransition(R.anim.common_calendar_push_up_in,
                                            R.anim.common_calendar_push_down_out);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from the launch, such as an activity that cannot be found, is
                // printed and logged with the class name instead of reaching the caller.
                e.printStackTrace();
                LogUtil.e("goNext Activity not exist===" + goNextClass.getName());
            }
        }
    }

}
