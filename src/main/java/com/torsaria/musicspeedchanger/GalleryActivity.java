package com.torsaria.musicspeedchanger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity that renders the "library" view 
 * 
 */
public class GalleryActivity extends Activity {
	
	// Controls in UI
    private Button loadFileButton = null;    
    private Button loadFolderButton = null;
    private Button refreshButton = null;
    private EditText searchField = null;
    
    // Needed for ListView
    ListView audioListView = null;
    AudioFileAdapter adapter = null;
    List audioFiles = null;
    
    List filteredFiles = new ArrayList(); // search results, and entries added from a selected folder
    
    // Used to differentiate when an activity calls back
    public  final int requestFile = 1;
    public  final int requestFolder = 2;

    // Used for database access
    AudioDatabaseHelper library = null;
    
	/**
	 * Resolves the file path of a content Uri and adds it to the library
	 */
	private void loadSelectedUri(Uri inputUri)
	{
        String filePath = null;	
        
        // Android SDK 19+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
        	 Uri contentUri = inputUri;  // End result (can be Images or Video or Audio)
        	 
        	// DocumentProvider
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(this, inputUri)) {
                // ExternalStorageProvider
                if ("com.android.externalstorage.documents".equals(contentUri.getAuthority())) {
                    final String docId = DocumentsContract.getDocumentId(contentUri);
                    // Document ids here take the form "volume:relative/path". Only the "primary"
                    // volume is mapped, so any other volume leaves filePath null and nothing is
                    // added.
                    final String[] split = docId.split(":");
                    final String type = split[0];

                    if ("primary".equalsIgnoreCase(type)) {
                        filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }

                    // DownloadsProvider
                } else if ("com.android.providers.downloads.documents".equals(contentUri.getAuthority())) {

                    final String id = DocumentsContract.getDocumentId(contentUri);
                    // A "raw:" id holds the file path itself. A purely numeric id is appended to
                    // the public downloads Uri as the row id; any other id leaves filePath null.
                    if (id.startsWith("raw:")) {
                        filePath = id.substring(4);
                    } else if (TextUtils.isDigitsOnly(id)) {
                        final Uri contentUri2 = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                        filePath = DataPaths.queryFilePath(this, contentUri2, null, null);
                    }
                }
                else if ("com.android.providers.media.documents".equals(contentUri.getAuthority())) {

                    final String docId = DocumentsContract.getDocumentId(contentUri);
                    final String[] split = docId.split(":");
                    final String type = split[0];
                    // The media type prefix picks the MediaStore table, and the part after the
                    // colon is matched against _id.
                    contentUri = null;

                    if ("image".equals(type)) {
                    	contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                    	contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                    	contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    final String selection = "_id=?";
                    final String[] selectionArgs = new String[] {
                            split[1]
                    };
                    
                    filePath = DataPaths.queryFilePath(this, contentUri, selection, selectionArgs);
                }
            }

            else{
                if ("content".equalsIgnoreCase(contentUri.getScheme())) {
                	// For this authority, the last path segment is used directly as the file path
                	// without a query.
                	if ("com.google.android.apps.photos.content".equals(contentUri.getAuthority()))
                		filePath = contentUri.getLastPathSegment();
                	else
                        filePath = DataPaths.queryFilePath(this, contentUri, null, null);
                }
                else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
                	filePath = contentUri.getPath();
                }
            }
        }        
        // Prior to Android SDK 19
        else
        {
    		String[] proj = { MediaStore.Audio.Media.DATA };
    		// Before SDK 19, the path is read from the DATA column. If that yields nothing, the
    		// raw Uri path is used instead.
    		Cursor cursor = managedQuery(inputUri, proj, null, null, null);
    		if (cursor != null) {
    			int column_index = cursor
    					.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
    			if (cursor.moveToFirst())
    				filePath = cursor.getString(column_index);
    		}

    		if (filePath == null)
 			   filePath = inputUri.getPath();
        }

        // Ultimate check
		if (filePath != null)
		{
			AudioFileEntry entry = new AudioFileEntry(filePath);
			library.insertAudioFile(entry);
			audioFiles.add(entry);
			// A new adapter is built over the same audioFiles list, so both adapters see the
			// appended entry.
			adapter = new AudioFileAdapter(this, this, audioFiles);	
			audioListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			// Return the entry id as a result
			Intent resultIntent = new Intent();
			// The caller reads the new entry's id back under "audio_file_id".
			resultIntent.putExtra("audio_file_id", entry.fileId);
			// When this activity is embedded in a parent activity, the result is set on the parent
			// instead.
			if (this.getParent() == null)
			{
				setResult(RESULT_OK, resultIntent);
			}
			else
			{
				getParent().setResult(RESULT_OK, resultIntent);
			}
			
			// Close the audio selector
			this.onBackPressed();
		}
	}

	/**
	 * Shows a dialog with the details of an entry, where title and artist can be edited
	 */
	static void showFileInfoDialog(GalleryActivity activity, AudioFileEntry entry)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getResources().getString(R.string.info));
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_file_info, null);
		EditText titleText = (EditText) view.findViewById(R.id.editTextTitle);
		EditText artistText = (EditText) view.findViewById(R.id.editTextArtist);
		TextView miscText = (TextView) view.findViewById(R.id.textViewMisc);
		titleText.setText(entry.title);
		artistText.setText(entry.artist);
		
		StringBuffer buffer = new StringBuffer();
		// Values of zero or below are left out of the info text, so only fields with a positive
		// value are listed.
		if (entry.duration > 0.0F)
		{
			buffer.append(activity.getResources().getString(R.string.txt_duration) + ": " + String.format("%.2f", entry.duration) + "s");
			buffer.append("\n");
		}
		if (entry.tempo > 0.0F)
		{
			buffer.append(activity.getResources().getString(R.string.txt_tempo) + ": " + String.format("%.2f", entry.tempo));
			buffer.append("\n");
		}
		if (entry.pitch > 0.0F)
		{
			buffer.append(activity.getResources().getString(R.string.txt_pitch) + ": " + String.format("%.1f", entry.pitch));
			buffer.append("\n");
		}
		if (entry.leftMarker > 0.0F)
		{
			buffer.append(activity.getResources().getString(R.string.txt_left_marker) + ": " + String.format("%.2f", entry.leftMarker) + "s");
			buffer.append("\n");
		}
		if (entry.rightMarker > 0.0F)
		{
			buffer.append(activity.getResources().getString(R.string.txt_right_marker) + ": " + String.format("%.2f", entry.rightMarker) + "s");
			buffer.append("\n");
		}
		if (entry.playPosition > 0.0F)
		{
			buffer.append(activity.getResources().getString(R.string.txt_play_position) + ": " + String.format("%.2f", entry.playPosition) + "s");
			buffer.append("\n");
		}
		miscText.setText(buffer.toString());
		
		builder.setPositiveButton(activity.getResources().getString(R.string.txt_save), new RenameConfirmListener(activity, entry, artistText, titleText));
		builder.setNegativeButton(activity.getResources().getString(R.string.txt_close), new DialogDismissListener(activity));
		builder.setView(view);
		builder.create().show();
	}
	
	/**
	 * Called when an activity hands back its result
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			   // A file request returns a Uri in the data, while a folder request returns a path
			   // string under "RESULT_PATH".
			   if (requestCode == requestFile)
			   {
				   Uri loadedFileUri = data.getData();
				   loadSelectedUri(loadedFileUri);
			   }		
			   else if (requestCode == requestFolder)
			   {
				   String resultPath = data.getStringExtra("RESULT_PATH");
				   if (resultPath != null)
				   {
					   File dir = new File(resultPath);
					   // Only the direct children accepted by AudioFileFilter are taken, because
					   // listFiles does not descend into subfolders. A folder that cannot be listed
					   // gives null and adds nothing.
					   File[] files = dir.listFiles(new AudioFileFilter(this));
					   
					   for (int i = 0; files != null && i < files.length; i++)
					   {
							AudioFileEntry entry = new AudioFileEntry(files[i].getAbsolutePath());
							library.insertAudioFile(entry);
							audioFiles.add(entry);	
							// filteredFiles also receives entries from a folder scan;
							// single-file loads are not added to it.
							filteredFiles.add(entry);
					   }
					   
					   // The existing adapter already wraps audioFiles, so a notify is enough. New
					   // entries are appended after the sorted ones and are not re-sorted.
					   adapter.notifyDataSetChanged();
				   }
			   }
		}
	}
	
	/**
	 * Creates the gallery UI
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		
		library = new AudioDatabaseHelper(this);
		this.loadFileButton = (Button)this.findViewById(R.id.btnLoadFile);
		this.loadFolderButton = (Button)this.findViewById(R.id.btnLoadFolder);
		this.refreshButton = (Button)this.findViewById(R.id.btnRefreshGallery);
		this.searchField = (EditText)this.findViewById(R.id.edtSearchGallery);
		this.audioListView = (ListView)this.findViewById(R.id.listViewAudio);	
		audioFiles = library.loadAudioFiles();
		// The list is sorted only once, at load time; later additions keep their insertion order.
		Collections.sort(audioFiles);
		adapter = new AudioFileAdapter(this, this, audioFiles);	
		audioListView.setAdapter(adapter);
		
		// When clicked on an item (choose audio file)
		audioListView.setOnItemClickListener(new FileItemClickListener(this));
		this.loadFileButton.setOnClickListener(new OnLoadFileClick(this));
		this.loadFolderButton.setOnClickListener(new OpenFileClickListener(this));
		this.refreshButton.setOnClickListener(new RefreshClickListener(this));
		this.searchField.addTextChangedListener(new SearchTextWatcher(this));
		
		// Check intent for file open requests
		Intent i = getIntent();
		// Missing extras, a missing key or a failed load all end up here, so a plain launch simply
		// shows the library.
		try
		{
			Bundle b = i.getExtras();
			Uri loadedUri = (Uri)b.get("EXTRA_REQUEST_FILE_OPEN_URI");
			loadSelectedUri(loadedUri);
		} catch (Exception ex)
		{
			// No file open request was passed
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_gallery, menu);
		return true;
	}
	
	/**
	 * Overridden menu item handler that is clicked on
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item id, including ones that are not handled, returns true.
		boolean result = true;
		
	    switch (item.getItemId()) {
	        case R.id.menu_removeall:
	        {
	        	// Confirm before removing all entries
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.txt_remove_entries));
				builder.setMessage(getResources().getString(R.string.txt_remove_entries_alert));
				builder.setPositiveButton(getResources().getString(R.string.txt_remove),  new ClearAllListener(this));	
				builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogCancelListener(this));		
				builder.create().show();	       
	        }      	
	        break;
	        default:
	           break;
	    }
		
	    return result;
	}

}
