/*
 * Passes every touch event on a view to a GestureDetector and returns its result, which says
 * whether the event was handled.
 */
package com.cyrilin.receiver;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class VideoConferenceTouchListener implements View.OnTouchListener {
    public final GestureDetector detector;

    public VideoConferenceTouchListener(GestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return this.detector.onTouchEvent(event);
    }
}
