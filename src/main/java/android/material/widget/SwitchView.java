/*
 * A SwitchCompat that can be built from XML and exposes its checked state through a().
 */
package android.material.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * An on/off switch; a() tells whether it is on.
 */
public class SwitchView extends SwitchCompat {

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean a() {
        return isChecked();
    }
}
