package com.BelraRen.prayerPro;

import android.content.Context;
import android.view.animation.AnimationUtils;

public class FlingAnimator {

	/** Current value during the animation */
	private float currentValue;

	/** Whether the animation is finished. */
	private boolean finished;

	/** The duration in milliseconds. */
	private long duration;

	/** The absolute starting time in milliseconds. */
	private long startTime;

	/** Initial value for the animation. */
	private float startValue;

	/** Distance for the animation. */
	private float distance;

	/** Initial velocity. */
	private float velocity;

	/** In pixels per seconds. */
	private final float scrollRange = 240f;

	/** 
	 * Factor applied to the initial velocity of a fling.
	 */
	private float friction = 0.05f;

	private int mode;

	public FlingAnimator(Context context) {
		finished = true;
	}

	public final boolean isFinished() {
		return finished;
	}

	public final void setFinished(boolean finished) {
		this.finished = finished;
	}

	public final float getCurrentValue() {
		return currentValue;
	}

	/**
	 * Call this when you want to compute the scroll position at the current
	 * time. This should be called before using getCurrentValue() to learn the new
	 * position. The method returns false if the scroll has finished (at which
	 * point getCurrentValue() holds the final position of the scroll).
	 * 
	 * @return True if this object is still animating.
	 */
	public boolean computeScrollOffset() {
		if (finished) {
			return false;
		}

		long systemClock = AnimationUtils.currentAnimationTimeMillis();
		long timePassed = systemClock - startTime;

		if (timePassed < duration) {
			switch (mode) {
			case 0:
				float fraction = (float) timePassed / duration;
				// Linear interpolation: halfway through, a distance of 100 gives startValue plus
				// 50.
				currentValue = startValue + Math.round(fraction * distance);
				break;

			case 1:
				float timePassedSeconds = timePassed / 1000f;
				float distancePassed = 0f;

				if (velocity<0) {
					// In both branches distancePassed is zero or negative, so multiplying by
					// signum(velocity) below always moves currentValue in the direction of the
					// velocity.
					distancePassed = ((velocity * friction)  * timePassedSeconds) - (scrollRange * timePassedSeconds * timePassedSeconds / 2.0f);
				} else {
					distancePassed = (-(velocity * friction) * timePassedSeconds - (scrollRange * timePassedSeconds * timePassedSeconds / 2.0f));
				}
				currentValue = startValue - (Math.round(distancePassed) * Math.signum(velocity));
				break;
			}

			return true;
		} else {
			// A scroll ends on startValue + distance. A fling's currentValue keeps the value from the
			// last call made inside the duration.
			if (mode == 0) {
				currentValue = startValue + distance;
			}
			finished = true;
			return false;
		}
	}

	public void startScroll(float startValue, float distance, int duration) {
		this.mode = 0;
		this.finished = false;
		this.duration = duration;
		this.startTime = AnimationUtils.currentAnimationTimeMillis();
		this.startValue = startValue;
		this.distance = distance;
	}

	/**
	 * Start scrolling based on a fling gesture. The duration of the scroll
	 * depends on the initial velocity of the fling.
	 * 
	 * @param velocity Initial velocity of the fling measured in pixels per
	 *            second.
	 */
	public void startFling(float velocity) {
		this.mode = 1;
		this.finished = false;
		this.velocity = velocity;		
		// Duration in ms is 1000 * sqrt(2 * friction * |velocity| / scrollRange). A velocity of
		// 2400 gives 1000 ms. Zero velocity gives 0, so the fling ends on the next
		// computeScrollOffset.
		duration = (int) (1000.0 * Math.sqrt(2.0f * friction * Math.abs(velocity) / scrollRange));
		startTime = AnimationUtils.currentAnimationTimeMillis();

	}
}
