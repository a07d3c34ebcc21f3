/*
 * Holder for minimum and maximum peak arrays, both null initially, plus a count.
 */
package com.torsaria.musicspeedchanger;

public final class PeakData
{
	public int[] minPeaks = null;
	public int[] maxPeaks = null;
	
	public int count = 0;
}
