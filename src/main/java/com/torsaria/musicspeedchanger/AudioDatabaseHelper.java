package com.torsaria.musicspeedchanger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

//Handles access to SQLite database
public final class AudioDatabaseHelper extends SQLiteOpenHelper {
	
	//Load waveform data
	public final PeakData loadWaveData(long wavDataInfoId) {
		// Loads the peaks stored under one mscWaveDataInfo id, ordered by row id so they come back
		// in insert order. With no rows, count is 0 and both arrays are empty.
		PeakData pd = new PeakData();
		int[] minPeaks = null;
		int[] maxPeaks = null;
		int count = 0;
		
		//Select values
		String selectQuery = "SELECT * FROM " + MSC_DATA_TABLE_NAME + " WHERE " + MSC_DATA_TABLE_COLUMN_PARENT + "=" + wavDataInfoId + " ORDER BY " + MSC_DATA_TABLE_COLUMN_ID;
		SQLiteDatabase db_readable = this.getReadableDatabase();
		Cursor cursor = db_readable.rawQuery(selectQuery, null);
		count = cursor.getCount();
		pd.count = count;
		
		//Create enough storage
		minPeaks = new int[count];
		maxPeaks = new int[count];
		int val_count = 0;
		if (cursor.moveToFirst()) {
			do {
				// Columns 2 and 3 are wavLeft and wavRight by position in the create statement.
				// They become minPeaks and maxPeaks, matching insertWaveData, which writes min
				// data to left and max data to right.
				minPeaks[val_count] = Integer.parseInt(cursor.getString(2)); //Left data
				maxPeaks[val_count] = Integer.parseInt(cursor.getString(3)); //Right data
				val_count++;
			} while (cursor.moveToNext());
		}
		cursor.close();
		db_readable.close();

		pd.minPeaks = minPeaks;
		pd.maxPeaks = maxPeaks;
		
		//Return peaks
		return pd;
	}
	
	//Open database
    public AudioDatabaseHelper(Context context) {
        // Version 2 makes SQLiteOpenHelper call onUpgrade for databases created at version 1.
        super(context, MSC_DB_NAME, null, MSC_DB_VERSION);
    }
    
    //Create database and structure
	public final void onCreate(SQLiteDatabase db) {
		// The column order here fixes the cursor indices used when loading: 0 id, 1 filename, 2
		// title, 3 artist, 4 to 9 the REAL columns.
		String queryCreateTable = "CREATE TABLE " + MSC_AUDIOFILES_TABLE_NAME + "(" +
				MSC_AUDIOFILES_TABLE_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				MSC_AUDIOFILES_TABLE_COLUMN_FILENAME + " TEXT," +
				MSC_AUDIOFILES_TABLE_COLUMN_TITLE + " TEXT, " +
				MSC_AUDIOFILES_TABLE_COLUMN_ARTIST + " TEXT, " +
				MSC_AUDIOFILES_TABLE_COLUMN_DURATION + " REAL, " +
				MSC_AUDIOFILES_TABLE_COLUMN_LEFTMARKER + " REAL, " +
				MSC_AUDIOFILES_TABLE_COLUMN_RIGHTMARKER + " REAL, " +
				MSC_AUDIOFILES_TABLE_COLUMN_CENTERMARKER + " REAL, " +
				MSC_AUDIOFILES_TABLE_COLUMN_PITCH + " REAL, " +
				MSC_AUDIOFILES_TABLE_COLUMN_TEMPO + " REAL" +
				" )";
        db.execSQL(queryCreateTable);
        createTables(db);
	}

