/*
 * Binds country entries to list rows in two styles, chosen by each model's type. Type 0 rows are
 * 44dp tall, show a divider and the local-name text, use a gray state background, and are the only
 * enabled rows. Any other type renders as a 20dp label row showing just the main name in a smaller
 * grey text style. getView reuses rows through the holder kept in the view's tag, then loadData
 * applies the style and the text.
 */
package ctrip.android.pay.business.bankcard.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import ctrip.android.pay.business.R;
import ctrip.android.pay.business.bankcard.viewmodel.CountryViewModel;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayResourcesUtil;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends ListChoiceAdapter<CountryViewModel> {

    public CountryAdapter() {
        // Starts with an empty list so the base class's null checks never apply here.
        this.data = new ArrayList<CountryViewModel>();
    }

    @Override
    public void setData(List<CountryViewModel> dat) {
        // Copies the entries into the adapter's own list instead of keeping the caller's
        // reference; a null argument just empties the adapter.
        data.clear();
        if (dat != null) {
            data.addAll(dat);
        }
    }

    @Override
    protected void loadData(ViewHolder holder, int position, View view) {
        CountryViewModel model = data.get(position);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A row inflated without a parent has no layout params yet, so list-view params are
        // created before the height is set.
        if (params == null) {
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Both branches set visibility, background, text style and height, because a reused row
        // may still carry the other style's settings.
        if (model.type == 0) {
            holder.splitView.setVisibility(View.VISIBLE);
            holder.tipTextView.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.common_list_light_gray_bg_state);
            if (CtripPayInit.INSTANCE.getApplication() != null) {
                holder.infoTextView.setTextAppearance(
                        CtripPayInit.INSTANCE.getApplication(),
                        R.style.pay_text_14_000000
                );
            }
            params.height = PayResourcesUtil.INSTANCE.getDimensionPixelOffset(R.dimen.DP_44);
        } else {
            holder.splitView.setVisibility(View.GONE);
            holder.tipTextView.setVisibility(View.GONE);
            if (CtripPayInit.INSTANCE.getApplication() != null) {
                holder.infoTextView.setTextAppearance(CtripPayInit.INSTANCE.getApplication(), R.style.pay_text_12_666666);
            }
            view.setBackgroundResource(R.drawable.pay_bg_countrylist_label);
            params.height = PayResourcesUtil.INSTANCE.getDimensionPixelOffset(R.dimen.DP_20);
        }
        view.setLayoutParams(params);
        holder.tipTextView.setText(model.LocalCountryName);
        holder.infoTextView.setText(model.CountryName);
    }

    @Override
    protected boolean isItemEnabled(int position) {
        // Positions past the end return false instead of throwing, and only type 0 rows can be
        // clicked.
        return position < data.size() && data.get(position).type == 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            if (CtripPayInit.INSTANCE.getApplication() != null) {
                // Inflated without a parent, hence the lint suppression; loadData supplies the
                // row's layout params.
                convertView = LayoutInflater.from(CtripPayInit.INSTANCE.getApplication()).inflate(R.layout.pay_layout_country_select_item, null);
            }
            holder = new ListChoiceAdapter.ViewHolder();
            holder.infoTextView = (TextView) convertView.findViewById(R.id.name_eng);
            holder.tipTextView = (TextView) convertView.findViewById(R.id.name_chn);
            holder.splitView = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        loadData(holder, position, convertView);
        return convertView;
    }

}
