package com.torsaria.musicspeedchanger;

import java.io.File;
import java.io.FilenameFilter;

final class AudioFileFilter implements FilenameFilter {
    final GalleryActivity activity;

    AudioFileFilter(GalleryActivity gallerytactivity) {
        activity = gallerytactivity;
    }

    @Override
    public final boolean accept(File file, String s) {
        // Matches the name suffix only, ignoring case. "Song.MP3" passes, and so does a name
        // ending in "xmp3" with no dot.
        return s.toLowerCase().endsWith("wav") || s.toLowerCase().endsWith("mp3") || s.toLowerCase().endsWith("ogg") || s.toLowerCase().endsWith("m4a");
    }
}
