package ctrip.android.basebusiness.ui.wheel;

/** The rows of a WheelPickerView. */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(Object item);
}
