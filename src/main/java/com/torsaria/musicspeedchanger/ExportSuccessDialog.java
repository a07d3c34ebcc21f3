/*
 * Runnable that shows the export-success alert on the RenderThread's activity. The message is the
 * success text, a space and the task's outputPath. Close does nothing of its own, while the
 * neutral Open button goes to OpenExportListener.
 */
package com.torsaria.musicspeedchanger;

final class ExportSuccessDialog implements Runnable {
    final RenderThread task;

    ExportSuccessDialog(RenderThread task) {
        this.task = task;
    }

    @Override
    public final void run() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(task.activity);
        builder.setTitle(task.activity.getResources().getString(R.string.txt_success));
        builder.setMessage(task.activity.getResources().getString(R.string.txt_export_success) + " " + task.outputPath);
        builder.setPositiveButton(task.activity.getResources().getString(R.string.txt_close), new ExportSuccessCloseListener(this));
        builder.setNeutralButton(task.activity.getResources().getString(R.string.txt_open), new OpenExportListener(this));
        builder.create().show();
    }
}
