package com.torsaria.musicspeedchanger;

import android.app.ProgressDialog;
import android.content.DialogInterface;

//Select a new format and export file
final class ExportDialogListener implements DialogInterface.OnClickListener {

    /**
     * Activity reference
     */
	final MainActivity activity;
	
	/**
	 * Initializes a new instance of the ExportDialogListener class.
	 * 
	 * @param a Activity reference
	 */
	ExportDialogListener(MainActivity a) {
		this.activity = a;
	}

	/**
	 * Called with the index of the chosen list item: 0 exports as wav, 1 as mp3. The same index is
	 * passed on to the render thread as the output format.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		//Stop playback
		this.activity.pauseAtEnd();
		
		//Get selected file format
		String fileType = null;
		switch (which) {
			case 0:
				//Wave audio file
				fileType = "wav";
				break;

			case 1:
				//MP3 audio file
				fileType = "mp3";
				break;
		}
		String filePath = Settings.buildOutputPath(this.activity.currentFile.path, "msc_", fileType);
		
		//Open progress dialog
		ProgressDialog pd = ProgressDialog.show(this.activity, "", this.activity.getResources().getString(R.string.export_wait), true);
		
		//Export file
		this.activity.renderThread.setFormat(which);
		this.activity.renderThread.setOutputPath(filePath);
		this.activity.renderThread.setProgressDialog(pd);
		// Task 3 selects the export branch in RenderThread.run. The path, index and dialog setters
		// above must run before startRendering so the thread reads them.
		this.activity.renderThread.setTask(3);
		this.activity.renderThread.startRendering();
	}
}
