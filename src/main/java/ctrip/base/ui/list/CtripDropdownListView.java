package ctrip.base.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled single-choice list for a drop-down dialog: each item shows its toString(), the selected
 * one is checked, and a tap hands its position and item to the listener.
 */
public class CtripDropdownListView extends LinearLayout {
    private final TextView titleView;
    private final ListView listView;
    private final List<Object> datas = new ArrayList<>();
    private OnDropdownItemClickListener onDropdownItemClickListener;

    public interface OnDropdownItemClickListener {
        void onDropdownItemClick(int position, Object item);
    }

    public CtripDropdownListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        titleView = new TextView(context);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(17);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onDropdownItemClickListener != null) {
                    onDropdownItemClickListener.onDropdownItemClick(position, datas.get(position));
                }
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDatas(List<?> items) {
        datas.clear();
        if (items != null) {
            datas.addAll(items);
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, datas));
    }

    /** Checks the item at position (none when out of range). */
    public void setSelected(int position) {
        if (position >= 0 && position < datas.size()) {
            listView.setItemChecked(position, true);
        }
    }

    /** Checks the item equal to item. */
    public void setSelected(Object item) {
        setSelected(datas.indexOf(item));
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setListDividerHeight(int height) {
        listView.setDividerHeight(height);
    }

    public void setOnDropdownItemClickListener(OnDropdownItemClickListener listener) {
        onDropdownItemClickListener = listener;
    }
}
