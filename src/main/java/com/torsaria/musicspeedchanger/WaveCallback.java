package com.torsaria.musicspeedchanger;

/**
 * Receiver for scale, position and offset updates, plus a reset.
 */
public interface WaveCallback
{
	void setScale(float scale);
	void setPosition(float position);
	void setOffset(float offset);
	void reset();
}
