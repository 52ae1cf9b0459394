package com.BelraRen.prayerPro.Util.indexedList.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView subclass which supports a fast scroll index overlay for the list.  This class
 * delegates most of the work to a SectionIndexOverlay instance.
 *
 */
public class IndexableListView extends ListView {
    /**
     * Whether the fast scroll index overlay is enabled.  Like overlay it has no initializer: the
     * parent constructor sets both through setFastScrollEnabled, before initializers would run.
     */
    private boolean fastScrollEnabled;

    /**
     * The object that manages the overlay drawing.  Can be null if the overlay is not enabled.
     */
    private SectionIndexOverlay overlay;

    /**
     * A delegate gesture detector so we can detect flings on the list.
     */
    private GestureDetector gestureDetector = null;

    /**
     * Required constructor from parent class.  This will be called by the Android framework.
     * @param context The context that provides data about the app environment
     * @param attrs parsed XML tag attributes
     * @param defStyle style for the view
     */
    public IndexableListView (Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
    }

    /**
     * Required constructor from parent class.  This will be called by the Android framework.
     * @param context The context that provides data about the app environment
     * @param attrs parsed XML tag attributes
     */
    public IndexableListView (Context context, AttributeSet attrs) {
            super(context, attrs);
    }

    /**
     * Required constructor from the parent class.  This will be called by the Android framework.
     * @param context
     */
    public IndexableListView (Context context) {
            super(context);
    }

    /**
     * Test whether the fast scroll overlay is enabled.
     * @return true if it is enabled.
     */
    @Override
    public boolean isFastScrollEnabled () {
            // Reports only this flag; the ListView version is never consulted.
            return fastScrollEnabled;
    }

    /**
     * Enable or disable the fast scroll overlay.
     * @param enabled true to enable the overlay, false to disable it.
     */
    @Override
    public void setFastScrollEnabled (boolean enabled) {
            // The ListView version is not called, so the platform's own fast scroller stays off.
            fastScrollEnabled = enabled;
            if (fastScrollEnabled) {
                    if (overlay == null) {
                            // The overlay reads the list's current adapter and size itself, so
                            // enabling after setAdapter or layout still picks up the sections and bounds.
                            overlay = new SectionIndexOverlay(this.getContext(), this);
                    }
            } else {
                    if (overlay != null) {
                            overlay.hide();
                            // The overlay is dropped after hide(), so draw stops painting it at
                            // once, even mid-fade.
                            overlay = null;
                    }
            }
    }

    /**
     * Draw the usual list then draw the overlay.
     * @param canvas the canvas to draw onto
     */
    @Override
    public void draw (Canvas canvas) {
            // Drawn after the list so the overlay sits on top of the rows.
            super.draw(canvas);
            if (overlay != null) {
                    overlay.drawOverlay(canvas);
            }
    }

    /**
     * If the overlay is enabled, let it handle the touch event.  If it doesn't
     * handle it, process as usual.
     * @param event the touch event description
     * @return true if the event was handled
     */
    @Override
    public boolean onTouchEvent (MotionEvent event) {
    	// Stays true when the overlay consumed the event, so the list neither scrolls nor handles
    	// the tap.
    	boolean handled = true;

    	// If we have an overlay and it wants to handle the event, let it.
        if (overlay != null && overlay.handleTouch(event)) {
        } else {
        	// There's no overlay or it didn't handle the touch event.
        	
        	// Detect flings so we can show the overlay during scrolling.
        	if (gestureDetector == null) {
        		// Built lazily on the first touch the overlay did not take.
        		gestureDetector = new GestureDetector(this.getContext(),
        			new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
							// The overlay can be removed after this listener exists, so it is
							// checked on every fling.
							if (overlay != null) {
								overlay.show();
							}
				            return super.onFling(e1, e2, velocityX, velocityY);
						}
        		});
        	}
    		
    		// The detector only observes. Its result is ignored, and the list still processes the
    		// same event.
    		gestureDetector.onTouchEvent(event);
    		// Process the touch event as usual
    		handled = super.onTouchEvent(event);
        }

        return handled;
    }

    /**
     * Always intercept touch events so they are delivered to onTouchEvent.
     * @param event the touch event description
     * @return always true
     */
    @Override
    public boolean onInterceptTouchEvent (MotionEvent event) {
            // Returning true takes every gesture from the row views, so their own touch handling
            // never runs. All events come through onTouchEvent here.
            return true;
    }

    /**
     * If the adapter can provide section index information for the list, have
     * the overlay use it to create the indexed scroll bar.
     * @param adapter the adapter to use for list content
     */
    @Override
    public void setAdapter (ListAdapter adapter) {
            super.setAdapter(adapter);
            if (overlay != null) {
                    overlay.setAdapter(adapter);
            }
    }

    /**
     * Notifies the overlay of the new view dimensions so it can layout
     * its display.
     * @param w new view width
     * @param h new view height
     * @param oldw old view width
     * @param oldh old view height
     */
    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
        if (overlay != null) {
                // After the overlay is made, its bounds change only from this call.
                overlay.setSize(w, h, oldw, oldh);
        }
    }
}
