package com.torsaria.musicspeedchanger;

import android.view.View;

final class PlayClickListener3 implements android.view.View.OnClickListener {
    final MainActivity activity;

    PlayClickListener3(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Export is ignored while the wave view state is above 0.
        if (activity.waveView.getState() <= 0) {
            activity.showExportDialog();
        }
    }
}
