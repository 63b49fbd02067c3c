package com.peltetia.realpiano.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal strip holding the keyboard. It is locked to touch scrolling until
 * setScrollingEnabled is called; scrollBy and scrollTo always work.
 */
public class LockedScrollView extends HorizontalScrollView {

    private boolean scrollingEnabled;

    public LockedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled() {
        scrollingEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }
}
