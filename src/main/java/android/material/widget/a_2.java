/*
 * Callback that LinearLayout.setOnRippleFinishListener calls with the tapped view after the delay.
 */
package android.material.widget;

import android.view.View;

/**
 * Told when a LinearLayout's ripple has finished.
 */
public interface a_2 {
    void a(View view);
}
