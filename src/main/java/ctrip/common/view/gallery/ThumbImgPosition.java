/*
 * Carries a thumbnail's left coordinates, size and relative size between components, either
 * through a Parcel or through Java serialization. writeToParcel and the Parcel constructor handle
 * the six int fields in the same order, which CREATOR relies on to rebuild an instance.
 */
package ctrip.common.view.gallery;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ThumbImgPosition implements Parcelable, Serializable {
    /**
     * 左侧横坐标.
     */
    public int leftX = 0;
    /**
     * 左侧纵坐标.
     */
    public int leftY = 0;
    /**
     * 高度.
     */
    public int height = 0;
    /**
     * 宽度.
     */
    public int widght = 0;
    /**
     * 相对宽度.
     */
    public int relwidght = 0;
    /**
     * 相对高度.
     */
    public int relHeight = 0;

    public ThumbImgPosition() {

    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or reordering a field requires
     * changing both places.
     */
    protected ThumbImgPosition(Parcel in) {
        leftX = in.readInt();
        leftY = in.readInt();
        height = in.readInt();
        widght = in.readInt();
        relwidght = in.readInt();
        relHeight = in.readInt();
    }

    public static final Creator<ThumbImgPosition> CREATOR = new Creator<ThumbImgPosition>() {
        @Override
        public ThumbImgPosition createFromParcel(Parcel in) {
            return new ThumbImgPosition(in);
        }

        @Override
        public ThumbImgPosition[] newArray(int size) {
            return new ThumbImgPosition[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only plain ints are written and no file descriptors are involved.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(leftX);
        dest.writeInt(leftY);
        dest.writeInt(height);
        dest.writeInt(widght);
        dest.writeInt(relwidght);
        dest.writeInt(relHeight);
    }
}
