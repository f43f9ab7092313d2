/*
 * Shows one service fee row from a TravelTicketPaymentModel. Each constructor inflates
 * payv2_service_fee_item into this layout and looks up the title, the amount and the divider line.
 * show fills the title with a formatted string built from the model's name and payment price, and
 * sets the amount text to the order pay amount. Both amounts are turned into text by
 * toDecimalStringWithRMB. showLine lets the caller toggle the divider, for example to hide it on
 * the last row.
 */
package ctrip.android.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.pay.R;
import ctrip.android.pay.business.travelticket.TravelTicketPaymentModel;
import ctrip.android.pay.foundation.util.PayAmountUtils;

public class ServiceFeeItemView extends LinearLayout{

    private TextView mTxtTitle;
    private TextView mTxtOrderPayAmount;
    private View mLine;

    public ServiceFeeItemView(Context context) {
        super(context);
        initViews();
    }

    public ServiceFeeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ServiceFeeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The layout is inflated with this view as its root, so its children are added here and
        // the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.payv2_service_fee_item,
                ServiceFeeItemView.this);
        mTxtOrderPayAmount = (TextView) findViewById(R.id.payv2_txt_order_pay_amount);
        mTxtTitle = (TextView) findViewById(R.id.payv2_txt_title);
        mLine = findViewById(R.id.payv2_line);
    }

    public void show(TravelTicketPaymentModel model) {
        // With a null model the row keeps whatever text it showed before.
        if(model == null){
            return;
        }
        long paymentPriceValue = model.getUsePaymentPrice().priceValue;
        long orderPayAmount = model.getOrderPayAmount().priceValue;
        // The format string gets the model name first and the formatted payment price second.
        String title = String.format(getResources().getString(R.string.payV2_service_fee_item_title), model.getName(), PayAmountUtils.INSTANCE.toDecimalStringWithRMB(paymentPriceValue));
        mTxtTitle.setText(title);
        mTxtOrderPayAmount.setText(PayAmountUtils.INSTANCE.toDecimalStringWithRMB(orderPayAmount));
    }

    public void showLine(boolean show) {
        if(show) {
            mLine.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the divider's space, so rows keep the same height
            // whether or not the line shows.
            mLine.setVisibility(View.INVISIBLE);
        }
    }

}
