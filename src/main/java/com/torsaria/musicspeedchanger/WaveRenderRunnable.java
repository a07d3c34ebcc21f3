package com.torsaria.musicspeedchanger;

/**
 * Fills the view's line buffer from the per-column min and max peaks. It then sets the duration,
 * cursor and handles, and redraws.
 */
final class WaveRenderRunnable implements Runnable {
    final WaveView view;
    private final int sampleCount;
    private final int[] minValues;
    private final int[] maxValues;
    private final float scale;
    private final float startPosition;
    private final float endPosition;
    private final float offset;

    WaveRenderRunnable(WaveView waveview, int i, int[] ai, int[] ai1, float f, float f1,
                       float f2, float f3) {
        this.view = waveview;
        sampleCount = i;
        minValues = ai;
        maxValues = ai1;
        scale = f;
        startPosition = f1;
        endPosition = f2;
        offset = f3;
    }

    @Override
    public final void run() {
        // Four floats per column: x and y of the upper point, then x and y of the lower point.
        view.samples = new float[sampleCount * 4];
        // Determine the maximum peak
        int maxPeak = Integer.MIN_VALUE;
        // The peak starts at MIN_VALUE so any value replaces it. If every value is zero, the
        // divisions below give NaN.
        for (int i = 0; i < sampleCount; i++) {
            if (maxPeak < minValues[i])
                maxPeak = minValues[i];
            if (maxPeak < maxValues[i])
                maxPeak = maxValues[i];
        }
        // Scale the values such that they fit the display size
        float floatCenter = view.getHeight() / 2.0f;
        // This is half the height less the margin on each side. With height 200 and margin 10, the
        // center is 100 and the scale is 90.
        float floatScale = (view.getHeight() - view.margin * 2) / 2.0f;
        int count = 0;
        for (int j = 0; j < sampleCount; j++) {
            float[] samples = view.samples;
            int k = count + 1;
            samples[count] = j;
            float[] samples1 = view.samples;
            int l = k + 1;
            // A value equal to maxPeak maps to center plus scale, which is 190 with the numbers
            // above.
            samples1[k] = (maxValues[j] / (float) maxPeak) * floatScale + floatCenter;
            float[] samples2 = view.samples;
            int i1 = l + 1;
            samples2[l] = j;
            float[] samples3 = view.samples;
            count = i1 + 1;
            samples3[i1] = floatCenter - (minValues[j] / (float) maxPeak) * floatScale;
        }

        view.duration = scale;
        view.updateCursor(startPosition);
        view.updateHandlePosition(endPosition, false);
        view.updateHandlePosition(offset, true);
        view.updateTimeLabels(false);
        view.invalidate();
        // The view leaves state 1 ("opening") only after it has been filled and positioned.
        view.setState(0);
    }
}
