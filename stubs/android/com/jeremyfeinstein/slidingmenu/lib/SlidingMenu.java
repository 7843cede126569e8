/*
 * Stand-in for SlidingMenu's menu view, which no registry serves: a panel laid over the window's
 * content, holding the behind view with a shadow at its edge. It is hidden until showMenu; a touch
 * on the content beside it closes it. The open and close listeners hear each showMenu and
 * showContent.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class SlidingMenu extends LinearLayout {

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final View shadow;
    private View menu;
    private OnOpenedListener onOpenedListener;
    private OnClosedListener onClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        shadow = new View(context);
        addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    public void setMenu(View view) {
        menu = view;
        addView(view, 0, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setBehindOffset(int offset) {
        setPadding(0, 0, offset, 0);
    }

    public void setBehindWidth(int width) {
        menu.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
    }

    public void setShadowWidthRes(int resId) {
        shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
        shadow.requestLayout();
    }

    public void setShadowDrawable(int resId) {
        shadow.setBackgroundResource(resId);
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showContent();
        }
        return true;
    }

    /**
     * Opens at once and calls the listener straight away, unlike the library's SlidingMenu, which
     * slides the menu open and reports it when the slide ends.
     */
    public void showMenu() {
        setVisibility(VISIBLE);
        if (onOpenedListener != null) {
            onOpenedListener.onOpened();
        }
    }

    public void showContent() {
        setVisibility(GONE);
        if (onClosedListener != null) {
            onClosedListener.onClosed();
        }
    }
}
