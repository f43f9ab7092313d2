/*
 * Runs a multi-date calendar screen. It is configured from a serialized CtripCalendarModel in the
 * extra bundle, and the day models are decorated by CRNSingleCanlendarFragment.parseCalendarModel.
 * Picks, deselects and confirms are reported as JSON messages through CtripEventCenter, each date
 * built by getDateItemJSONObject. From onActivityCreated to onDestroyView it is registered on
 * CtripEventBus and handles refresh, dismiss, confirm-text, tab and confirm-info events on the
 * main thread. Refresh events replace crnCtripCalendarModel, and later date conversions use the
 * new model.
 */
package ctrip.business.plugin.crn.calendar;

import android.os.Bundle;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.base.ui.ctcalendar.CtripCalendarConfirmSelectModel;
import ctrip.base.ui.ctcalendar.CtripCalendarModel;
import ctrip.base.ui.ctcalendar.CtripCalendarViewForMultiple;
import ctrip.base.ui.ctcalendar.model.CalendarConfirmUpdateInfo;
import ctrip.base.ui.ctcalendar.model.CalendarTopTabModel;
import ctrip.base.ui.ctcalendar.model.CtripCalendarDateModel;
import ctrip.base.ui.ctcalendar.model.CtripCalendarReturnInfo;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;
import ctrip.business.plugin.task.CalendarPluginTask;
import ctrip.foundation.ProguardKeep;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ProguardKeep
public class CRNMultipleCalendarFragment extends CtripCalendarViewForMultiple {

	private CtripCalendarModel crnCtripCalendarModel;
	private String mEventId;
	/**
	 * Message names sent through CtripEventCenter when a single day is selected or deselected.
	 */
	private static final String CALENDAR_SELECTED_DATEPICKED = "CalendarSelectedDatePicked";
	private static final String CALENDAR_DESELECT_DATEPICKED = "CalendarDeselectDatePicked";
	@Override
	protected void loadData() {
		super.loadData();
		// Read after super.loadData(). When the bundle has no model, mEventId stays null and no
		// day configuration is applied.
		crnCtripCalendarModel = (CtripCalendarModel) mExtraData.getSerializable("key_CtripCalendarModel");
		if (null != crnCtripCalendarModel) {
			mEventId = crnCtripCalendarModel.getId();
			CRNSingleCanlendarFragment.parseCalendarModel(crnCtripCalendarModel,allDates);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CtripEventBus.register(this);
	}
	
	@Override
	protected void onSelectedDatePicked(CtripCalendarReturnInfo info) {
		super.onSelectedDatePicked(info);
		if (info == null) {
			return ;
		}
		// If currentDateModel is null, the NullPointerException raised inside
		// getDateItemJSONObject is caught there, and an empty object is sent.
		CtripEventCenter.getInstance().sendMessage(CALENDAR_SELECTED_DATEPICKED, getDateItemJSONObject(info.currentDateModel));
	}
	
	@Override
	protected void onDeselectDatePicked(CtripCalendarReturnInfo info) {
		super.onDeselectDatePicked(info);
		if (info == null) {
			return ;
		}
		CtripEventCenter.getInstance().sendMessage(CALENDAR_DESELECT_DATEPICKED, getDateItemJSONObject(info.currentDateModel));
	}
	
	/**
	 * The date goes out twice: as epoch millis after CalendarPluginTask.transCalendar with the
	 * current model, and as a yyyyMMdd string. On any exception the stack is printed and the
	 * partly filled object is returned, so keys after the failing put are missing. A null
	 * holidayName leaves that key absent, because org.json drops null values.
	 */
	private JSONObject getDateItemJSONObject(CtripCalendarDateModel dateModel) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("date", CalendarPluginTask.transCalendar(dateModel.calendar,crnCtripCalendarModel).getTimeInMillis());
			jsonObject.put("dateString", CtripCalendarUtil.calendar2yyyyMMdd(dateModel.calendar));
			jsonObject.put("holidayName", dateModel.holidayName);
			jsonObject.put("calendarContainerId", dateModel.calendarContainerId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	protected void onConfirmButtonClickCallBack(CtripCalendarConfirmSelectModel model) {
		super.onConfirmButtonClickCallBack(model);
		JSONObject jsonObject = new JSONObject();
		// With a null model or list, "CalendarConfirmSelected" is still sent, carrying an empty
		// object without a "dates" key.
		if (model != null && model.selectDateModels != null) {
			JSONArray jsonArray = new JSONArray();
			for (CtripCalendarDateModel dateModel : model.selectDateModels) {
				jsonArray.put(getDateItemJSONObject(dateModel));
			}
			try {
				jsonObject.put("dates", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		CtripEventCenter.getInstance().sendMessage("CalendarConfirmSelected", jsonObject);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnCalendarRefreshWithParasEvent(CtripCalendarModel event) {
		// The new model is stored first, so later JSON conversions use its settings even if the
		// refresh below fails.
		this.crnCtripCalendarModel = event;
		CRNSingleCanlendarFragment.parseCalendarModel(crnCtripCalendarModel,allDates);
		// Refresh exceptions are printed. The model and allDates have already been updated by
		// then.
		try {
			refreshCalendarData(crnCtripCalendarModel);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCalendarDissmissEvent(CRNIntervalCanlendarFragment.DismissCalendarModelEvent event) {
		finishActivity();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateConfirmButtonEvent(CRNIntervalCanlendarFragment.ConfirmButtonEvent event) {
		if (event != null) {
			updateConfirmBtnText(event.confirmText);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateTab(CalendarTopTabModel.CalendarTopTabModelEvent event) {
		if (event != null) {
			// Tab title changes are applied directly to mTabTitleView.
			mTabTitleView.updateTab(event);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateConfirmTopInfoEvent(CRNIntervalCanlendarFragment.ConfirmTopInfoEvent event) {
		if(event!=null){
			// Only value3 and describe are carried over into the confirm-button info.
			CalendarConfirmUpdateInfo calendarConfirmUpdateInfo = new CalendarConfirmUpdateInfo();
			calendarConfirmUpdateInfo.value3 = event.value3;
			calendarConfirmUpdateInfo.describe = event.describe;
			updateConfirmBtnData(calendarConfirmUpdateInfo);
		}
	}

	@Override
	public void onDestroyView() {
		// The bus is unregistered before super so that no event reaches a view being torn down.
		// The close message goes out every time the view is destroyed.
		CtripEventBus.unregister(this);
		CRNIntervalCanlendarFragment.sendCalendarCloseMessage();
		super.onDestroyView();


	}
}
