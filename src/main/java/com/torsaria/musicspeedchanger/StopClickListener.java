/*
 * Stop button handler: when the wave view state is 0 or below, it calls pauseAtEnd. It then
 * toggles play/pause 200 ms later through DelayedStopRunnable on the activity's handler.
 */
package com.torsaria.musicspeedchanger;

import android.view.View;

final class StopClickListener implements android.view.View.OnClickListener {
    final MainActivity activity;

    StopClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.waveView.getState() <= 0) {
            activity.pauseAtEnd();
            activity.handler.postDelayed(new DelayedStopRunnable(this), 200L);
        }
    }
}
