/*
 * Runs a single-date calendar screen and holds the shared static parseCalendarModel. That method
 * applies a CtripCalendarModel's per-day configuration, keyed by yyyyMMdd strings, to the loaded
 * day models. A pick goes through the listener installed in onActivityCreated. A day configured as
 * disabled is dropped; otherwise an OnCalendarSingleSelectEvent is posted on CtripEventBus, a
 * "CalendarFirstDatePicked" JSON message is sent, and the screen closes unless isUnSelectedClose
 * is set. mAllModelConfig is the shared state: loadData sets it, refreshTab and refresh events
 * replace it, and the pick listener and confirm callback read it.
 */
package ctrip.business.plugin.crn.calendar;

import android.os.Bundle;
import android.text.TextUtils;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.base.ui.ctcalendar.CalendarSelectViewHelper;
import ctrip.base.ui.ctcalendar.CtripCalendarConfirmSelectModel;
import ctrip.base.ui.ctcalendar.CtripCalendarModel;
import ctrip.base.ui.ctcalendar.CtripCalendarSingleSelectModel;
import ctrip.base.ui.ctcalendar.CtripCalendarViewBase;
import ctrip.base.ui.ctcalendar.CtripCalendarViewForSingle;
import ctrip.base.ui.ctcalendar.CtripWeekViewBase;
import ctrip.base.ui.ctcalendar.model.CalendarConfirmUpdateInfo;
import ctrip.base.ui.ctcalendar.model.CalendarTopTabModel;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarV2ThemeUtil;
import ctrip.business.plugin.task.CalendarPluginTask;
import ctrip.foundation.ProguardKeep;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@ProguardKeep
public class CRNSingleCanlendarFragment extends CtripCalendarViewForSingle {

	/**
	 * Posted on every tab switch, carrying this fragment and the chosen index. The value -1 means
	 * no index was set.
	 */
	public static class OnCalendarTabSelectedEvent {
		public CRNSingleCanlendarFragment fragment;
		public int selectedIndex = -1;
	}

	@ProguardKeep
	public static class OnCalendarSingleSelectEvent {
		public String mEventId;
		public Calendar mResultCalendar;
		public CtripCalendarModel ctripCalendarModel;
		public String holidayName;
	}

	private CtripCalendarModel mAllModelConfig;
	private String mEventId;

