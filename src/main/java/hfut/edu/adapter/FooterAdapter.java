/*
 * RecyclerView adapter base for paged lists: it holds the items and, while the footer flag is on,
 * adds one row after them with centred loading text. Subclasses make and fill item rows; clear,
 * addAll and the footer switch each refresh the whole list.
 */
package hfut.edu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items, then a footer row, shown while more pages may follow, that says more are loading.
 */
public abstract class FooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Item rows use view type 0; the footer is the position just past the last item.
     */
    private static final int TYPE_FOOTER = 1;
    protected final Context context;
    private final List<T> items = new ArrayList<>();
    private boolean footerVisible;

    public FooterAdapter(Context context) {
        this.context = context;
    }

    protected abstract View onCreateItemView(ViewGroup parent);

    protected abstract void onBindItem(View view, T item);

    public void setFooterVisible(boolean visible) {
        footerVisible = visible;
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With 5 items and the footer on the count is 6, and position 5 is the footer.
        return items.size() + (footerVisible ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Position items.size() exists only while the footer is visible, since getItemCount stops
        // before it otherwise.
        return position == items.size() ? TYPE_FOOTER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(context);
            footer.setText("正在加载…");
            footer.setGravity(Gravity.CENTER);
            // Padding is in raw pixels.
            footer.setPadding(0, 24, 0, 24);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view = footer;
        } else {
            view = onCreateItemView(parent);
        }
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows have nothing to bind, so the guard skips them.
        if (position < items.size()) {
            onBindItem(holder.itemView, items.get(position));
        }
    }
}
