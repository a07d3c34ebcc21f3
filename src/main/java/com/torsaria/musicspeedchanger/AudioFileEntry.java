package com.torsaria.musicspeedchanger;

import java.io.File;

/**
 * A list entry. -1 marks an unset id, speed, pitch, tempo and balance.
 */
public final class AudioFileEntry implements java.lang.Comparable
{
	public long fileId = -1;
	public String path = null;
	public String title = null;
	public String artist = null;
	public float speed = -1;
	public float pitch = -1;
	public float tempo = -1;
	public float balance = -1;
	public float leftGain = 0;
	public float rightGain = 0;
	
	public AudioFileEntry()
	{
	}
	
	public AudioFileEntry(String path)
	{
		this.path = path;
		this.title = extractFileName();
	}
	
	private String extractFileName()
	{
		File f = new File(path);
		return f.getName();
	}

	/**
	 * Sorts by title, ignoring case. If either title is null it compares file names taken from the
	 * paths, so both paths must be non-null.
	 */
	@Override
	public int compareTo(Object another)
	{
		AudioFileEntry compareTo = (AudioFileEntry)another;
		
		if(title != null && compareTo.title != null)
			return title.toLowerCase().compareTo(compareTo.title.toLowerCase());
		else
			return extractFileName().toLowerCase().compareTo(compareTo.extractFileName().toLowerCase());
	}
}
