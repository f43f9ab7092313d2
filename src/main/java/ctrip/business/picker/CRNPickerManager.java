/*
 * Exposes the wheel picker to React Native under the name CRNPicker. Each prop setter turns a JS
 * prop into a call on the view. The selection, adapter and wrap setters also record their values
 * in the view, and onAfterUpdateTransaction commits them together once all props of an update are
 * applied. User selections flow back through PickerEventEmitter as item-select events keyed by the
 * view's React id, and PickerAdapter serves the item labels to the wheel.
 */
package ctrip.business.picker;

import android.graphics.Color;
import android.text.TextUtils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.picker.PickerItemSelectEvent;

import ctrip.android.basebusiness.ui.wheel.WheelAdapter;
import ctrip.android.basebusiness.ui.wheel.WheelPickerView;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CRNPickerManager extends SimpleViewManager<CRNPicker> {
    @Nonnull
    @Override
    protected CRNPicker createViewInstance(@Nonnull ThemedReactContext reactContext) {
        CRNPicker picker = new CRNPicker(reactContext);
        return picker;
    }

    /**
     * Each entry's label becomes one row, and a null entry becomes an empty row, so [{label:"A"},
     * null, {label:"C"}] yields "A", "", "C". A null array sets a null adapter.
     */
    @ReactProp(name = "items")
    public void setItems(CRNPicker picker, @Nullable ReadableArray items) {
        if (items != null) {
            String[] datalist = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                ReadableMap item = items.getMap(i);
                datalist[i] = item != null ? item.getString("label") : "";
            }

            picker.setAdapter(new PickerAdapter(datalist));
        }
        else {
            picker.setAdapter(null);
        }
    }

    @ReactProp(name = "enabled", defaultBoolean = true)
    public void setEnabled(CRNPicker picker, boolean isChecked) {
        picker.setEnabled(isChecked);
    }

    @ReactProp(name = "selected")
    public void setSelected(CRNPicker picker, int selected) {
        // The index is also staged, and it is applied again with the rest of the batch in
        // commitStagedData.
        picker.setStagedSelection(selected);
    }

    @ReactProp(name = "selectTextColor")
    public void setSelectTextColor(CRNPicker picker, String color) {
        // A null or empty color leaves the current color unchanged. Any other string must be a
        // form Color.parseColor accepts, or that call throws IllegalArgumentException.
        if (!TextUtils.isEmpty(color)) {
            picker.setSelectedTextColor(Color.parseColor(color));
        }
    }

    @ReactProp(name = "selectTextSize")
    public void setSelectTextSize(CRNPicker picker, int size) {
        // Converts dp to pixels and truncates the fraction, so 15 dp at density 1.5 gives 22.5,
        // which is stored as 22.
        picker.setSelectedTextSize((int) PixelUtil.toPixelFromDIP(size));
    }

    @ReactProp(name = "normalTextColor")
    public void setNormalTextColor(CRNPicker picker, String color) {
        if (!TextUtils.isEmpty(color)) {
            picker.setNormalTextColor(Color.parseColor(color));
        }
    }

    @ReactProp(name = "normalTextSize")
    public void setNormalTextSize(CRNPicker picker, int size) {
        picker.setNormalTextSize((int) PixelUtil.toPixelFromDIP(size));
    }

    @ReactProp(name = "wrapSelector", defaultBoolean = true)
    public void setWrapSelector(CRNPicker picker, boolean isChecked) {
        picker.setWrapSelector(isChecked);
    }

    @Override
    protected void onAfterUpdateTransaction(CRNPicker view) {
        super.onAfterUpdateTransaction(view);
        // This runs after every prop of the transaction is set, so the staged values are pushed to
        // the wheel once, in their final form, and not once per prop.
        view.commitStagedData();
    }

    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext,
                                    final CRNPicker picker) {
        // Uses setOnSelectListener so that the picker keeps the emitter and can reattach it after
        // each commit.
        picker.setOnSelectListener(
                new PickerEventEmitter(
                        picker,
                        reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher()));
    }

    @Nonnull
    @Override
    public String getName() {
        return "CRNPicker";
    }


    /**
     * Sends each wheel selection to JS as a PickerItemSelectEvent that carries the view's React id
     * and the selected index.
     */
    private static class PickerEventEmitter implements WheelPickerView.OnItemSelectedListener {

        private final CRNPicker      mReactPicker;
        private final EventDispatcher mEventDispatcher;

        public PickerEventEmitter(CRNPicker picker, EventDispatcher dispatcher) {
            mReactPicker = picker;
            mEventDispatcher = dispatcher;
        }

        @Override
        public void onItemSelected(WheelPickerView picker, int position) {
            mEventDispatcher.dispatchEvent(
                    new PickerItemSelectEvent(mReactPicker.getId(), position));
        }
    }

    private static class PickerAdapter implements WheelAdapter {

        private String[] mDataList;

        public PickerAdapter(String[] datalist) {
            mDataList = datalist;
        }

        @Override
        public int getItemsCount() {
            // A null list counts as zero items.
            return mDataList != null ? mDataList.length : 0;
        }

        @Override
        public String getItem(int index) {
            // There is no bounds check, so an index outside the list throws
            // ArrayIndexOutOfBoundsException.
            return mDataList[index];
        }

        // labels are in display order, not sorted, so search linearly
        @Override
        public int indexOf(Object elem) {
            if (mDataList == null) {
                return -1;
            }
            for (int i = 0; i < mDataList.length; i++) {
                // A null element matches only a null label; any other element is compared with
                // equals.
                if (elem == null ? mDataList[i] == null : elem.equals(mDataList[i])) {
                    return i;
                }
            }
            return -1;
        }
    }

}
