/*
 * Deferred step of the stop button: it toggles play/pause on the activity of the StopClickListener
 * that posted it.
 */
package com.torsaria.musicspeedchanger;

final class DelayedStopRunnable implements Runnable
{
    final StopClickListener parent;

    DelayedStopRunnable(StopClickListener parent)
    {
        this.parent = parent;
    }

    @Override
    public final void run()
    {
        MainActivity.togglePlayPause(parent.activity);
    }
}