	//Update database when version changes to previous tables
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Only the step from 1 to 2 is handled. It adds the two waveform tables and leaves
		// mscAudioFiles as is; any other version pair changes nothing.
		if (oldVersion == 1 && newVersion == 2) {
			createTables(db);
		}
	}

	//Create tables to store waveform data
	private static void createTables(SQLiteDatabase db) {
		// mscWaveDataInfo holds one waveform cache entry per audio file and dimension. mscWaveData
		// holds that entry's peak rows, linked by ref_id.
		String queryCreateTableWaveData = "CREATE TABLE " + MSC_DATA_INFO_TABLE_NAME + "(" +
				MSC_DATA_INFO_TABLE_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				MSC_DATA_INFO_TABLE_COLUMN_REF_ID + " INTEGER," +
				MSC_DATA_INFO_TABLE_COLUMN_DIME + " INTEGER" +
				" )";
        db.execSQL(queryCreateTableWaveData);
		String queryCreateTableWave = "CREATE TABLE " + MSC_DATA_TABLE_NAME + "(" +
				MSC_DATA_TABLE_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				MSC_DATA_TABLE_COLUMN_PARENT + " INTEGER," +
				MSC_DATA_TABLE_COLUMN_LEFT + " INTEGER, " +
				MSC_DATA_TABLE_COLUMN_RIGHT + " INTEGER" +
				" )";
        db.execSQL(queryCreateTableWave);
	}

	//Get existing file entry from database
	public final AudioFileEntry loadAudioFile(long fileId) {
		//Select all records for file ID
		String selectQuery = "SELECT  * FROM " + MSC_AUDIOFILES_TABLE_NAME + " WHERE " + MSC_AUDIOFILES_TABLE_COLUMN_ID + "=" + fileId;
	    // Returns null when no row has this id. Fields map to columns by position in the same
	    // order insertAudioFile writes them. A NULL REAL column makes parseFloat throw.
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.rawQuery(selectQuery, null);
	    AudioFileEntry audioFile = null;
	    if (cursor.moveToFirst()) {
	        audioFile = new AudioFileEntry();
			audioFile.fileId = Integer.parseInt(cursor.getString(0));
			audioFile.path = cursor.getString(1);
			audioFile.title = cursor.getString(2);
			audioFile.artist = cursor.getString(3);
			audioFile.duration = Float.parseFloat(cursor.getString(4));
			audioFile.leftMarker = Float.parseFloat(cursor.getString(5));
			audioFile.rightMarker = Float.parseFloat(cursor.getString(6));			
			audioFile.playPosition = Float.parseFloat(cursor.getString(7));
			audioFile.pitch = Float.parseFloat(cursor.getString(8));
			audioFile.tempo = Float.parseFloat(cursor.getString(9));
	    }
	    cursor.close();
	    db.close();
		return audioFile;
	}

	//Get list of files from database
	public final List loadAudioFiles() {
		//Get list of all files
	    List audioFileList = new ArrayList();
	    // Sorted by title. Entries whose file no longer exists on disk are left out of the result
	    // but stay in the database.
	    String selectQuery = "SELECT  * FROM " + MSC_AUDIOFILES_TABLE_NAME + " ORDER BY " + MSC_AUDIOFILES_TABLE_COLUMN_TITLE;
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.rawQuery(selectQuery, null);
	    if (cursor.moveToFirst()) {
	        do {
	            AudioFileEntry audioFile = new AudioFileEntry();
				audioFile.fileId = Integer.parseInt(cursor.getString(0));
				audioFile.path = cursor.getString(1);
				audioFile.title = cursor.getString(2);
				audioFile.artist = cursor.getString(3);
				audioFile.duration = Float.parseFloat(cursor.getString(4));
				audioFile.leftMarker = Float.parseFloat(cursor.getString(5));
				audioFile.rightMarker = Float.parseFloat(cursor.getString(6));			
				audioFile.playPosition = Float.parseFloat(cursor.getString(7));
				audioFile.pitch = Float.parseFloat(cursor.getString(8));
				audioFile.tempo = Float.parseFloat(cursor.getString(9));
				if (new File(audioFile.path).exists()) {
					audioFileList.add(audioFile);
				}
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
	    db.close();

	    return audioFileList;
	}
	
	//Insert new waveform data reference entry
	public final long insertWaveDataInfo(AudioFileEntry audioFile, int dimension) {
		// Returns the new row id, or -1 if the insert fails.
		SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put(MSC_DATA_INFO_TABLE_COLUMN_REF_ID, audioFile.fileId);
	    values.put(MSC_DATA_INFO_TABLE_COLUMN_DIME, dimension);
	    long audioFileId = db.insert(MSC_DATA_INFO_TABLE_NAME, null, values);
	    db.close();

		return audioFileId;
	}
	
	//Insert new file entry
	public final void insertAudioFile(AudioFileEntry newFile) {
		// The field-to-column mapping must stay identical to updateAudioFile and to the column
		// positions read in the load methods. fileId receives the new row id, or -1 on failure.
		SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put(MSC_AUDIOFILES_TABLE_COLUMN_FILENAME, newFile.path);
	    values.put(MSC_AUDIOFILES_TABLE_COLUMN_TITLE, newFile.title);
	    values.put(MSC_AUDIOFILES_TABLE_COLUMN_ARTIST, newFile.artist);
	    values.put(MSC_AUDIOFILES_TABLE_COLUMN_DURATION, newFile.duration);
	    values.put(MSC_AUDIOFILES_TABLE_COLUMN_LEFTMARKER, newFile.leftMarker);
	    values.put(MSC_AUDIOFILES_TABLE_COLUMN_RIGHTMARKER, newFile.rightMarker);
	    values.put(MSC_AUDIOFILES_TABLE_COLUMN_CENTERMARKER, newFile.playPosition);
	    values.put(MSC_AUDIOFILES_TABLE_COLUMN_PITCH, newFile.pitch);
	    values.put(MSC_AUDIOFILES_TABLE_COLUMN_TEMPO, newFile.tempo);
		newFile.fileId = db.insert(MSC_AUDIOFILES_TABLE_NAME, null, values);
	    db.close();
	}
	
	//Update existing file entry
	public final int updateAudioFile(AudioFileEntry existingFile) {
		// Returns the number of rows updated, which is 0 when fileId matches no row.
		SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put(MSC_AUDIOFILES_TABLE_COLUMN_FILENAME, existingFile.path);
	    values.put(MSC_AUDIOFILES_TABLE_COLUMN_TITLE, existingFile.title);
	    values.put(MSC_AUDIOFILES_TABLE_COLUMN_ARTIST, existingFile.artist);
	    values.put(MSC_AUDIOFILES_TABLE_COLUMN_DURATION, existingFile.duration);
	    values.put(MSC_AUDIOFILES_TABLE_COLUMN_LEFTMARKER, existingFile.leftMarker);
	    values.put(MSC_AUDIOFILES_TABLE_COLUMN_RIGHTMARKER, existingFile.rightMarker);
	    values.put(MSC_AUDIOFILES_TABLE_COLUMN_CENTERMARKER, existingFile.playPosition);
	    values.put(MSC_AUDIOFILES_TABLE_COLUMN_PITCH, existingFile.pitch);
	    values.put(MSC_AUDIOFILES_TABLE_COLUMN_TEMPO, existingFile.tempo);

	    // updating row
		int retVal = db.update(MSC_AUDIOFILES_TABLE_NAME, values, MSC_AUDIOFILES_TABLE_COLUMN_ID + " = ?", new String[] { String.valueOf(existingFile.fileId) });
	    db.close();
	    
	    return retVal;
	}

	//Save waveform data
	public final void insertWaveData(long dataInfoId, int[] waveMinData, int[] waveMaxData, int arraySize) {
		// All rows go into one transaction, so they commit together. arraySize must not exceed
		// either array length. Rows are inserted in array order, which loadWaveData restores by
		// ordering on id.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		for (int i = 0; i < arraySize; i++) {
			ContentValues values = new ContentValues();
			values.put(MSC_DATA_TABLE_COLUMN_PARENT, dataInfoId);
			values.put(MSC_DATA_TABLE_COLUMN_LEFT, waveMinData[i]);
			values.put(MSC_DATA_TABLE_COLUMN_RIGHT, waveMaxData[i]);
			db.insert(MSC_DATA_TABLE_NAME, null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	//Return data reference entry ID
	public final long findWaveDataInfoId(AudioFileEntry audioFile, int dimension) {
		// Returns -1 when no cache entry exists for this file and dimension. RenderThread treats a
		// negative result as the signal to rebuild the waveform. The id is parsed as an int.
		long retVal = -1;
		//Select reference by file ID and wave dimension
		String selectQuery = "SELECT " + MSC_DATA_INFO_TABLE_COLUMN_ID + " FROM " + MSC_DATA_INFO_TABLE_NAME + " WHERE " + MSC_DATA_INFO_TABLE_COLUMN_REF_ID + "=" + audioFile.fileId
				+ " AND " + MSC_DATA_INFO_TABLE_COLUMN_DIME + "=" + dimension;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			retVal = Integer.parseInt(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return retVal;
	}
	
	//Delete file from database
	public final void deleteAudioFile(AudioFileEntry oldFile) {
		// Deletes children before parents: peak rows for each info id first, then the info rows,
		// then the file row itself.
		SQLiteDatabase db = this.getWritableDatabase();
		//Select all records for file
		String selectQuery = "SELECT " + MSC_DATA_INFO_TABLE_COLUMN_ID + " FROM " + MSC_DATA_INFO_TABLE_NAME + " WHERE " + MSC_DATA_INFO_TABLE_COLUMN_REF_ID + "=" + oldFile.fileId;
	    Cursor cursor = db.rawQuery(selectQuery, null);
	    Vector infoIds = new Vector();
	    if (cursor.moveToFirst()) {
	        do {
	        	infoIds.add(Integer.parseInt(cursor.getString(0)));
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
	    
	    //Delete waveform data next
	    for (int i = 0; i < infoIds.size(); i++) {
		    db.delete(MSC_DATA_TABLE_NAME, MSC_DATA_TABLE_COLUMN_PARENT + " = ?", new String[] { String.valueOf((Integer)infoIds.elementAt(i)) });
	    }
	    //Delete data reference entries
	    db.delete(MSC_DATA_INFO_TABLE_NAME, MSC_DATA_INFO_TABLE_COLUMN_REF_ID + " = ?", new String[] { String.valueOf(oldFile.fileId) });
	    //Delete entry in file
	    db.delete(MSC_AUDIOFILES_TABLE_NAME, MSC_AUDIOFILES_TABLE_COLUMN_ID + " = ?", new String[] { String.valueOf(oldFile.fileId) });
	    
	    db.close();
	}
    
	//Version of database
    private static final int MSC_DB_VERSION = 2;
    //Name of database
    private static final String MSC_DB_NAME = "mscAudio";
    //Name of table for audio files
    private static final String MSC_AUDIOFILES_TABLE_NAME = "mscAudioFiles";
    //ID of file in table
    private static final String MSC_AUDIOFILES_TABLE_COLUMN_ID = "id";
    //Path and filename of file
    private static final String MSC_AUDIOFILES_TABLE_COLUMN_FILENAME = "filename";
    //Title of audio file
    private static final String MSC_AUDIOFILES_TABLE_COLUMN_TITLE = "title";
    //Artist of audio file
    private static final String MSC_AUDIOFILES_TABLE_COLUMN_ARTIST = "artist";
    //Duration of audio file
    private static final String MSC_AUDIOFILES_TABLE_COLUMN_DURATION = "duration";
    //Start marker
    private static final String MSC_AUDIOFILES_TABLE_COLUMN_LEFTMARKER = "leftmarker";
    //End marker
    private static final String MSC_AUDIOFILES_TABLE_COLUMN_RIGHTMARKER = "rightmarker";
    //Center marker
    private static final String MSC_AUDIOFILES_TABLE_COLUMN_CENTERMARKER = "centermarker";
    //Pitch shift
    private static final String MSC_AUDIOFILES_TABLE_COLUMN_PITCH = "pitch";
    //Tempo
    private static final String MSC_AUDIOFILES_TABLE_COLUMN_TEMPO = "tempo";
    //Name of table for waveform data details
    private static final String MSC_DATA_INFO_TABLE_NAME = "mscWaveDataInfo";
    //ID of waveform data details
    private static final String MSC_DATA_INFO_TABLE_COLUMN_ID = "id";
    //Reference to parent file
    private static final String MSC_DATA_INFO_TABLE_COLUMN_REF_ID = "wavRefFileId";
    //Wave dimension
    private static final String MSC_DATA_INFO_TABLE_COLUMN_DIME = "wavDimension";

    //Name of table for waveform data
    private static final String MSC_DATA_TABLE_NAME = "mscWaveData";
    //ID of data record
    private static final String MSC_DATA_TABLE_COLUMN_ID = "id";
    //Reference to parent table for data details
    private static final String MSC_DATA_TABLE_COLUMN_PARENT = "ref_id";
    //Left value
    private static final String MSC_DATA_TABLE_COLUMN_LEFT = "wavLeft";
    //Right value
    private static final String MSC_DATA_TABLE_COLUMN_RIGHT = "wavRight";
}
