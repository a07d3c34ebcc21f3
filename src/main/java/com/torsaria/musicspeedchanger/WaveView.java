package com.torsaria.musicspeedchanger;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceView;

/**
 * Draws a waveform with a timeline, a playback cursor and start/end selection handles, and lets
 * the user drag them. Positions are x pixels. Time maps to pixels as time / duration *
 * (samples.length / 4): 30 s of a 120 s file over 1600 floats gives x = 100.
 */
public class WaveView extends SurfaceView {

	private Paint textPaint = null,
			titlePaint = null,
			gridPaint = null,
			markerPaint = null,
			dashPaint = null,
			fillPaint = null,
			borderPaint = null;
	/**
	 * Handler() binds to the looper of the thread that builds the view, so loadSamples may be
	 * called from other threads.
	 */
	final Handler handler = new Handler();
	/**
	 * state: 0 normal, 1 opening a file, 2 opening failed. Touches act only at 0 or below.
	 */
	int margin = 5,
			state = 0;
	float duration = 0;
	// Times in seconds, then the pitch in semitones and the tempo change in percent
	private float startTime = 0,
			endTime = 0,
			currentTime = 0,
			pitch = 0,
			tempo = 0;
	/**
	 * Line endpoints for Canvas.drawLines, four floats (x0, y0, x1, y1) per line. samples.length /
	 * 4 is taken as the waveform width in pixels. Null until data is loaded.
	 */
	float[] samples = null;
	// Values measured in pixels
	private int startSample = 10,
			endSample = 400,
			cursorSample = 0;
	/**
	 * -1 nothing dragged, 0 start handle, 1 cursor, 2 end handle.
	 */
	private short dragTarget = -1;
	private PointF touchStart = null;
	private RectF cursorRect = null,
			startRect = null,
			endRect = null;
	/**
	 * Half the width of an "00:00" label. Used to center labels and to space the timeline.
	 */
	private float halfLabelWidth = 0;
	/**
	 * Index 0 holds the cursor's time; indices from 1 are the timeline ticks.
	 */
	private String[] timeLabels = null;
	private WaveCallback listener = null;

	// *** CONSTRUCTOR *** //
	public WaveView(Context context) {
		super(context);
		initPaints();
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public WaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	// *** PRIVATE METHODS *** //

	/**
	 * Creates and initializes the Paints that we will use for drawing the UI.
	 */
	private void initPaints(){
		// SurfaceView skips onDraw by default, so without this nothing below is drawn.
		setWillNotDraw(false);
		touchStart = new PointF(-1, -1);

		// Paint
		this.textPaint = new Paint();
		this.textPaint.setColor(Color.WHITE);
		this.textPaint.setShadowLayer(1.9f, 0.5f, 0.5f, Color.DKGRAY);
		this.textPaint.setStyle(Paint.Style.STROKE);
		this.textPaint.setStrokeWidth(1);
		this.textPaint.setAntiAlias(true);
		this.textPaint.setFakeBoldText(true);
		this.textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		this.textPaint.setTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 12, this.getResources().getDisplayMetrics()));
		// Must follow setTextSize, or the width is measured at the default size.
		this.halfLabelWidth = this.textPaint.measureText("00:00") / 2;