	@Override
	protected void loadData() {
		super.loadData();
		mAllModelConfig = (CtripCalendarModel) mExtraData.getSerializable("key_CtripCalendarModel");
		if (null != mAllModelConfig) {
			mEventId = mAllModelConfig.getId();
			// The tip text is set only when the model supplies a non-empty message.
			if (!TextUtils.isEmpty(mAllModelConfig.getTipsMessage())) {
				setTipText(mAllModelConfig.getTipsMessage());
			}
			parseCalendarModel(mAllModelConfig,allDates);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CtripEventBus.register(this);
		// The listener reads mAllModelConfig when a pick happens, not when it is installed, so
		// model refreshes affect later picks.
		setCalendarSingleSelectDateModelListener(new CtripCalendarViewBase.OnCalendarSingleSelectDateModelListener() {
			private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			@Override
			public void onCalendarSingleSelectedDateModel(CtripCalendarSingleSelectModel model) {
				Calendar selectedDate = model.selectedDate;
				// 选中的日期被配置为不可用时直接忽略
				if (null != mAllModelConfig) {
					Map<String, Object> dayConfigMap = mAllModelConfig.getDayConfig();
					if (dayConfigMap != null && !dayConfigMap.isEmpty()) {
						// calendar2yyyyMMdd yields the same eight-digit year-month-day form that
						// parseCalendarModel uses for its map keys, so both look up the same
						// entry.
						String dateStr = getDataStr(selectedDate);
						Object dayConfigValue = dayConfigMap.get(dateStr);
						// A map value of any other type counts as no configuration. A disabled day
						// is dropped here even when allowSelectDisable is set.
						if (dayConfigValue != null && dayConfigValue instanceof NativeCalendarModule.CalendarDayConfig) {
							NativeCalendarModule.CalendarDayConfig dayConfig = (NativeCalendarModule.CalendarDayConfig) dayConfigValue;
							if (dayConfig!=null&&dayConfig.disable) {
								return;
							}
						}
					}
				}
				OnCalendarSingleSelectEvent event = new OnCalendarSingleSelectEvent();
				event.mResultCalendar = selectedDate;
				event.mEventId = mEventId;
				event.ctripCalendarModel = mAllModelConfig;
				event.holidayName = model.holidayName;
				// The bus event is posted before the JSON message is sent, and both go out before
				// a possible dismiss.
				CtripEventBus.post(event);

				JSONObject jsonObject = new JSONObject();
        		try {
					jsonObject.put("date", CalendarPluginTask.transCalendar(event.mResultCalendar,event.ctripCalendarModel).getTimeInMillis());
					jsonObject.put("dateString",CtripCalendarUtil.calendar2yyyyMMdd(event.mResultCalendar));
					jsonObject.put("holidayName",event.holidayName);
					// calendarContainerId comes from this fragment, not from the picked day model.
					jsonObject.put("calendarContainerId",calendarContainerId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				CtripEventCenter.getInstance().sendMessage("CalendarFirstDatePicked", jsonObject);

				if (!isUnSelectedClose) {
					dismissCalendar();
				}
			}
		});
	}

	/**
	 * Same steps as the refresh event handler, except that exceptions from refreshCalendarData
	 * propagate to the caller here.
	 */
	public void refreshTab(CtripCalendarModel event){
		mAllModelConfig = event;
		parseCalendarModel(event,allDates);
		refreshCalendarData(event);
	}

	@Override
	public void onTabSelected(int position) {
		super.onTabSelected(position);
		OnCalendarTabSelectedEvent event = new OnCalendarTabSelectedEvent();
		event.fragment = this;
		event.selectedIndex = position;
		CtripEventBus.post(event);
	}

	@Override
	protected void onConfirmButtonClickCallBack(CtripCalendarConfirmSelectModel model) {
		super.onConfirmButtonClickCallBack(model);
		// Only the left date and its holiday name are forwarded, together with the current model
		// and the H5 flag, to the interval fragment's static confirm handler.
		CRNIntervalCanlendarFragment.CtripCalendarConfirmSelectSelectEvent event = new CRNIntervalCanlendarFragment.CtripCalendarConfirmSelectSelectEvent();
		event.isFromH5View = isFromH5View();
		event.leftSelectDate = model.leftSelectDate;
		event.leftHolidayName = model.leftHolidayName;
		event.ctripCalendarModel = mAllModelConfig;
		CRNIntervalCanlendarFragment.onCalendarConfirmSelectedEvent(event);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCalendarDissmissEvent(CRNIntervalCanlendarFragment.DismissCalendarModelEvent event) {
		finishActivity();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnCalendarRefreshWithParasEvent(CtripCalendarModel event) {
		// As in refreshTab, mAllModelConfig is replaced here, so the pick listener checks the
		// new day config.
		mAllModelConfig = event;
		parseCalendarModel(event,allDates);
		try {
			// A failed refresh is printed and swallowed, after the model and day decorations have
			// already changed.
			refreshCalendarData(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateConfirmTopInfoEvent(CRNIntervalCanlendarFragment.ConfirmTopInfoEvent event) {
		if(event!=null){

			// Only value3 and describe are copied into the confirm-button info.
			CalendarConfirmUpdateInfo calendarConfirmUpdateInfo = new CalendarConfirmUpdateInfo();
			calendarConfirmUpdateInfo.value3 = event.value3;
			calendarConfirmUpdateInfo.describe = event.describe;
			updateConfirmBtnData(calendarConfirmUpdateInfo);

		}
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateConfirmButtonEvent(CRNIntervalCanlendarFragment.ConfirmButtonEvent event) {
		if(event!=null){
			updateConfirmBtnText(event.confirmText);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateTab(CalendarTopTabModel.CalendarTopTabModelEvent event) {
		if (event!=null) {

			mTabTitleView.updateTab(event);
		}
	}


	@Override
	public void onDestroyView() {
		// Unregisters before super and sends the close message on every view destruction.
		CtripEventBus.unregister(this);
		CRNIntervalCanlendarFragment.sendCalendarCloseMessage();
		super.onDestroyView();
	}


	/**
	 * 配置Calendar的数据Model 
	 * @param ctripCalendarModel	配置对象
	 * @param allDates	真实已加载的数据；
	 */
	public static void parseCalendarModel(CtripCalendarModel ctripCalendarModel, ArrayList<ArrayList<CalendarSelectViewHelper.CalendarModel>> allDates) {
		// With a null model or list, nothing is changed.
		if (ctripCalendarModel == null) {
			return;
		}
		if (allDates == null) {
			return;
		}
		/*******************************
		 * 设置dayviewSubTitle的颜色类型
		 *******************************/
		int dayViewSubTitleColor = CtripWeekViewBase.LABEL_RED;
		String subTitleColorType = ctripCalendarModel.getSubTitleColorType();
		if ("blue".equalsIgnoreCase(subTitleColorType)) {
			dayViewSubTitleColor = CtripWeekViewBase.LABEL_BLUE;
		} else if ("green".equalsIgnoreCase(subTitleColorType)) {
			dayViewSubTitleColor = CtripWeekViewBase.LABEL_GREEN;
		} else if ("red".equalsIgnoreCase(subTitleColorType)) {
			dayViewSubTitleColor = CtripWeekViewBase.LABEL_RED;
		}
		// Missing title maps become empty maps, so the per-day lookups below simply return null.
		Map<String, String> firstSubTitlesForDates = ctripCalendarModel.getFirstSubTitlesForDates();
		if (firstSubTitlesForDates == null) {
			firstSubTitlesForDates = new HashMap<String, String>();
		}
		Map<String, String> firstSubTitlesColorForDates = ctripCalendarModel.getFirstSubTitlesColorForDates();
		if (firstSubTitlesColorForDates == null) {
			firstSubTitlesColorForDates = new HashMap<String, String>();
		}
		Map<String, Object> dayConfigMap = ctripCalendarModel.getDayConfig();
		Map<String, String> mPriceColorObsMapping = ctripCalendarModel.getDateColors();
		// One formatter serves every day. Its time zone is switched to each day's Calendar zone
		// before formatting, so the key matches that day's own date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		for (ArrayList<CalendarSelectViewHelper.CalendarModel> one : allDates) {
			if (one != null && !one.isEmpty()) {
				for (CalendarSelectViewHelper.CalendarModel calendarModel : one) {
					if (calendarModel != null && calendarModel.getCalendar() != null) {

						Calendar currentCalendar = calendarModel.getCalendar();
						if (currentCalendar.getTimeZone() != null) {
							sdf.setTimeZone(currentCalendar.getTimeZone());
						}
						String tmpdateStr = sdf.format(currentCalendar.getTime());
						if (mPriceColorObsMapping != null && !mPriceColorObsMapping.isEmpty()) {
							String priceStr = mPriceColorObsMapping.get(tmpdateStr);
							if (!TextUtils.isEmpty(priceStr)) {
								try {
									calendarModel.setPriceColor(CtripWeekViewBase.PRICE_DEFAULT);
								} catch (Exception e) {
								}
							}
						}

						// Only values of type CalendarDayConfig count; every other entry is
						// treated as no configuration.
						NativeCalendarModule.CalendarDayConfig dayConfig = null;
						if (dayConfigMap != null && !dayConfigMap.isEmpty()) {
							Object dayConfigValue = dayConfigMap.get(tmpdateStr);
							if (dayConfigValue != null && dayConfigValue instanceof NativeCalendarModule.CalendarDayConfig) {
								dayConfig = (NativeCalendarModule.CalendarDayConfig) dayConfigValue;
							}
						}
						// The boolean infoIconType is mapped to 1 when true; any other case,
						// including no configuration, gives 0.
						if (dayConfig != null && dayConfig.infoIconType) {
							calendarModel.setInfoIconType(1);
						} else {
							calendarModel.setInfoIconType(0);
						}
						// Every day's flags are rewritten on each parse. Disabled days get
						// disable() plus a cleared enable flag, and optionally allowSelectDisable.
						// Enabled configured days get the reverse. Unconfigured days have both
						// flags cleared, so a refresh removes state left by an older model.
						if (dayConfig != null) {
							if (dayConfig.disable) {
								calendarModel.disable();
								calendarModel.setEnableFalse();
								if(dayConfig.allowSelectDisable){
									calendarModel.setAllowSelectDisable(true);
								}
							} else {
								calendarModel.enable();
								calendarModel.setDisableFalse();
							}
						} else {
							calendarModel.setDisableFalse();
							calendarModel.setEnableFalse();
						}

						// The title comes first from dayConfig.title, then from
						// firstSubTitlesForDates, and is otherwise set to an empty string.
						if (dayConfig != null && !TextUtils.isEmpty(dayConfig.title)) {
							calendarModel.setPrice(dayConfig.title);
						} else {
							String dateTitle = firstSubTitlesForDates.get(tmpdateStr);
							if (!TextUtils.isEmpty(dateTitle)) {
								calendarModel.setPrice(dateTitle);
							} else {
								calendarModel.setPrice("");
							}
						}
						/*******************************
						 * 设置价格颜色;
						 *******************************/
						if (dayConfig != null && !TextUtils.isEmpty(dayConfig.titleColorType)) {
							// A non-empty titleColorType wins over highligtTitle. For example,
							// code "3" with highligtTitle true gives PRICE_GREEN_COLOR. Next comes
							// highligtTitle, then any non-empty entry in
							// firstSubTitlesColorForDates, whose text is not read and which gives
							// PRICE_DEFAULT. Everything else gets PRICE_NOMAL_COLOR.
							int priceColor = getPriceColor(dayConfig.titleColorType);
							calendarModel.setPriceColor(priceColor);
						} else if ((dayConfig != null && dayConfig.highligtTitle)) {
							calendarModel.setPriceColor(CtripWeekViewBase.PRICE_DEFAULT);
						} else {
							String priceStr = firstSubTitlesColorForDates.get(tmpdateStr);
							if (!TextUtils.isEmpty(priceStr)) {
								try {
									calendarModel.setPriceColor(CtripWeekViewBase.PRICE_DEFAULT);
								} catch (Exception e) {
								}
							} else {
								calendarModel.setPriceColor(CtripWeekViewBase.PRICE_NOMAL_COLOR);
							}
						}
						/************************
						 * 设置SubTitle的前景色
						 ****************************/
						if (dayConfig != null && !TextUtils.isEmpty(dayConfig.subTitleColorType)) {
							// A per-day code is mapped by getSubTitleColor; without one, the
							// model-wide color chosen above applies.
							int subTitleColor = getSubTitleColor(dayConfig.subTitleColorType);
							calendarModel.setLabelColor(subTitleColor);
						} else {
							calendarModel.setLabelColor(dayViewSubTitleColor);
						}
						/************************
						 * 设置SubTitle
						 ****************************/
						if (dayConfig != null && !TextUtils.isEmpty(dayConfig.subTitle)) {
							calendarModel.setLabel(dayConfig.subTitle);
						} else {
							calendarModel.setLabel("");
						}
						
						// Without a day config, firstLineText and showDayText are set to null.
						String firstLineText = dayConfig != null?dayConfig.firstLineText:null;
						calendarModel.setFirstLineText(firstLineText);
						
						String showTDayText = dayConfig != null?dayConfig.showDayText:null;
						calendarModel.setShowDayText(showTDayText);

						//自定义日历选中态图标的样式；
						if (dayConfig != null  && !(dayConfig.customizeDayIconSelected == null || dayConfig.customizeDayIconSelected.isEmpty())
								&& !(dayConfig.customizeDayIconUnSelected == null || dayConfig.customizeDayIconUnSelected.isEmpty())){
							// Both icons must be non-empty. Otherwise neither setter runs and the
							// day keeps whatever icons it already had.
							calendarModel.setCustomizeDayIconSelected(dayConfig.customizeDayIconSelected);
							calendarModel.setCustomizeDayIconUnSelected(dayConfig.customizeDayIconUnSelected);
						}

					}
				}
			}
		}
	}

	/**
	 * 自定义设置SubTitle的颜色
	 * @param subTitleColor   colorType
	 * @return 前景色的整形值
	 */
	private static int getSubTitleColor(String subTitleColor) {
		// Codes "0", "1" and "2" map to red, green and blue; "3" maps to royal blue, "4" to the
		// new grey and "5" to black. Any other code, including null, falls back to red.
		int foregroundColor = CtripWeekViewBase.LABEL_RED;
		if ("2".equalsIgnoreCase(subTitleColor)) {
			foregroundColor = CtripWeekViewBase.LABEL_BLUE;
		} else if ("1".equalsIgnoreCase(subTitleColor)) {
			foregroundColor = CtripWeekViewBase.LABEL_GREEN;
		} else if ("0".equalsIgnoreCase(subTitleColor)) {
			foregroundColor = CtripWeekViewBase.LABEL_RED;
		}
		//宝蓝色
		else if ("3".equalsIgnoreCase(subTitleColor)) {
			foregroundColor = CtripCalendarV2ThemeUtil.ROYAL_BLUE_THEMECOLOR;
		}
		//新的灰色
		else if ("4".equalsIgnoreCase(subTitleColor)) {
			foregroundColor = CtripWeekViewBase.LABEL_NEW_GREY_COLOR;
		}
		//黑色
		else if ("5".equalsIgnoreCase(subTitleColor)) {
			foregroundColor = CtripWeekViewBase.LABEL_BLACK;
		}
		return foregroundColor;
	}

	/******************************************
	 * 根据返回的参数，配置该日期的价格颜色类型；
	 */
	public static int getPriceColor(String priceColor) {
		// Codes "0" to "5" map to normal, orange, default, green, new grey and blue; for example
		// "4" gives PRICE_NEW_GREY_COLOR. Any other code, including null, stays normal.
		int priceColorType = CtripWeekViewBase.PRICE_NOMAL_COLOR;
		if ("0".equals(priceColor)) {
			priceColorType = CtripWeekViewBase.PRICE_NOMAL_COLOR;
		} else if ("1".equals(priceColor)) {
			priceColorType = CtripWeekViewBase.PRICE_ORANGE_COLOR;
		} else if ("2".equals(priceColor)) {
			priceColorType = CtripWeekViewBase.PRICE_DEFAULT;
		} else if ("3".equals(priceColor)) {
			priceColorType = CtripWeekViewBase.PRICE_GREEN_COLOR;
		} else if ("4".equals(priceColor)) {
			priceColorType = CtripWeekViewBase.PRICE_NEW_GREY_COLOR;
		}
		else if ("5".equals(priceColor)) {
			priceColorType = CtripWeekViewBase.PRICE_BLUE_COLOR;
		}
		return priceColorType;
	}
	
	/**
	 * Keeps the pick listener's lookup key in the same yyyyMMdd form used by parseCalendarModel.
	 */
	private static String getDataStr(Calendar calendar) {
		return CtripCalendarUtil.calendar2yyyyMMdd(calendar);
	}
}
