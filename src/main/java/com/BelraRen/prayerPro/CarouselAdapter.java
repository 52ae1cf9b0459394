/*
 * Holds the two listeners for a subclass and turns a tap or a new selection into listener calls,
 * passing this view as parent. The subclass decides when to call performItemClick and
 * selectionChanged.
 */
package com.BelraRen.prayerPro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of an adapter view whose children are its items: holds the click and selection listeners
 * and the helpers a subclass calls to report a tap on an item or a new selection.
 */
public abstract class CarouselAdapter<T extends Adapter> extends ViewGroup {

	/** Told about a tap on an item. */
	public interface OnItemClickListener {
		void onItemClick(CarouselAdapter<?> parent, View view, int position, long id);
	}

	/** Told which item is selected after the selection changes. */
	public interface OnItemSelectedListener {
		void onItemSelected(CarouselAdapter<?> parent, View view, int position, long id);

		void onNothingSelected(CarouselAdapter<?> parent);
	}

	/**
	 * Both listeners stay null until set. Passing null to a setter makes the matching helper do
	 * nothing.
	 */
	private OnItemClickListener onItemClickListener;
	private OnItemSelectedListener onItemSelectedListener;

	public CarouselAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	/**
	 * Plays the click sound and tells the click listener about the item. Returns false, doing
	 * nothing, when no listener is set.
	 */
	protected boolean performItemClick(View view, int position, long id) {
		if (onItemClickListener == null) {
			return false;
		}
		// The click sound plays only when there is a listener to tell.
		playSoundEffect(SoundEffectConstants.CLICK);
		onItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	/**
	 * Tells the selection listener, if any, that the item at position is now selected, with the
	 * position as its id. A negative position means nothing is selected.
	 */
	protected void selectionChanged(View view, int position) {
		if (onItemSelectedListener == null) {
			return;
		}
		// A negative position reaches onNothingSelected, and the view is not passed on.
		if (position < 0) {
			onItemSelectedListener.onNothingSelected(this);
		} else {
			// The id is always the position, so item 3 arrives as position 3 with id 3.
			onItemSelectedListener.onItemSelected(this, view, position, position);
		}
	}
}
