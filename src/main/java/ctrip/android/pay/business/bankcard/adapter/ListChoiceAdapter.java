/*
 * Base adapter for choice lists: subclasses supply the data list, bind rows through loadData, and
 * decide per row whether it is clickable through isItemEnabled, which isEnabled forwards to. A
 * null list counts as empty.
 */
package ctrip.android.pay.business.bankcard.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public abstract class ListChoiceAdapter<T> extends BaseAdapter {
    protected List<T> data;

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return data != null ? data.get(position) : null;
    }

    @Override
    public boolean isEnabled(int position) {
        return isItemEnabled(position);
    }

    public void setData(List<T> dat) {
        // Keeps the caller's list itself, not a copy.
        data = dat;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected abstract void loadData(ViewHolder holder, int position, View view);

    protected class ViewHolder {
        public TextView tipTextView, infoTextView;
        public ImageView choiceImageView;
        public View splitView;
    }

    protected abstract boolean isItemEnabled(int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns no row; subclasses that show rows override this.
        return null;
    }

}
