/*
 * Runnable that builds and shows the export-failure alert on the RenderThread's activity, with a
 * localized title and message and an OK button whose handler does nothing. Android UI work such as
 * this belongs on the main thread.
 */
package com.torsaria.musicspeedchanger;

final class ExportErrorDialog implements Runnable {
    final RenderThread task;

    ExportErrorDialog(RenderThread task) {
        this.task = task;
    }

    @Override
    public final void run() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(task.activity);
        builder.setTitle(task.activity.getResources().getString(R.string.txt_error));
        builder.setMessage(task.activity.getResources().getString(R.string.txt_export_error));
        builder.setPositiveButton(task.activity.getResources().getString(R.string.txt_ok), new ExportErrorOkListener(this));
        builder.create().show();
    }
}
