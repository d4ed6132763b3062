/*
 * Custom view that draws a SheepEngine and runs its frame loop. It creates the engine once, on its
 * first non-zero size, and hands it to the callback through onEngineReady. While the mode is
 * Bouncing, a Runnable posted every 20 ms updates the engine, redraws, and reports a broken line
 * or a completed cut to the callback. Touches are taken only while Bouncing; one swipe per gesture
 * asks the engine to start a line. The engine and the callback are the shared state, and setMode
 * is the only way to start or stop the loop.
 */
package com.teltano.games.legacy.games.panurge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.teltano.games.R;
import com.teltano.games.legacy.games.panurge.models.Direction;
import com.teltano.games.legacy.games.panurge.models.SheepEngine;

/**
 * Shows the field of a SheepEngine and runs it while in Bouncing mode.
 * A swipe draws a line from where the finger went down: horizontal when the finger moves more
 * sideways than up or down, vertical otherwise.
 */
public class PanurgeView extends View {

	public enum Mode {
		Paused,
		Bouncing
	}

	public interface SheepEngineCallBack {
		/** The view has its size and its engine; nothing moves before this. */
		void onEngineReady(SheepEngine engine);

		/** A sheep touched the line being drawn, at (x, y); the line is gone. */
		void onSheepHitsMovingLine(SheepEngine engine, float x, float y);

		/** A line is whole and has cut the field; the filled share may have grown. */
		void onAreaChange(SheepEngine engine);
	}

	/**
	 * Delay between frames, about 50 updates per second.
	 */
	private static final long FRAME_MS = 20;

	private SheepEngineCallBack callback;
	private SheepEngine engine;
	/**
	 * The view starts Paused, so nothing moves until a caller sets Bouncing.
	 */
	private Mode mode = Mode.Paused;

	private final Paint openPaint = new Paint();
	private final Paint linePaint = new Paint();
	private final int filledColor;
	private final Drawable sheepDrawable;
	private final int touchSlop;

	private float downX;
	private float downY;
	/**
	 * Limits each touch gesture to one line request; it is reset on ACTION_DOWN.
	 */
	private boolean lineAsked;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			// The engine works out elapsed time from this clock and caps long gaps itself.
			int event = engine.update(SystemClock.elapsedRealtime());
			invalidate();
			if (callback != null) {
				if (event == SheepEngine.EVENT_SHEEP_HITS_MOVING_LINE) {
					callback.onSheepHitsMovingLine(engine, engine.getHitX(), engine.getHitY());
				} else if (event == SheepEngine.EVENT_AREA_CHANGE) {
					callback.onAreaChange(engine);
				}
			}
			// The callback may have paused the game or started the next level
			if (mode == Mode.Bouncing) {
				// Removing first keeps exactly one frame pending, even if the callback called
				// setMode(Bouncing), which has already posted one.
				removeCallbacks(this);
				postDelayed(this, FRAME_MS);
			}
		}
	};

	public PanurgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		openPaint.setColor(getResources().getColor(R.color.panurge_background_light));
		linePaint.setColor(getResources().getColor(R.color.panurge_button_pressed));
		filledColor = getResources().getColor(R.color.panurge_background_dark);
		sheepDrawable = getResources().getDrawable(R.drawable.panurge_sheep);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCallback(SheepEngineCallBack callback) {
		this.callback = callback;
	}

	public SheepEngine getEngine() {
		return engine;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		// Any pending frame is dropped, so calling setMode twice never runs two loops at once.
		removeCallbacks(frame);
		// Before the engine exists, Bouncing posts no frame. setMode has to be called again after
		// onEngineReady for the game to move.
		if (mode == Mode.Bouncing && engine != null) {
			postDelayed(frame, FRAME_MS);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The engine works in the size first given to the view
		if (engine == null && w > 0 && h > 0) {
			engine = new SheepEngine(w, h);
			if (callback != null) {
				// The callback must be set before the first layout, or this single notice is
				// missed.
				callback.onEngineReady(engine);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the frame loop so no frame runs on a view that is no longer shown.
		removeCallbacks(frame);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while paused means the view does not receive the rest of the gesture.
		if (mode != Mode.Bouncing || engine == null) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				lineAsked = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - downX;
				float dy = event.getY() - downY;
				// The direction is known once the finger has gone a little way
				if (!lineAsked && Math.hypot(dx, dy) > touchSlop) {
					lineAsked = true;
					// The line starts at the finger-down point, not the current one. For example,
					// dx 40 and dy -15 gives Horizontal. If the engine refuses, because a line is
					// growing or the point is closed, lineAsked stays true and this gesture makes
					// no further attempt.
					engine.startLine(downX, downY, Math.abs(dx) > Math.abs(dy) ? Direction.Horizontal : Direction.Vertical);
					invalidate();
				}
				break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (engine == null) {
			return;
		}
		// Everything closed off, then the open parts over it, a little apart so the lines show
		canvas.drawColor(filledColor);
		float gap = engine.getLineHalfWidth();
		for (RectF part : engine.getOpenParts()) {
			// Each open part is inset by the line half-width, so the filled colour shows through
			// as thin lines between adjacent parts and along the field edge.
			canvas.drawRect(part.left + gap, part.top + gap, part.right - gap, part.bottom - gap, openPaint);
		}
		RectF line = engine.getMovingLine();
		if (line != null) {
			canvas.drawRect(line, linePaint);
		}
		float radius = engine.getSheepRadius();
		for (SheepEngine.Sheep sheep : engine.getSheeps()) {
			// Each sheep is drawn in a square of side twice the radius around its centre; the int
			// casts truncate toward zero.
			sheepDrawable.setBounds((int) (sheep.x - radius), (int) (sheep.y - radius), (int) (sheep.x + radius), (int) (sheep.y + radius));
			sheepDrawable.draw(canvas);
		}
	}
}
