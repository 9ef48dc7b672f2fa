/*
 * Base ViewPager adapter with a fixed page count: each page is inflated when the pager asks for
 * it, added to the container and reported to an optional listener so the caller can fill it. The
 * page's view is itself the key object handed back to the pager, which is why isViewFromObject
 * compares identity and destroyItem removes that view.
 */
package android.util.a.b;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager of itemCount pages, each inflated from the layout b(type) names and handed to the listener.
 */
public abstract class b_2 extends PagerAdapter {
    private final int itemCount;
    private a_2 listener;

    /**
     * a is told when a page's view was made; b and c are the implementation's own page hooks.
     */
    public interface a_2 {
        void a(View view, int index);

        void b(View view, int index);

        void c(View view, int index);
    }

    public b_2(ViewPager viewPager, int itemCount) {
        this.itemCount = itemCount;
    }

    protected abstract int b(int type);

    public void a(a_2 listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Asks for the layout of type 0; attachToRoot is false because the view is added on the
        // next line.
        View view = LayoutInflater.from(container.getContext()).inflate(b(0), container, false);
        container.addView(view);
        // With no listener set, a page is shown as inflated.
        if (listener != null) {
            listener.a(view, position);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
