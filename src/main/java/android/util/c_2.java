/*
 * Helpers that tie a FloatingActionButton to a RecyclerView: the button hides while the user
 * scrolls down and returns on scroll up, and a separate call sends the list back to its first row.
 */
package android.util;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;

/**
 * A list's floating button and its way back to the top.
 */
public class c_2 {

    /**
     * Hides the button while the list scrolls down and shows it when it scrolls up.
     */
    public static void a(RecyclerView recyclerView, final FloatingActionButton fab) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // A dy of zero leaves the button as it is.
                if (dy > 0) {
                    fab.hide();
                } else if (dy < 0) {
                    fab.show();
                }
            }
        });
    }

    /**
     * Stops a list in motion and takes it to the top.
     */
    public static void a(RecyclerView recyclerView) {
        // Stopping first ends any fling, which would otherwise keep moving the list after the
        // jump.
        recyclerView.stopScroll();
        recyclerView.scrollToPosition(0);
    }
}
