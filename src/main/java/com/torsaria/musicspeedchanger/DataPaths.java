/*
 * Holds one static helper that queries only the _data column for a Uri and returns the first row's
 * string. The cursor is closed in finally on every exit, including a throw.
 */
package com.torsaria.musicspeedchanger;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Resolves content Uris to file paths.
 */
final class DataPaths {
	private DataPaths() {
	}

	/**
	 * The _data column of the first row that the query gives, or null.
	 */
	static String queryFilePath(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			// A null cursor and an empty result both give null. getColumnIndexOrThrow throws if
			// the returned cursor lacks a _data column.
			cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
