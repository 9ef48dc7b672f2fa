/*
 * Base row holder keeping one row view; d_2 stores it in that view's tag for reuse.
 */
package android.util.a.a;

import android.view.View;

/**
 * Holds a list row's view.
 */
public class b_2 {
    private final View view;

    public b_2(View view) {
        this.view = view;
    }

    public View a() {
        return view;
    }
}
