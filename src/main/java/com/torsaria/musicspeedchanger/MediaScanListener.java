/*
 * Media scanner client for the main activity. Its connect and scan-complete callbacks both have
 * empty bodies, so scanning events trigger nothing here.
 */
package com.torsaria.musicspeedchanger;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient {
    final MainActivity activity;

    MediaScanListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMediaScannerConnected() {
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
    }
}
