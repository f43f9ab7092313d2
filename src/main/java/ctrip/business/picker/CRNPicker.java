/*
 * Wraps the wheel picker so that property values are remembered as well as applied, then reapplied
 * together in one commit step. Each setter stores its value and passes it to the wheel at once.
 * commitStagedData, meant to run after a batch of setters, detaches the selection listener,
 * reinstalls the stored adapter if the wheel reports a different one, applies the pending
 * selection and wrap flag, then reattaches the listener.
 */
package ctrip.business.picker;

import android.content.Context;

import ctrip.android.basebusiness.ui.wheel.WheelAdapter;
import ctrip.android.basebusiness.ui.wheel.WheelPickerView;

import javax.annotation.Nullable;

public class CRNPicker extends WheelPickerView{

    private WheelAdapter<String> mStageAdapter;

    private WheelPickerView.OnItemSelectedListener mStageSelectListener;

    /**
     * Pending selection. It is cleared to null on commit, so a later commit with no new selected
     * value leaves the wheel where it is.
     */
    @Nullable private Integer   mStagedSelection;

    @Nullable private Boolean   mWrapSelector = Boolean.TRUE;

    public CRNPicker(Context context) {
        super(context);
    }

    @Override
    public void setAdapter(WheelAdapter adapter) {
        mStageAdapter = adapter;
        super.setAdapter(adapter);
    }

    public void setStagedSelection(int selection) {
        mStagedSelection = selection;
        super.setCurrentItem(selection);
    }

    public void setOnSelectListener(WheelPickerView.OnItemSelectedListener listener) {
        mStageSelectListener = listener;
        super.setOnItemSelectedListener(listener);
    }

    public void setWrapSelector(boolean wrapSelector) {
        mWrapSelector = wrapSelector;
        super.setWrapSelectorWheel(wrapSelector);
    }

    //全部更新，避免重复刷新界面
    public void commitStagedData() {
        // The listener is removed first, so the item and adapter changes below reach no listener;
        // it is restored as the last step.
        super.setOnItemSelectedListener(null);

        int currentItem = getCurrentItem();
        if (mStageAdapter != null && mStageAdapter != getAdapter()) {
            super.setAdapter(mStageAdapter);
            // Replacing the adapter can reset the position, so the index read before the swap is
            // put back.
            super.setCurrentItem(currentItem);
        }

        if (mStagedSelection != null && mStagedSelection != currentItem) {
            super.setCurrentItem(mStagedSelection);
        }
        mStagedSelection = null;

        if (mWrapSelector != null) {
            super.setWrapSelectorWheel(mWrapSelector);
        }

        super.setOnItemSelectedListener(mStageSelectListener);
    }
}
