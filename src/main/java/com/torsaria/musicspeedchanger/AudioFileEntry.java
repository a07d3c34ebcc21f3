/*
 * Record for one audio file in the gallery: its id, path, title, artist, timing markers, pitch and
 * tempo. Entries sort by title.
 */
package com.torsaria.musicspeedchanger;

import java.io.File;

/**
 * A list entry. -1 marks an unset id, duration, markers and play position.
 */
public final class AudioFileEntry implements java.lang.Comparable
{
	public long fileId = -1;
	public String path = null;
	public String title = null;
	public String artist = null;
	public float duration = -1;
	public float leftMarker = -1;
	public float rightMarker = -1;
	public float playPosition = -1;
	public float pitch = 0;
	public float tempo = 0;
	
	public AudioFileEntry()
	{
	}
	
	public AudioFileEntry(String path)
	{
		this.path = path;
		// The title starts as the last path element, so "/music/a.mp3" gives "a.mp3".
		this.title = extractFileName();
	}
	
	private String extractFileName()
	{
		File f = new File(path);
		return f.getName();
	}

	@Override
	public int compareTo(Object another)
	{
		AudioFileEntry compareTo = (AudioFileEntry)another;
		
		// Titles are compared case-insensitively; if either title is null, both sides fall back to
		// their file names, which requires both paths to be set.
		if(title != null && compareTo.title != null)
			return title.toLowerCase().compareTo(compareTo.title.toLowerCase());
		else
			return extractFileName().toLowerCase().compareTo(compareTo.extractFileName().toLowerCase());
	}
}
