/*
 * Single shared store of user settings backed by the "MSC" shared preferences, plus helpers that
 * build the music and export paths on external storage. getInstance loads the values once; later
 * changes live in the fields until save writes them all back.
 */
package com.torsaria.musicspeedchanger;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public final class Settings
{
	private static Settings instance = null;
	
	public boolean firstStart = true;
	public boolean enableAAFilter;
	public boolean enableQuickseek;
	public boolean doLoop;
	public boolean playLeft;
	public boolean playRight;
	public int volume;
	public int mp3Bitrate;
	public boolean reduceVocals;
	public boolean enableScreenRotation;
	public long lastOpenedFileId;
	public String email;
	public String serial;
	
	// Get the instance of the Settings class
	public static Settings getInstance(Context context)
	{
		// With no instance yet and a null context, null is returned; once an instance exists,
		// later contexts are ignored.
		if(instance == null && context != null)
		{
			instance = new Settings(context);
		}
		
		return instance;
	}
	
	@SuppressWarnings("deprecation")
	public static String getMusicDirectory()
	{
		String musicDir = null;
		
		// Before Froyo the storage root is used, and from then on the public Music directory; both
		// branches end the path with a slash.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			musicDir = Environment.getExternalStorageDirectory().toString() + "/";
		else
			musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString() + "/";
		
		// Create the directory
		File f = new File(musicDir);
		// mkdirs returns false when the directory already exists; either way the path is returned.
		f.mkdirs();
		
		return musicDir;
	}
	
	@SuppressWarnings("deprecation")
	public static String buildOutputPath(String sourcePath, String prefix, String extension)
	{
		String musicDir = null;
		
		// Exports go into an MSC subfolder of the same base as getMusicDirectory.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			musicDir = Environment.getExternalStorageDirectory().toString() + "/MSC/";
		else
			musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString() + "/MSC/";
		
		// Create the directory
		File f = new File(musicDir);
		f.mkdirs();
		
		// Make sure the directory ends with a slash
		if(!musicDir.endsWith("/"))
			musicDir += "/";
		
		// Create the directory
		f = new File(musicDir);
		f.mkdirs();
		
		// The extension is cut only when the dot comes after the first character, so ".hidden"
		// with extension "wav" becomes ".hidden.wav".
		String fileName = new File(sourcePath).getName();
		
		// Cut the file extension
		if(fileName.lastIndexOf(".") > 0)
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
		
		fileName += "." + extension;
		
		// Example: source "/x/song.mp3", prefix "fast_" and extension "wav" give
		// MSC/fast_song.wav. If that exists, fast_1_song.wav is tried, then fast_2_song.wav, until
		// a free name is found.
		f = new File(musicDir + prefix + fileName);
		int count = 0;
		
		// Find a file name that does not exist yet
		while(f.exists())
		{
			count++;
			f = new File(musicDir + prefix + count + "_" + fileName);
		}

		return f.getAbsolutePath();
	}
	
	// Load the settings
	private Settings(Context context)
	{
		// For absent keys, the defaults turn on first start, the AA filter, looping and both
		// channels. Quickseek, vocal reduction and rotation default to off, volume to 100, bitrate
		// to 192 and the last file to -1.
		SharedPreferences p = context.getSharedPreferences("MSC", Context.MODE_PRIVATE);

		firstStart = p.getBoolean("firstStart", true);
		enableAAFilter = p.getBoolean("enableAAFilter", true);
		enableQuickseek = p.getBoolean("enableQuickseek", false);
		doLoop = p.getBoolean("doLoop", true);
		playLeft = p.getBoolean("playLeft", true);
		playRight = p.getBoolean("playRight", true);
		volume = p.getInt("volume", 100);
		mp3Bitrate = p.getInt("mp3Bitrate", 192);
		reduceVocals = p.getBoolean("reduceVocals", false);
		enableScreenRotation = p.getBoolean("enableScreenRotation", false);
		lastOpenedFileId = p.getLong("lastOpenedFileId", -1);
		email = p.getString("email", "");
		serial = p.getString("serial", "");
	}
	
	//Save the settings
	public void save(Context context)
	{
		SharedPreferences.Editor edit = context.getSharedPreferences("MSC", Context.MODE_PRIVATE).edit();
		
		edit.putBoolean("firstStart", firstStart);
		edit.putBoolean("enableAAFilter", enableAAFilter);
		edit.putBoolean("enableQuickseek", enableQuickseek);
		edit.putBoolean("doLoop", doLoop);
		edit.putBoolean("playLeft", playLeft);
		edit.putBoolean("playRight", playRight);
		edit.putInt("volume", volume);
		edit.putInt("mp3Bitrate", mp3Bitrate);
		edit.putBoolean("reduceVocals", reduceVocals);
		edit.putLong("lastOpenedFileId", lastOpenedFileId);
		edit.putBoolean("enableScreenRotation", enableScreenRotation);
		edit.putString("email", email);
		edit.putString("serial", serial);
		
		// On commit, Android applies clear() before the puts regardless of call order, so
		// afterwards the file holds exactly these keys.
		edit.clear().commit();
	}
}
