/*
 * Same rows and image loading as LostFoundAdapter, with nothing of its own.
 */
package hfut.edu.adapter;

import android.content.Context;

/**
 * The user's own posts, shown as the board shows them.
 */
public class MyLostFoundAdapter extends LostFoundAdapter {

    public MyLostFoundAdapter(Context context) {
        super(context);
    }
}
