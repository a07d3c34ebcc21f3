package com.torsaria.musicspeedchanger;

/**
 * Receiver for the wave view's end marker, start marker and play cursor, in seconds, and for a
 * change of the view's size.
 */
public interface WaveCallback
{
	void setEndTime(float endTime);
	void setStartTime(float startTime);
	void seekTo(float time);
	void onSizeChanged();
}
