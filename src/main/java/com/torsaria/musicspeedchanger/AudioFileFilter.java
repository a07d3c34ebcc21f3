/*
 * Filename filter that ignores the directory and accepts names whose lowercased form ends in wav,
 * mp3, ogg or m4a.
 */
package com.torsaria.musicspeedchanger;

import java.io.File;
import java.io.FilenameFilter;

final class AudioFileFilter implements FilenameFilter {
    final GalleryActivity activity;

    AudioFileFilter(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean accept(File dir, String name) {
        // No dot is required, so "Song.MP3" and "demowav" both pass.
        return name.toLowerCase().endsWith("wav") || name.toLowerCase().endsWith("mp3") || name.toLowerCase().endsWith("ogg") || name.toLowerCase().endsWith("m4a");
    }
}
