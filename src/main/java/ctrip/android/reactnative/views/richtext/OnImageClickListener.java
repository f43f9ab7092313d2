package ctrip.android.reactnative.views.richtext;

import java.util.List;

/** Told which image of a rich text was tapped: all image urls and the tapped one's index. */
public interface OnImageClickListener {
    void imageClicked(List<String> imageUrls, int position);
}