		this.titlePaint = new Paint();
		this.titlePaint.setColor(Color.WHITE);
		this.titlePaint.setShadowLayer(0.0f, 0.0f, 0.0f, 0x00000000);
		this.titlePaint.setStyle(Paint.Style.FILL);
		this.titlePaint.setStrokeWidth(1);
		this.titlePaint.setAntiAlias(false);
		this.titlePaint.setFakeBoldText(false);
		this.titlePaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		int textSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 14, this.getResources().getDisplayMetrics());
		this.titlePaint.setTextSize(textSize);

		this.gridPaint = new Paint();
		this.gridPaint.setColor(Color.WHITE);
		this.gridPaint.setStyle(Paint.Style.STROKE);
		this.gridPaint.setStrokeWidth(1);

		this.markerPaint = new Paint();
		this.markerPaint.setColor(Color.RED);
		this.markerPaint.setStyle(Paint.Style.STROKE);
		this.markerPaint.setStrokeWidth(2);
		this.markerPaint.setAntiAlias(true);

		this.dashPaint = new Paint();
		this.dashPaint.setColor(Color.GRAY);
		this.dashPaint.setPathEffect(new DashPathEffect(new float[] {5,5}, 1));
		this.dashPaint.setStyle(Paint.Style.STROKE);
		this.dashPaint.setStrokeWidth(2);
		this.dashPaint.setAntiAlias(true);

		this.fillPaint = new Paint();
		this.fillPaint.setColor(Color.RED);
		this.fillPaint.setStyle(Paint.Style.FILL);
		this.fillPaint.setStrokeWidth(1);
		this.fillPaint.setAntiAlias(true);

		this.borderPaint = new Paint();
		this.borderPaint.setColor(Color.WHITE);
		this.borderPaint.setStyle(Paint.Style.STROKE);
		this.borderPaint.setStrokeWidth(1);
		this.borderPaint.setAntiAlias(true);

		// Rects
		this.cursorRect = new RectF();
		this.endRect = new RectF();
		this.startRect = new RectF();

		this.invalidate();
	}

	// *** PUBLIC METHODS *** //

	/**
	 * Checks the current internal state of the View.
	 * @return 0 in normal mode, 1 while a file is being opened, 2 if opening the file failed.
	 */
	public final int getState(){
		return this.state;
	}

	/**
	 * Sets a new position for one of the handles that control selection ends.
	 * @param time the new position in time (seconds) of the handle.
	 * @param isEndHandle true if we are updating the ending point's handle, false if we are updating the start point's handle.
	 */
	public final void updateHandlePosition(final float time, final boolean isEndHandle){
		final Resources resources = this.getResources();
		final int handleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, resources.getDisplayMetrics());
		final int handleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, resources.getDisplayMetrics());
		final int handleHalfWidth = handleWidth / 2,
				px = (int) (time / this.duration * (this.samples.length / 4.0f));
		RectF toupdate;
		int top;

		if (isEndHandle){
			this.endSample = px;
			this.endTime = time;
			toupdate = this.endRect;
			// The end handle sits 50 px above the bottom edge; the start handle sits 30 px below
			// the top.
			top = this.getHeight() - (handleHeight + 50);
		}
		else{
			this.startSample = px;
			this.startTime = time;
			toupdate = this.startRect;
			top = 30;
		}
		// Only fields and the rect change here; no redraw is requested.
		toupdate.set(px - handleHalfWidth, top, px + handleHalfWidth, top + handleHeight);
	}

	/**
	 * Updates the internal state of the View.
	 * @param stateConstant one of the state values returned by getState().
	 */
	public final void setState(final int stateConstant){
		this.state = stateConstant;
	}

	/**
	 * Sets a listener to status changes in this View.
	 * @param waveListener the new WaveCallback view listener.
	 */
	public final void setWaveListener(final WaveCallback waveListener){
		this.listener = waveListener;
	}

	/**
	 * Updates the time labels of the timeline and the one shown with the cursor.
	 * @param headerOnly if true and the labels already exist, we only refresh the first "header" label. Otherwise, we refresh the entire timeline
	 */
	public final void updateTimeLabels(final boolean headerOnly){
		if (this.samples != null){
			final Resources resources = this.getResources();
			final float timeLabelWidth = this.halfLabelWidth * 2;
			final float timelineStartX = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics());
			if (!headerOnly || this.timeLabels == null){
				// Ticks are 1.5 label widths apart. +0.5 rounds, and +1 reserves slot 0 for the
				// cursor label. For example, 480 px wide, 10 px start and 40 px labels give 470 /
				// 60 + 0.5 = 8.3, so 8 ticks and 9 slots.
				final int nTimeLabels = (int) (((this.getWidth() - timelineStartX) / (timeLabelWidth*1.5f)) + 0.5f) + 1;
				this.timeLabels = new String[nTimeLabels];
				int minutes;
				float totalSeconds,
				timelineX = timelineStartX;
				// Times are taken at the label center, where the tick line is drawn.
				timelineX += this.halfLabelWidth;
				for (int x = 1; x < nTimeLabels; x++) {
					totalSeconds = (timelineX / (this.samples.length / 4.0f)) * this.duration;
					minutes = (int) (totalSeconds / 60);
					// Seconds are truncated: 125.7 s reads "02:05".
					this.timeLabels[x] = String.format("%02d:%02d", minutes, (int) (totalSeconds - (minutes * 60)));
					timelineX += (timeLabelWidth*1.5);
				}
			}
			// Always refreshed. The cursor label follows the handle's center, which moves during a
			// drag before playback does.
			final float totalSeconds = (this.cursorRect.centerX() / (this.samples.length / 4.0f)) * this.duration;
			final int minutes = (int) (totalSeconds / 60);
			this.timeLabels[0] = String.format("%02d:%02d", minutes, (int) (totalSeconds - (minutes * 60)));
		}
	}

	/**
	 * Posts the given wave data to be loaded into this View on the UI thread.
	 */
	public final void loadSamples(final int[] minValues, final int[] maxValues, final int nSamples, final float duration, final float currentTime, final float startTime, final float endTime){
		// Runs later on the handler's thread; the view is not yet updated when this returns.
		this.handler.post(new WaveRenderRunnable(this, nSamples, minValues, maxValues, duration, currentTime, startTime, endTime));
	}

	/**
	 * Updates the time cursor's (you might call it "needle" as well :-) position.
	 * @param currentTime the new position in time (seconds).
	 * @return true if the position actually changed, false otherwise.
	 */
	public final boolean updateCursor(final float currentTime){
		boolean posChanged = false;
		final int oldSample = this.cursorSample;
		// The red line keeps following playback even while its handle is being dragged.
		this.cursorSample = (int) ((currentTime / this.duration) * (this.samples.length / 4.0f));
		this.currentTime = currentTime;
		final Resources resources = this.getResources();

		// While the cursor is dragged, its handle stays under the finger. oldSample == 0 places
		// the initially empty rect even when playback starts at 0.
		if (this.dragTarget != 1 && (oldSample != this.cursorSample || oldSample == 0)){
			final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, resources.getDisplayMetrics());
			final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, resources.getDisplayMetrics());
			final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics());
			final int halfWidth = (width / 2);
			// The cursor handle sits two handle heights plus 50 dp above the bottom.
			final int top = this.getHeight() - (margin + (height * 2));
			this.cursorRect.set(this.cursorSample - halfWidth, top, this.cursorSample + halfWidth, top + height);
			posChanged = true;
		}
		// true only when the handle rect was repositioned.
		return posChanged;
	}

	public final float getDuration(){
		return this.duration;
	}

	public final void setTempo(final float newTempo){
		this.tempo = newTempo;
	}

	public final float getCurrentTime(){
		return this.currentTime;
	}

	public final void setPitch(final float newPitch){
		this.pitch = newPitch;
	}

	public final float getStartTime(){
		return this.startTime;
	}

	public final float getEndTime(){
		return this.endTime;
	}

	public final float getTempo(){
		return this.tempo;
	}

	public final float getPitch(){
		return this.pitch;
	}

	// *** OVERRIDEN METHODS *** //

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		if (this.state == 1){
			canvas.drawText(this.getResources().getString(R.string.waveview_opening_file) + "...", 10, this.getHeight() / 2, this.titlePaint);
		}
		else if (this.state == 2){
			canvas.drawText(this.getResources().getString(R.string.waveview_opening_file_error), 10, this.getHeight() / 2, this.titlePaint);
		}
		else{
			if (this.samples != null) {
				// First, draw the entire audiofile in white
				this.gridPaint.setColor(Color.WHITE);
				// Offsets and counts are in floats, four per line. This gives [0, startSample)
				// white, [startSample, endSample) yellow and the rest white. Needs 0 <=
				// startSample <= endSample <= samples.length / 4.
				canvas.drawLines(this.samples, 0, this.startSample * 4, this.gridPaint);

				// Now, draw the selected part of the audiofile in yellow
				this.gridPaint.setColor(Color.YELLOW);
				canvas.drawLines(this.samples, this.startSample * 4, (this.endSample - this.startSample) * 4, this.gridPaint);

				// And now, the rest of the audiofile again
				this.gridPaint.setColor(Color.WHITE);
				canvas.drawLines(this.samples, this.endSample * 4, this.samples.length - (this.endSample * 4), this.gridPaint);

				final float timelineStartX = 10,
						timeLabelY = this.getHeight() / 2,
						textY = (this.getHeight() + (this.textPaint.getTextSize() / 2)) / 2;
				// timeLabels must have been built by updateTimeLabels after samples were set, or
				// it is null here.
				float timelineX = timelineStartX + this.halfLabelWidth;
				// Draw the timeline
				for (int t = 1; t < this.timeLabels.length; t++){
					this.dashPaint.setColor(Color.LTGRAY);
					canvas.drawLine(timelineX, timeLabelY - 14, timelineX, timeLabelY + 14, this.dashPaint);
					canvas.drawText(this.timeLabels[t], timelineX - this.halfLabelWidth, textY, this.textPaint);
					timelineX += (this.halfLabelWidth * 2) * 1.5f;
				}

				// Draw indicators for start and end points
				this.dashPaint.setColor(Color.GRAY);
				canvas.drawLine(this.startSample, this.margin, this.startSample, this.getHeight() - this.margin, this.dashPaint);
				canvas.drawLine(this.endSample, this.margin, this.endSample, this.getHeight() - this.margin, this.dashPaint);

				// Draw the handles to select start and end points
				this.fillPaint.setColor(Color.GRAY);
				this.fillPaint.setAlpha(180);
				canvas.drawRoundRect(this.startRect, 8, 8, this.fillPaint);
				canvas.drawRoundRect(this.endRect, 8, 8, this.fillPaint);

				// Add a highlight to the one that we are currently modifying
				if (this.dragTarget == 0){
					this.markerPaint.setColor(Color.LTGRAY);
					canvas.drawRoundRect(this.startRect, 8, 8, this.markerPaint);
				}
				else{
					this.gridPaint.setColor(Color.DKGRAY);
					this.fillPaint.setAlpha(180);
					canvas.drawRoundRect(this.startRect, 8, 8, this.borderPaint);
				}
				if (this.dragTarget == 2){
					this.markerPaint.setColor(Color.LTGRAY);
					canvas.drawRoundRect(this.endRect, 8, 8, this.markerPaint);
				}
				else{
					this.gridPaint.setColor(Color.DKGRAY);
					canvas.drawRoundRect(this.endRect, 8, 8, this.borderPaint);
				}

				// Draw cursor
				this.markerPaint.setColor(Color.RED);
				// The red line marks playback. During a drag, the dashed line marks where release
				// will seek.
				canvas.drawLine(this.cursorSample, this.margin, this.cursorSample, this.getHeight() - this.margin, this.markerPaint);
				if (this.dragTarget == 1){
					this.dashPaint.setColor(Color.GRAY);
					canvas.drawLine(this.cursorRect.centerX(), this.margin, this.cursorRect.centerX(), this.getHeight() - this.margin, this.dashPaint);
				}
				// Draw handle
				this.fillPaint.setColor(Color.RED);
				this.fillPaint.setAlpha(180);
				canvas.drawRoundRect(this.cursorRect, 8, 8, this.fillPaint);

				// Add a highlight to the cursor if we are currently modifying it
				if (this.dragTarget == 1){
					this.markerPaint.setColor(Color.GRAY);
					canvas.drawRoundRect(this.cursorRect, 8, 8, this.markerPaint);
				}
				else{
					this.gridPaint.setColor(Color.DKGRAY);
					canvas.drawRoundRect(this.cursorRect, 8, 8, this.borderPaint);
				}

				// Finally, draw the current time inside the cursor
				canvas.drawText(timeLabels[0], this.cursorRect.centerX() - this.halfLabelWidth, 20, this.textPaint);
			} else {
				canvas.drawText(this.getResources().getString(R.string.no_audiofile_opened), 10, this.getHeight() / 2, this.titlePaint);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (this.listener != null) {
			// Every handle position is in pixels, so the listener is reset whenever the size
			// changes.
			this.listener.onSizeChanged();
	    }
	}

	/**
	 * Default method implemented to handle input events from the touchscreen.
	 * In this case, we use it to capture user actions inside this WaveView.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		super.onTouchEvent(event);
		// Masking drops the pointer index, so secondary pointer events fall through to default.
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		// While a file is opening or after a failed open, events are consumed but ignored.
		if (this.state <= 0) {
			switch (action) {
			// *** START: Handle start of user actions ***
			case MotionEvent.ACTION_DOWN: {
				// Tested in this order, so the cursor wins where handles overlap. A miss leaves
				// dragTarget unchanged, which is -1 after a finished drag.
				if (this.cursorRect.contains(event.getX(), event.getY())){
					this.dragTarget = 1;
				}
				else if (this.endRect.contains(event.getX(), event.getY())){
					this.dragTarget = 2;
				}
				else if (this.startRect.contains(event.getX(), event.getY())){
					this.dragTarget = 0;
				}
				this.invalidate();

				// Quite useless, as of now
				this.touchStart.set(event.getX(), event.getY());
				// Returning true on DOWN keeps the MOVE and UP events coming.
				return true;
			}

			// *** STOP: Handle end of user actions ***
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				// Commit the handle center as the final position and report it: start via
				// setStartTime, cursor via seekTo, end via setEndTime.
				switch (this.dragTarget){
				case 0:
					this.startSample = (int) this.startRect.centerX();
					this.startTime = (this.startSample / (this.samples.length / 4.0f)) * this.duration;
					if (this.listener != null){
						this.listener.setStartTime(this.startTime);
					}
					break;
				case 1:
					this.cursorSample = (int) this.cursorRect.centerX();
					if (this.listener != null){
						this.listener.seekTo((this.cursorSample / (this.samples.length / 4.0f)) * this.duration);
					}
					break;
				case 2:
					this.endSample = (int) this.endRect.centerX();
					this.endTime = (this.endSample / (this.samples.length / 4.0f)) * this.duration;
					if (this.listener != null){
						this.listener.setEndTime(this.endTime);
					}
					break;
				}
				this.dragTarget = -1;
				break;
			}

			// *** ACTION: Handle action on any of the position handles ***
			case MotionEvent.ACTION_MOVE: {
				float min, max;
				// All handles are 80 dp wide, so the cursor's half width centers any of them.
				final float deltaX = this.cursorRect.width() / 2;
				switch (this.dragTarget){
				case 0: {
					min = 0;
					max = this.endSample;
					// Start stays in [0, endSample), so it never passes the end handle.
					if (((int) event.getX()) < max && event.getX() >= min){
						this.startRect.set(event.getX() - deltaX, this.startRect.top, event.getX() + deltaX, this.startRect.bottom);
						this.startSample = (int) this.startRect.centerX();
						this.startTime = (this.startSample / (this.samples.length / 4.0f)) * this.duration;
						this.updateTimeLabels(false);
						if (this.listener != null) {
							this.listener.setStartTime(this.startTime);
						}
					}
					break;
				}
				case 1: {
					// The cursor is unbounded and only its label updates; playback seeks on
					// release.
					this.cursorRect.set(event.getX() - deltaX, this.cursorRect.top, event.getX() + deltaX, this.cursorRect.bottom);
					this.updateTimeLabels(true);
					break;
				}
				case 2: {
					min = this.startSample;
					max = this.getWidth();
					// End stays in (startSample, view width).
					if (((int) event.getX()) > min && event.getX() < max){
						this.endRect.set(event.getX() - deltaX, this.endRect.top, event.getX() + deltaX, this.endRect.bottom);
						this.endSample = (int) this.endRect.centerX();
						this.endTime = (this.endSample / (this.samples.length / 4.0f)) * this.duration;
						this.updateTimeLabels(false);
						if (this.listener != null) {
							this.listener.setEndTime(this.endTime);
						}
					}
					break;
				}
				}
				break;
			}
			default:
				// Other actions return early without a redraw.
				return true;
			}
			this.invalidate();
		}
		return true;
	}
}
