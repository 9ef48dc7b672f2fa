package hfut.edu.ui;

import android.support.v7.widget.RecyclerView;

/**
 * The lists' scroll listener; the screens override it to load their next page.
 */
public class RecyclerScrollListener extends RecyclerView.OnScrollListener {
}
