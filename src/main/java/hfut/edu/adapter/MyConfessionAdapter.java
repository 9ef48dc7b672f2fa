/*
 * Shows each of the user's confessions as a padded TextView row: the content, then the time, with
 * an anonymity marker added when the flag is set.
 */
package hfut.edu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hfut.edu.model.Confession;

/**
 * The user's confessions: the text, then when and whether anonymously.
 */
public class MyConfessionAdapter extends FooterAdapter<Confession> {

    public MyConfessionAdapter(Context context) {
        super(context);
    }

    @Override
    protected View onCreateItemView(ViewGroup parent) {
        TextView view = new TextView(context);
        // Padding is in pixels, not dp.
        view.setPadding(32, 24, 32, 24);
        return view;
    }

    @Override
    protected void onBindItem(View view, Confession item) {
        ((TextView) view).setText(item.content + "\n" + item.time + (item.anonymous ? " · 匿名" : ""));
    }
}
