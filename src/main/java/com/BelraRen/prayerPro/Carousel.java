/*
 * Builds one coloured TextView per entry when constructed and keeps the items on a ring whose
 * rotation is held in angle. placeItems turns that angle into each child's position, scale and
 * alpha, and into the order array that getChildDrawingOrder reads. While dragging, touch input
 * changes the angle directly; on release it starts either fling or settle, and the frame runnable
 * then steps the shared FlingAnimator every FRAME ms. The flinging flag tells frame which of the
 * two is running. A finished fling always hands over to settle, and a finished settle snaps the
 * angle and reports the front item through selectionChanged.
 */
package com.BelraRen.prayerPro;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.TextView;

/**
 * Ring of items, one TextView per name in the layout's android:entries string array. Item i sits
 * at i * step + angle degrees on the ring; the item at 0 degrees is in front, drawn largest and
 * opaque. Dragging turns the ring, a fast release flings it, and afterwards it settles with one
 * item in front and reports that item as selected. A tap without a drag reports the tapped item.
 */
public class Carousel extends CarouselAdapter<Adapter> {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	/** Item background colours, used in turn. */
	private static final int[] COLORS = { 0xFF1565C0, 0xFF2E7D32, 0xFFC62828, 0xFF6A1B9A,
			0xFF00838F, 0xFFEF6C00, 0xFF4E342E, 0xFF37474F };

	/** Time between animation frames in ms. */
	private static final int FRAME = 16;

	/**
	 * One animator serves both the fling and the settle. Only one of them runs at a time, and
	 * ACTION_DOWN stops whichever is running.
	 */
	private final FlingAnimator animator;
	private final int touchSlop;
	private final int minFlingVelocity;

	/** Rotation of the ring in degrees. */
	private float angle;
	/** Angle the running settle ends on. */
	private float target;
	/** Whether the animator runs a fling rather than a settle. */
	private boolean flinging;
	/** Fling value already applied to the angle. */
	private float flingLast;
	/** Child indices from back to front, which is the drawing order. */
	private final int[] order;

	/**
	 * Obtained on the first event of a gesture. ACTION_DOWN and ACTION_MOVE return before the
	 * recycle at the end of onTouchEvent, so the tracker keeps collecting until ACTION_UP,
	 * ACTION_CANCEL or any other action.
	 */
	private VelocityTracker tracker;
	private float downX;
	private float lastX;
	private boolean dragging;
	/** Whether the last ACTION_DOWN stopped an animation, so the ring still has to settle. */
	private boolean interrupted;

