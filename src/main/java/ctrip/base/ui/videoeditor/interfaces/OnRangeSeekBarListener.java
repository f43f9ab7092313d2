package ctrip.base.ui.videoeditor.interfaces;

import ctrip.base.ui.videoeditor.view.ShootRangeSeekBarView;

/**
 * Thumb events of the trim range bar; index 0 is the start thumb, 1 the end thumb, value its
 * x position in pixels.
 */
public interface OnRangeSeekBarListener {
    void onCreate(ShootRangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeek(ShootRangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStart(ShootRangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStop(ShootRangeSeekBarView rangeSeekBarView, int index, float value);
}
