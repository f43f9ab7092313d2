/*
 * Performs one countdown tick for TipsView on the thread that runs it: it lowers countdownSeconds
 * by one and shows the value. At zero it cancels the timer and calls TipsView.hideAndNotify, and
 * later runs do nothing.
 */
package com.lantalio.faceverify.ui.view;

class TipsCountdownTask implements Runnable {
    final TipsView tipsView;

    TipsCountdownTask(TipsView tipsView) {
        this.tipsView = tipsView;
    }

    @Override
    public void run() {
        if (tipsView.countdownSeconds <= 0) {
            return;
        }
        tipsView.countdownSeconds--;
        tipsView.timeText.setText(String.valueOf(tipsView.countdownSeconds));
        if (tipsView.countdownSeconds <= 0) {
            if (tipsView.timer != null) {
                tipsView.timer.cancel();
            }
            TipsView.hideAndNotify(tipsView);
        }
    }
}
