package com.BelraRen.prayerPro.Util.indexedList.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * This class does the work of drawing the overlay and managing the overlay
 * view state.  It interacts with a ListView and listens to its events.
 *
 */
public class SectionIndexOverlay {
	private static final int MODE_HIDDEN = 0;
	private static final int MODE_APPEARING = 1;
	private static final int MODE_VISIBLE = 2;
	private static final int MODE_DISAPPEARING = 3;
	private static final double APPEARING_STEP = 0.2;
	private static final double DISAPPEARING_STEP = 0.2;
	private static final long FADE_MESSAGE_DELAY = 3000L;
	private static final long FADE_MESSAGE_INTERVAL = 10L;
	private int state = MODE_HIDDEN;
	private int viewWidth;
	private int viewHeight;
	private float alpha;
	private float density;
	private float scaledDensity;
	private RectF bounds;
	private float sectionWidth;
	private float padding;
	private float innerPadding;
	private int currentSection = -1;
	private boolean dragging = false;
	private ListView listView = null;
	private SectionIndexer indexer = null;
	private String[] sections = null;
	/**
	 * Every fade tick is message 0 on this handler. The handler binds to the looper of the thread
	 * that creates the overlay.
	 */
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        switch (state) {
	        case MODE_APPEARING:
	            // Alpha closes 20% of the gap to 1 per tick (0, 0.2, 0.36, ...) and passes 0.9 on
	            // the 11th tick.
	            alpha += (1f - alpha) * APPEARING_STEP;
	            if (alpha > 0.9) {
	                alpha = 1f;
	                setState(MODE_VISIBLE);
	            }
	            listView.invalidate();
	            // Rescheduled even after switching to MODE_VISIBLE, so about 10 ms later the next
	            // tick enters MODE_DISAPPEARING. That state holds full alpha for 3 s before
	            // fading.
	            scheduleFade(FADE_MESSAGE_INTERVAL);
	            break;
	        case MODE_VISIBLE:
	            setState(MODE_DISAPPEARING);
	            break;
	        case MODE_DISAPPEARING:
	            // Alpha loses 20% per tick and drops below 0.1 on the 11th tick.
	            alpha -= alpha * DISAPPEARING_STEP;
	            if (alpha < 0.1) {
	                alpha = 0f;
	                setState(MODE_HIDDEN);
	            }
	            listView.invalidate();
	            // A tick that arrives in MODE_HIDDEN matches no case and ends the chain.
	            scheduleFade(FADE_MESSAGE_INTERVAL);
	            break;
	        }
	    }
	};

	public SectionIndexOverlay (Context context, ListView attachedListView) {
		density = context.getResources().getDisplayMetrics().density;
		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		listView = attachedListView;
		setAdapter(listView.getAdapter());
		// Sizes are in dp, converted to pixels with the screen density.
		sectionWidth = 20 * density;
		padding = 10 * density;
		innerPadding = 5 * density;
		setSize(listView.getWidth(), listView.getHeight(), 0, 0);
	}

    public void drawOverlay (Canvas canvas) {
    	if (state != MODE_HIDDEN) {
    		 Paint sectionIndexRect = new Paint();
             sectionIndexRect.setColor(Color.BLACK);
             // alpha ranges from 64 to 0
             sectionIndexRect.setAlpha((int)(64 * alpha));
             sectionIndexRect.setAntiAlias(true);
             canvas.drawRoundRect(bounds,
                     5 * density,
                     5 * density,
                     sectionIndexRect);
             
             if (sections != null && sections.length > 0) {
            	 // For the big TextView overlay:
            	 if (currentSection >= 0) {
                     Paint dialogRect = new Paint();
                     dialogRect.setColor(Color.BLACK);
                     dialogRect.setAlpha(96);
                     dialogRect.setAntiAlias(true);
                     dialogRect.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));
                     
                     Paint dialogText = new Paint();
                     dialogText.setColor(Color.WHITE);
                     dialogText.setAntiAlias(true);
                     dialogText.setTextSize(50 * scaledDensity);

                     float textWidth = dialogText.measureText(sections[currentSection]);
                     // The square's side comes from the text height only; the text width does not
                     // widen it.
                     float dialogSize = (2 * innerPadding) + dialogText.descent() - dialogText.ascent();
                     RectF dialogRectF = new RectF((viewWidth - dialogSize) / 2,
                                                   (viewHeight - dialogSize) / 2,
                                                   ((viewWidth - dialogSize) / 2) + dialogSize,
                                                   ((viewHeight - dialogSize) / 2) + dialogSize);

                     canvas.drawRoundRect(dialogRectF,
                    		 				  5 * density, 
                    		 				  5 * density,
                    		 				  dialogRect);
                     canvas.drawText(sections[currentSection], 
                    		 		 dialogRectF.left + ((dialogSize - textWidth) / 2) - 1,
                    		 		 dialogRectF.top + innerPadding - dialogText.ascent() + 1,
                    		 		 dialogText);
          		}

            	 Paint alphabetForeground = new Paint();
            	 alphabetForeground.setColor(Color.WHITE);
            	 // letters fade together with the overlay
            	 alphabetForeground.setAlpha((int)(255 * alpha));
            	 alphabetForeground.setAntiAlias(true);
            	 alphabetForeground.setTextSize(12 * scaledDensity);
                 
                 // Must match the division in sectionForY so a touch lands on the letter drawn
                 // there.
                 float sectionHeight = (bounds.height() - (2 * padding)) / sections.length;
                 float paddingTop = (sectionHeight - (alphabetForeground.descent() - alphabetForeground.ascent())) / 2;
                 for (int i = 0; i < sections.length; i++) {
                     float paddingLeft = (sectionWidth - alphabetForeground.measureText(sections[i])) / 2;
                     canvas.drawText(sections[i],
                   		          paddingLeft + bounds.left,
                   		          bounds.top + padding + (i * sectionHeight) + paddingTop - alphabetForeground.ascent(),
                   		          alphabetForeground);
                 }
		     }
    	}
    }

    /**
     * Handle a touch event if the touch is in the index overlay area.
     * In the case of a press on the overlay, start the overlay and dragging.
     * In the case of motion while dragging, change the section shown.
     * In the case of an release after dragging, hide the overlay.
     * @param event A touch event.
     * @return true if the touch was handled, false if not handled.
     */
    public boolean handleTouch (MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	// Touches outside the strip, while hidden, or on a strip with no letters are left to
            	// the list.
            	if (state == MODE_HIDDEN || sections == null || sections.length == 0 || !isInBounds(event.getX(), event.getY())) {
            		return false;
            	} else {
            		// MODE_VISIBLE cancels pending fades but keeps the current alpha, so a press
            		// during a fade-out freezes it at that level until release.
            		setState(MODE_VISIBLE);
            		dragging = true;
            		currentSection = sectionForY(event.getY());
            		listView.setSelection(indexer.getPositionForSection(currentSection));
            		return true;
            	}
            case MotionEvent.ACTION_UP:
            	if (dragging) {
            		dragging = false;
            		currentSection = -1;
            	}
            	if (state == MODE_VISIBLE) {
            		setState(MODE_DISAPPEARING);
            	}
        		// Returns false so the list also receives the release. The overlay then holds full
        		// alpha for 3 s before fading.
        		return false;
            case MotionEvent.ACTION_MOVE:
            	if (dragging) {
            		// Moving off the strip keeps the drag alive but leaves the section unchanged.
            		if (isInBounds(event.getX(), event.getY())) {
            			currentSection = sectionForY(event.getY());
            			listView.setSelection(indexer.getPositionForSection(currentSection));
            		}
            		return true;
            	} else {
            		return false;
            	}
            default:
            	return false;
            }
    }

    /**
     * Set the size of the overlay so it can layout itself.
     * @param w view width
     * @param h view height
     * @param oldw old view width
     * @param oldh old view height
     */
    public void setSize (int w, int h, int oldw, int oldh) {
        this.viewWidth = w;
        this.viewHeight = h;
        // A strip sectionWidth wide along the right edge, inset by padding on every side. At
        // density 2 it is 40 px wide with 20 px margins.
        bounds = new RectF(w - padding - sectionWidth,
        		           padding,
        		           w - padding,
        		           h - padding);
    }

    /**
     * Show the overlay.  If it's fading out, restart the hide timeout.
     */
    public void show () {
        if (state == MODE_HIDDEN) {
        	setState(MODE_APPEARING);
        } else if (state == MODE_DISAPPEARING) {
        	// Re-entering MODE_DISAPPEARING resets alpha to 1 and restarts the 3 s hold.
        	setState(MODE_DISAPPEARING);
        }
    }

    /**
     * Hide the overlay.
     */
    public void hide () {
        if (state == MODE_VISIBLE) {
            setState(MODE_DISAPPEARING);
        }
    }

    /**
     * Set the adapter that contains this list and determine if it can provide
     * section indexing information.
     * @param adapter
     */
    public void setAdapter (Adapter adapter) {
    	// An adapter that is not a SectionIndexer clears the indexer and sections, so the strip
    	// shows no letters.
    	if (adapter instanceof SectionIndexer) {
    		indexer = (SectionIndexer)adapter;
    		// Each section is shown as its toString(), so getSections may return any Object[].
    		Object[] objects = indexer.getSections();
    		sections = new String[objects.length];
    		for (int i = 0; i < objects.length; i++) {
    			sections[i] = objects[i].toString();
    		}
    	} else {
    		indexer = null;
    		sections = null;
    	}
    }
    
    private void setState (int newState) {
    	// Values outside 0..3 are ignored.
    	if (newState >= MODE_HIDDEN && newState <= MODE_DISAPPEARING) {
    		state = newState;
    		switch (state) {
    		case MODE_HIDDEN:
    			// Cancel any fade
                handler.removeMessages(0);
                break;
    		case MODE_APPEARING:
    			alpha = 0;
                scheduleFade(0);
    			break;
    		case MODE_VISIBLE:
    			handler.removeMessages(0);
    			break;
    		case MODE_DISAPPEARING:
    			alpha = 1;
                scheduleFade(FADE_MESSAGE_DELAY);
    			break;
    		}
    	}
    }
    
    private boolean isInBounds (float x, float y) {
    	// The right edge is not tested: any x at or past bounds.left counts.
    	return x >= bounds.left && y >= bounds.top && y <= bounds.top + bounds.height();
    }
    
    private int sectionForY (float y) {
    	if (sections == null || sections.length == 0) {
    		return 0;
    	} else if (y < bounds.top + padding) {
    		return 0;
    	} else if (y >= bounds.top + bounds.height() - padding) {
    		return sections.length - 1;
    	} else {
            // With 380 px between the paddings and 19 sections, each section is 20 px, so a y 50
            // px below the first letter gives section 2.
            float sectionHeight = (bounds.height() - (2 * padding)) / sections.length;
            int section = (int)((y - bounds.top - padding) / sectionHeight);
            return section;
    	}
    }
    
    private void scheduleFade (long delay) {
        // Any earlier fade message is dropped first, so ticks never double up.
        handler.removeMessages(0);
        handler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);
    }
}
