/*
 * Performs one countdown tick for TipsViewVersionC, which tickCountdown posts to the UI thread. It
 * lowers remainingSeconds, shows the value, and at zero cancels the timer and calls dismissTips.
 * Once the count is zero, later runs return at once, so extra queued ticks never go below zero.
 */
package com.lantalio.faceverify.ui.view;

class TipsVersionCCountdownTask implements Runnable {
    final TipsViewVersionC tipsViewVersionC;

    TipsVersionCCountdownTask(TipsViewVersionC tipsViewVersionC) {
        this.tipsViewVersionC = tipsViewVersionC;
    }

    @Override
    public void run() {
        if (tipsViewVersionC.remainingSeconds <= 0) {
            return;
        }
        tipsViewVersionC.remainingSeconds--;
        tipsViewVersionC.timeText.setText(String.valueOf(tipsViewVersionC.remainingSeconds));
        if (tipsViewVersionC.remainingSeconds <= 0) {
            if (tipsViewVersionC.timer != null) {
                tipsViewVersionC.timer.cancel();
            }
            TipsViewVersionC.dismissTips(tipsViewVersionC);
        }
    }
}