	/** One animation step; when the animator ends a fling settles, and a settle reports. */
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (animator.computeScrollOffset()) {
				if (flinging) {
					// The fling's value is a running distance in pixels, so only the part not yet
					// applied is turned; for example, values of 40 and then 70 turn by 40 and then
					// by 30.
					turn(animator.getCurrentValue() - flingLast);
					flingLast = animator.getCurrentValue();
				} else {
					angle = animator.getCurrentValue();
					placeItems();
				}
				postDelayed(this, FRAME);
			} else if (flinging) {
				settle();
			} else {
				// The remainder keeps the angle within one turn without moving any item, because
				// 360 is a multiple of step(); a target of 432 leaves 72. Java's remainder keeps
				// the sign, so -432 leaves -72.
				angle = target % 360;
				placeItems();
				int position = frontPosition();
				selectionChanged(getChildAt(position), position);
			}
		}
	};

	public Carousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		animator = new FlingAnimator(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();

		int entries = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "entries", 0);
		String[] names = entries == 0 ? new String[0] : getResources().getStringArray(entries);
		order = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			TextView item = new TextView(context);
			item.setText(names[i]);
			item.setTextColor(Color.WHITE);
			item.setTextSize(16);
			item.setGravity(Gravity.CENTER);
			item.setBackgroundColor(COLORS[i % COLORS.length]);
			addView(item);
			order[i] = i;
		}
		// Without this the framework never asks getChildDrawingOrder, and front items would not
		// cover the ones behind them.
		setChildrenDrawingOrderEnabled(true);
	}

	/** Degrees between neighbouring items. */
	private float step() {
		// The floor of 1 keeps the division defined while there are no children; 5 items give 72
		// degrees.
		return 360f / Math.max(getChildCount(), 1);
	}

	/** Position of the item nearest the front. */
	private int frontPosition() {
		int n = getChildCount();
		// Item i is in front when i * step + angle is a multiple of 360, so i is near -angle /
		// step; the second remainder turns a negative result positive. With 5 items and angle 144:
		// -2 % 5 + 5 = 3, and item 3 sits at 216 + 144 = 360. n is not zero here, because only
		// frame calls this.
		return (Math.round(-angle / step()) % n + n) % n;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		// At full size (in front) an item is a third of the width and half the height.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width / 3, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height / 2, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		placeItems();
	}

	/** Puts every item on the ring at the current angle and sorts the drawing order by depth. */
	private void placeItems() {
		int n = getChildCount();
		float radius = getWidth() / 3f;
		float[] depth = new float[n];
		for (int i = 0; i < n; i++) {
			View item = getChildAt(i);
			double a = Math.toRadians(i * step() + angle);
			// Depth runs from 1 in front to -1 at the back.
			depth[i] = (float) Math.cos(a);
			int w = item.getMeasuredWidth();
			int h = item.getMeasuredHeight();
			int x = getWidth() / 2 + (int) (radius * Math.sin(a)) - w / 2;
			// Items further back sit higher, as on a ring seen from slightly above.
			int y = (getHeight() - h) / 2 - (int) ((1 - depth[i]) * getHeight() / 8);
			item.layout(x, y, x + w, y + h);
			// Depth 1 gives scale 1 and alpha 1, and depth -1 gives 0.5 and 0.3. With width 900, a
			// 300-wide item at 90 degrees has depth 0, x = 450 + 300 - 150 = 600, scale 0.75 and
			// alpha 0.65.
			float scale = 0.75f + 0.25f * depth[i];
			item.setScaleX(scale);
			item.setScaleY(scale);
			item.setAlpha(0.65f + 0.35f * depth[i]);
			order[i] = i;
		}
		// Insertion sort from back to front; there are only a few items.
		for (int i = 1; i < n; i++) {
			// Ascending depth puts the back item first, and it is drawn first; items of equal
			// depth keep their index order.
			for (int j = i; j > 0 && depth[order[j]] < depth[order[j - 1]]; j--) {
				int back = order[j];
				order[j] = order[j - 1];
				order[j - 1] = back;
			}
		}
		invalidate();
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		return order[i];
	}

	/** Turns the ring so that the front item moves by dx pixels. */
	private void turn(float dx) {
		// dx divided by the radius is the arc in radians; with width 900 the radius is 300, so dx
		// 300 turns about 57.3 degrees. A positive dx raises the angle, which moves the front item
		// right.
		angle += (float) Math.toDegrees(dx / Math.max(getWidth() / 3f, 1f));
		placeItems();
	}

	/** Flings the ring at velocity px/s; it settles when the fling ends. */
	private void fling(float velocity) {
		// startFling keeps the start value of the previous animation, so a zero-length scroll
		// first makes the fling's values run from 0.
		animator.startScroll(0, 0, 0);
		animator.startFling(velocity);
		flinging = true;
		flingLast = 0;
		postDelayed(frame, FRAME);
	}

	/** Turns the ring to the nearest angle that puts one item in front, then reports it. */
	private void settle() {
		flinging = false;
		// Rounds to the nearest multiple of step. Step 72 and angle 100 give round(1.39) = 1, so
		// the target is 72, reached in 250 ms.
		target = Math.round(angle / step()) * step();
		animator.startScroll(angle, target - angle, 250);
		postDelayed(frame, FRAME);
	}

	/** Index of the front-most item whose scaled bounds hold (x, y), or -1. */
	private int itemAt(float x, float y) {
		// The order array runs from back to front, so walking it from the end finds the item drawn
		// on top where items overlap.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View item = getChildAt(order[i]);
			float dx = x - (item.getLeft() + item.getRight()) / 2f;
			float dy = y - (item.getTop() + item.getBottom()) / 2f;
			// Layout bounds are unscaled, while scaling about the default centre pivot shrinks the
			// visible box around the same centre, so the half sizes are scaled here instead.
			if (Math.abs(dx) * 2 <= item.getWidth() * item.getScaleX()
					&& Math.abs(dy) * 2 <= item.getHeight() * item.getScaleY()) {
				return order[i];
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the gesture to other views and means no animation ever starts
		// with zero items.
		if (getChildCount() == 0) {
			return false;
		}
		if (tracker == null) {
			tracker = VelocityTracker.obtain();
		}
		tracker.addMovement(event);
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(frame);
			interrupted = !animator.isFinished();
			animator.setFinished(true);
			downX = x;
			lastX = x;
			dragging = false;
			return true;

		case MotionEvent.ACTION_MOVE:
			// Past the touch slop the ring follows the finger from where it went down.
			if (!dragging && Math.abs(x - downX) > touchSlop) {
				dragging = true;
				// Once the touch becomes a drag, this stops a scrolling parent from taking over
				// the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging) {
				turn(x - lastX);
				lastX = x;
			}
			return true;

		case MotionEvent.ACTION_UP:
			if (dragging) {
				tracker.computeCurrentVelocity(1000);
				float velocity = tracker.getXVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					fling(velocity);
				} else {
					settle();
				}
			} else {
				int position = itemAt(x, event.getY());
				if (position >= 0) {
					performItemClick(getChildAt(position), position, position);
				}
				if (interrupted) {
					// A tap that stopped an animation leaves the ring between items, so it settles
					// here; otherwise the ring is already resting with an item in front.
					settle();
				}
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			if (dragging || interrupted) {
				settle();
			}
			break;
		}
		tracker.recycle();
		tracker = null;
		return true;
	}
}
