/*
 * Stand-in for vector-compat's MorphButton, which no registry serves: a two-state button. Its
 * state is shown by the word and text colour that the layout gives (textOff for START, textOn for
 * END); a click toggles it, and every change of state is reported to the listener.
 */
package com.wnafee.vector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class MorphButton extends ToggleButton {

    public enum MorphState {
        START, END
    }

    public interface OnStateChangedListener {
        void onStateChanged(MorphState changedTo, boolean isAnimating);
    }

    private OnStateChangedListener onStateChangedListener;

    public MorphButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCheckedChangeListener((button, checked) -> {
            if (onStateChangedListener != null) {
                // Always passes false for isAnimating, unlike the library's button, which passes
                // true when the change is animated.
                onStateChangedListener.onStateChanged(getState(), false);
            }
        });
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        onStateChangedListener = listener;
    }

    public MorphState getState() {
        return isChecked() ? MorphState.END : MorphState.START;
    }

    public void setState(MorphState state) {
        setChecked(state == MorphState.END);
    }
}
