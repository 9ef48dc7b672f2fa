/*
 * Base ListView adapter built on the holder pattern: a subclass makes a row holder with a(Context)
 * and binds an item into it with the three-argument a. getView makes a holder only when no
 * recycled view is offered, storing it in the new view's tag, and otherwise takes the holder back
 * from the tag. a(List) replaces the shown items and refreshes the list.
 */
package android.util.a.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are made by a(Context) and filled by a(holder, item, position).
 */
public abstract class d_2 extends BaseAdapter {
    private final Context context;
    private List<Object> items = new ArrayList<>();

    public d_2(Context context) {
        this.context = context;
    }

    public abstract b_2 a(Context context);

    protected abstract void a(b_2 holder, Object object, int position);

    public void a(List<?> items) {
        // Copies the list, so later changes to the caller's list don't change what is shown until
        // a(List) is called again.
        this.items = new ArrayList<Object>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        b_2 holder;
        if (convertView == null) {
            holder = a(context);
            convertView = holder.a();
            convertView.setTag(holder);
        } else {
            // Every recycled view must have come from this adapter and carry a b_2 tag.
            holder = (b_2) convertView.getTag();
        }
        a(holder, getItem(position), position);
        return convertView;
    }
}
