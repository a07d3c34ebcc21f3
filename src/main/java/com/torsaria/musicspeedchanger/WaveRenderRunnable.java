/*
 * Turns peak arrays into line coordinates on a WaveView, then positions its cursor, handles and
 * time labels. All peaks are scaled by the largest value found in either array, four floats per
 * column go into view.samples, and the view ends in state 0.
 */
package com.torsaria.musicspeedchanger;

final class WaveRenderRunnable implements Runnable {
    final WaveView view;
    private final int sampleCount;
    private final int[] minValues;
    private final int[] maxValues;
    private final float duration;
    private final float currentTime;
    private final float startTime;
    private final float endTime;

    WaveRenderRunnable(WaveView view, int sampleCount, int[] minValues, int[] maxValues, float duration,
                       float currentTime, float startTime, float endTime) {
        this.view = view;
        this.sampleCount = sampleCount;
        this.minValues = minValues;
        this.maxValues = maxValues;
        this.duration = duration;
        this.currentTime = currentTime;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final void run() {
        // Each column j takes four floats: x = j with the y for its max peak, then x = j with the
        // y for its min peak, forming one vertical segment.
        view.samples = new float[sampleCount * 4];
        // Determine the maximum peak
        int maxPeak = Integer.MIN_VALUE;
        for (int i = 0; i < sampleCount; i++) {
            if (maxPeak < minValues[i])
                maxPeak = minValues[i];
            if (maxPeak < maxValues[i])
                maxPeak = maxValues[i];
        }
        // Scale the values such that they fit the display size
        float floatCenter = view.getHeight() / 2.0f;
        // Example: height 200 and margin 10 give center 100 and scale 90. With a largest peak of
        // 1000, a max of 500 maps to 145 and a min of 250 to 77.5.
        float floatScale = (view.getHeight() - view.margin * 2) / 2.0f;
        int count = 0;
        for (int j = 0; j < sampleCount; j++) {
            view.samples[count++] = j;
            view.samples[count++] = (maxValues[j] / (float) maxPeak) * floatScale + floatCenter;
            view.samples[count++] = j;
            view.samples[count++] = floatCenter - (minValues[j] / (float) maxPeak) * floatScale;
        }

        view.duration = duration;
        view.updateCursor(currentTime);
        // false places the start handle, true the end handle.
        view.updateHandlePosition(startTime, false);
        view.updateHandlePosition(endTime, true);
        view.updateTimeLabels(false);
        view.invalidate();
        // The view leaves state 1 ("opening") only after it has been filled and positioned.
        view.setState(0);
    }
}
