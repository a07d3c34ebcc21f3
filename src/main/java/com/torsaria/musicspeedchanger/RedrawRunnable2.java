/*
 * Runnable that moves the RenderThread activity's wave view to state 2 and requests a redraw.
 */
package com.torsaria.musicspeedchanger;

final class RedrawRunnable2 implements Runnable {
    final RenderThread task;

    RedrawRunnable2(RenderThread task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.activity.waveView.setState(2);
        task.activity.waveView.invalidate();
    }
}
