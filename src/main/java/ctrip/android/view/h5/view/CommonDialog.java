/*
 * Confirmation dialog fragment with a message, a negative button and a positive button, shown
 * without a title and closed by a tap outside. Callers set the text and optional click callbacks.
 * Each button runs its callback, if any, and then dismisses the dialog. setText and setSingle use
 * views that exist only after onCreateView has run.
 */
package ctrip.android.view.h5.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ctrip.android.view.h5.R;

public class CommonDialog extends DialogFragment {
    private View rootView;
    private TextView mTvContent;
    private Button negtiveBn;
    private OnClickListener negtiveListener;
    private OnClickListener positiveListener;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The title feature is removed here, before the inflated content is attached to the
        // dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        rootView = inflater.inflate(R.layout.hybrid_layout_dialog, container);
        initview();
        return rootView;
    }

    private void initview() {
        mTvContent = (TextView)rootView.findViewById(R.id.message);
        negtiveBn = (Button)rootView.findViewById(R.id.negtive);
        Button positiveBn = (Button)rootView.findViewById(R.id.positive);
        negtiveBn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View paramView) {
                // The callback is read at click time, so setNegtiveButton may be called before or
                // after the dialog is shown; with no callback the button only dismisses.
                if (negtiveListener != null) {
                    negtiveListener.onClick(paramView);
                }
                dismiss();
            }
        });
        positiveBn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View paramView) {
                if (positiveListener != null) {
                    positiveListener.onClick(paramView);
                }
                dismiss();
            }
        });
    }

    public void setText(CharSequence text) {
        mTvContent.setText(text);
    }

    /**
     * true hides the negative button with GONE, so it takes no space and only the positive button
     * remains; false shows it again.
     */
    public void setSingle(boolean isSingle) {
        if (isSingle) {
            negtiveBn.setVisibility(View.GONE);
        } else {
            negtiveBn.setVisibility(View.VISIBLE);
        }
    }

    public void setNegtiveButton(OnClickListener negtiveListener) {
        this.negtiveListener = negtiveListener;
    }

    public void setPositiveButton(OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }
}
