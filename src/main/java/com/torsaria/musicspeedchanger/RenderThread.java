package com.torsaria.musicspeedchanger;

import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

//Handle background rendering tasks
final class RenderThread extends Thread {

    /**
     * Activity reference
     */
    final MainActivity activity;

    /**
     * Synchronize thread
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Synchronize thread
     */
    private Condition condition = lock.newCondition();

    /**
     * Render thread was notified for actual task
     */
    private boolean wakeRequested = false;

    /**
     * Cancel request
     */
    private boolean cancelled = false;

    /**
     * UI handler
     */
    private Handler handler = new Handler();

    /**
     * Current rendering task
     */
    private int task = 0;

    /**
     * Output format index for export
     */
    private int format = 0;

    /**
     * Output path for exported file
     */
    String outputPath = null;

    /**
     * Progress dialog with export progress
     */
    private ProgressDialog progressDialog = null;

    /**
     * Initializes a new instance of the RenderThread class.
     *
     * @param a Activity reference
     */
    RenderThread(MainActivity a) {
        this.activity = a;
    }

    /**
     * Cancel rendering thread
     */
    public final void cancel() {
        // wakeRequested is set as well as signalling, so the loop also sees the cancel when it was
        // not yet waiting. run() checks cancelled before it waits again.
        lock.lock();
        this.cancelled = true;
        wakeRequested = true;
        condition.signal();
        lock.unlock();
    }

    /**
     * Set output format index for export
     *
     * @param format output format index for export
     */
    public final void setFormat(int format) {
        lock.lock();
        this.format = format;
        lock.unlock();
    }

    /**
     * Set progress dialog
     *
     * @param progressDialog progress dialog
     */
    public final void setProgressDialog(ProgressDialog progressDialog) {
        lock.lock();
        this.progressDialog = progressDialog;
        lock.unlock();
    }

    /**
     * Set output path
     *
     * @param outputPath Output path for exported file
     */
    public final void setOutputPath(String outputPath) {
        lock.lock();
        this.outputPath = outputPath;
        lock.unlock();
    }

    /**
     * Start rendering thread
     */
    public final void startRendering() {
        // The first call starts the thread, and later calls wake the waiting loop. Thread.start
        // may be called only once, so isAlive guards it.
        this.cancelled = false;
        if (!this.isAlive()) {
            //Start thread
            this.start();
        } else {
            //Wake thread
            wakeRequested = true;
            lock.lock();
            condition.signal();
            lock.unlock();
        }
    }

    /**
     * Set actual rendering task
     *
     * @param task rendering task
     */
    public final void setTask(int task) {
        // Callers set the task and any export fields before startRendering. Setting wakeRequested
        // here keeps the loop from waiting if it reaches the wait check before the signal arrives.
        lock.lock();
        //Set task and wake thread
        wakeRequested = true;
        this.task = task;
        lock.unlock();
    }

    /**
     * Each pass runs the current task, then waits on the condition unless a wake was already
     * requested. Task 0 plays, 1 loads the current file, 3 exports, and other values do nothing.
     * The same task reruns on every wake, so setTask must come before startRendering.
     */
    @Override
    public final void run()  {
        try {
            while (!cancelled) {
                try {
                    wakeRequested = false;
                    // The empty lock and unlock pair waits for any setter holding the lock to
                    // finish before task and the export fields are read.
                    lock.lock();
                    lock.unlock();
                    //Which action is requested?
                    switch (task) {
                        case 0:
                            //Play audio
                            MainActivity.requestPlayStart(activity);
                            // Each playback start gets a fresh buffer of bufferSize bytes.
                            activity.playAudioFile(new byte[activity.bufferSize]);
                            break;

                        case 1: {
                            //Last opened file
                            activity.settings.lastOpenedFileId = -1L;
                            activity.settings.save(activity);

                            int errorCode = 0;
                            if (activity.needsWaveReload) {
                                //Reopen file
                                if (!activity.openAudioFile(activity.currentFile.path)) {
                                    Log.e("MSC", "Error opening audio file");
                                    errorCode = 1;
                                }
                            }

                            //Load audio information, rebuild waveform if nothing is cached
                            if (errorCode == 0 && !activity.getAudioFileInfo(activity.lastWaveWidth,
                                    activity.waveDataStore.findWaveDataInfoId(activity.currentFile, activity.lastWaveWidth) < 0)) {
                                Log.e("MSC", "Error loading audio information");
                                errorCode = 1;
                            }

                            if (errorCode == 0) {
                                handler.post(new LoopUpdateRunnable(this));
                                activity.settings.lastOpenedFileId = activity.currentFile.fileId;
                                activity.settings.save(activity);
                            }

                            if (errorCode != 0) {
                                // On failure RedrawRunnable2 is posted instead of the loop update,
                                // and the saved last file id stays -1.
                                handler.post(new RedrawRunnable2(this));
                            }
                            break;
                        }

                        // Export uses the outputPath, format and progressDialog set by
                        // ExportDialogListener. The dialog is dismissed whether or not saving
                        // succeeded, and the path goes to mediaScanner only on success.
                        case 3:
                            //Export audio file
                            boolean saveSuccess = activity.saveAudioFile(outputPath, format, activity.settings.mp3Bitrate);

                            //Hide processing dialog
                            progressDialog.dismiss();
                            //Show success dialog
                            if (saveSuccess) {
                                activity.mediaScanner.scanFile(outputPath, null);
                                handler.post(new ExportSuccessDialog(this));
                            } else
                                handler.post(new ExportErrorDialog(this));
                            break;

                        default:
                            break;
                    }

                    // A wake requested while a task ran skips the wait, so that request is not
                    // lost. A cancel leaves the loop.
                    if (!cancelled) {
                        lock.lock();
                        if (!wakeRequested)
                            condition.await();
                        wakeRequested = false;
                        lock.unlock();
                    } else
                        break;
                } catch (Exception e) {
                    // A failing task is logged and the loop goes on, so one exception does not end
                    // the thread.
                    Log.e("MSC", "Rendering thread crashed");
                }
            }
        } catch (Exception e) {e.printStackTrace();}
    }
}
