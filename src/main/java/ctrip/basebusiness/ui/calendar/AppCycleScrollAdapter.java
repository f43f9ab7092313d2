/*
 * Supplies the item views for a CycleScrollView of CalendarModel entries: getView inflates a fresh
 * holiday item, and bindView refills one that already exists, both writing the model's colorless
 * text into the holiday_text TextView.
 */
package ctrip.basebusiness.ui.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.basebusiness.ui.R;
import ctrip.basebusiness.ui.scroll.CycleScrollAdapter;
import ctrip.basebusiness.ui.scroll.CycleScrollView;

import java.util.List;

public class AppCycleScrollAdapter extends CycleScrollAdapter<CalendarSelectViewHelper.CalendarModel>{
	
	public AppCycleScrollAdapter(List<CalendarSelectViewHelper.CalendarModel> dataList, CycleScrollView<CalendarSelectViewHelper.CalendarModel> cycleScrollView, Context context) {
		super(dataList, cycleScrollView, context);
	}
	
	@Override
	protected void initView(List<CalendarSelectViewHelper.CalendarModel> dataList)
	{
		super.initView(dataList);
	}

	@Override
	public void bindView(View view, CalendarSelectViewHelper.CalendarModel data)
	{
		// Assumes the view came from getView; a view without holiday_text gives a null here, and
		// setText then throws.
		TextView tv = (TextView)view.findViewById(R.id.holiday_text);
		tv.setText(data.getColorlessText());
	}

	@Override
	public View getView(CalendarSelectViewHelper.CalendarModel modeldata)
	{
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflating against the scroll view with attachToRoot false applies the parent's layout
		// params but leaves attaching the view to the caller.
		FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.ct_calendar_holiday_item, mCycleScrollView, false);
		TextView tv = (TextView)layout.findViewById(R.id.holiday_text);
		tv.setText(modeldata.getColorlessText());
		return layout;
	}
}
