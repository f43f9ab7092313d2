/*
 * Adapts a list of month-key strings to month items. Each item holds a DatePagerMonthView, which
 * is given the shared base view and its key, plus a title. The title comes from getYearMothStr,
 * the same formatter the sticky bar uses. The hosting list reads the keys back through getDataList
 * to find scroll targets.
 */
package ctrip.base.ui.ctcalendar.v2.view.scrollcalendar.vertical;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.util.CalendarTextUtil;
import ctrip.base.ui.ctcalendar.v2.view.DatePagerMonthView;
import ctrip.base.ui.ctcalendar.v2.view.scrollcalendar.CalendarScrollBaseView;

import java.util.ArrayList;
import java.util.List;

public class CalendarRecyclerViewAdapter extends RecyclerView.Adapter<CalendarRecyclerViewAdapter.MonthViewHolder> {
    private List<String> monthList = new ArrayList<>();
    private CalendarScrollBaseView calendarBaseView;

    /**
     * Copies the given keys into the adapter's own list. months must not be null, because addAll
     * would throw. Callers have to notify the adapter themselves.
     */
    public void setMonthData(List<String> months) {
        if (monthList == null) {
            monthList = new ArrayList<>();
        }
        monthList.clear();
        monthList.addAll(months);
    }

    /**
     * Returns "" for a negative or out-of-range position.
     */
    public String getItemByPosition(int position) {
        if (monthList != null && position >= 0 && position < monthList.size()) {
            return monthList.get(position);
        }
        return "";
    }

    @NonNull
    @Override
    public MonthViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MonthViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_v2_month_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MonthViewHolder holder, int position) {
        // The base view is set again on every bind because holders are recycled across months.
        holder.monthView.setCalendarBaseView(calendarBaseView);
        String target = monthList.get(position);
        holder.monthView.updateDataAndView(target);
        holder.titletv.setText(getYearMothStr(target));
    }

    @Override
    public int getItemCount() {
        return monthList == null ? 0 : monthList.size();
    }

    /**
     * The first four characters become the year and the rest becomes the month. Both are parsed as
     * ints, so "202403" gives year 2024 and month 3 before the year and month characters are
     * appended. A null key, a key shorter than four characters or a non-numeric key returns "".
     */
    public static String getYearMothStr(String time) {
        if (time == null) {
            return "";
        }
        try {
            return Integer.parseInt(time.substring(0, 4)) + "年" + Integer.parseInt(time.substring(4, time.length())) + "月";
        } catch (Exception e) {
        }
        return "";
    }

    public class MonthViewHolder extends RecyclerView.ViewHolder {
        private DatePagerMonthView monthView;
        private TextView titletv;

        public MonthViewHolder(@NonNull View itemView) {
            super(itemView);
            monthView = itemView.findViewById(R.id.calendar_v2_month_view);
            titletv = itemView.findViewById(R.id.calendar_month_title_left_tv);
            CalendarTextUtil.setTextBold(titletv);
        }
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<String> getDataList() {
        return monthList;
    }

    public void setCalendarBaseView(CalendarScrollBaseView calendarBaseView) {
        this.calendarBaseView = calendarBaseView;
    }
}
