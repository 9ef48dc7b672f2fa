package com.widget.effect;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support RecyclerView under the name that layouts give it.
 */
public class RecyclerView extends android.support.v7.widget.RecyclerView {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
