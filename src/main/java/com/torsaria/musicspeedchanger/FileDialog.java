/*
 * An activity that lets the user walk down and up through folders. onCreate wires the list and the
 * Select and Cancel buttons, then shows the START_PATH folder, or "/" when the extra is absent.
 * Each tap in onItemClick builds a File from selectedPath and the tapped name and calls showFolder
 * again. selectedPath and folders are the shared state, and showFolder replaces both together. The
 * adapter is backed directly by the folders list, so notifyDataSetChanged is what makes a new
 * listing visible.
 */
package com.torsaria.musicspeedchanger;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder chooser. It starts in the START_PATH extra and lists the sub-folders of the current
 * folder, with ".." to go up; a tap enters a folder. Select returns the current folder under
 * RESULT_PATH.
 */
public class FileDialog extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * The folder shown now
	 */
	String selectedPath = null;
	private final List<String> folders = new ArrayList<>();
	private ArrayAdapter<String> adapter = null;
	private TextView pathText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_dialog);
		pathText = (TextView) findViewById(R.id.textViewPath);
		ListView list = (ListView) findViewById(android.R.id.list);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, folders);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		findViewById(R.id.btnSelect).setOnClickListener(new FileDialogOkListener(this));
		findViewById(R.id.btnCancel).setOnClickListener(new FileDialogCancelListener(this));
		String startPath = getIntent().getStringExtra("START_PATH");
		showFolder(new File(startPath != null ? startPath : "/"));
	}

	/**
	 * Lists the folder's sub-folders. A folder that cannot be read shows an alert, and the
	 * current folder stays.
	 */
	private void showFolder(File folder) {
		File[] children = folder.listFiles();
		if (children == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.txt_folder_error));
			builder.setPositiveButton(getResources().getString(R.string.txt_ok), new FileDialogNoOpListener(this));
			builder.create().show();
			// When a tap leads to an unreadable folder, the previous listing stays. Only on the
			// first call, when nothing is shown yet, does it go on with an empty listing, so a
			// path still appears.
			if (selectedPath != null) {
				return;
			}
			children = new File[0];
		}
		selectedPath = folder.getAbsolutePath();
		pathText.setText(selectedPath);
		List<String> names = new ArrayList<>();
		for (File child : children) {
			// Plain files are left out, because only directories can be entered.
			if (child.isDirectory()) {
				names.add(child.getName());
			}
		}
		Collections.sort(names);
		folders.clear();
		// The root has no parent, so ".." is not offered there. In any other folder ".." is row 0
		// and the sorted names follow it, which puts the first sub-folder at position 1.
		if (folder.getParentFile() != null) {
			folders.add("..");
		}
		folders.addAll(names);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// onCreate always sets selectedPath through its first showFolder call, so it is not null
		// by the time a row can be tapped.
		File current = new File(selectedPath);
		String name = folders.get(position);
		showFolder("..".equals(name) ? current.getParentFile() : new File(current, name));
	}
}
