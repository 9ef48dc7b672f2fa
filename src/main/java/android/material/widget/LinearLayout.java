/*
 * A LinearLayout that gives itself the theme's selectable-item background and holds back click
 * delivery, so the touch feedback can play before the listener acts.
 */
package android.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A LinearLayout that ripples when tapped and reports the tap once the ripple has played.
 */
public class LinearLayout extends android.widget.LinearLayout {
    private static final int RIPPLE_DURATION = 250;

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        // The true argument follows references, so resourceId ends up naming a drawable that
        // setBackgroundResource can use.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        setBackgroundResource(value.resourceId);
    }

    public void setOnRippleFinishListener(final a_2 listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The listener runs RIPPLE_DURATION, 250 ms, after the tap through the view's
                // message queue; setting this replaces any earlier OnClickListener on the view.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.a(view);
                    }
                }, RIPPLE_DURATION);
            }
        });
    }
}
