/*
 * Shows a list of image paths in a popup window, one image per ViewPager page, with a
 * "current/total" text for the page on screen. The constructor sizes and styles the window and
 * gives the app cache path to the shared imageLoader. showImages must then be called to attach a
 * GalleryAdapter and begin loading. For each page view, the adapter callback builds a server URL
 * from the path and replaces the page's text view with its image view once a bitmap arrives, and
 * every dismissal calls imageLoader.b().
 */
package hfut.edu.main.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.d_2;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.platform.compat.PlatformUtils;

import hfut.edu.R;
import hfut.edu.app.AppContext;
import hfut.edu.net.ApiConfig;

import java.util.List;

public class ImageGalleryWindow extends PopupWindow {
    private final View contentView;
    private final ViewPager viewPager;
    private final TextView pageIndicator;
    private GalleryAdapter adapter;
    private android.util.h.b_2 imageLoader = android.util.h.b_2.a();

    public ImageGalleryWindow(Context context) {
        // Width always matches the parent; the height comes from d_2.c or d_2.b depending on
        // whether PlatformUtils reports a navigation bar.
        super(ViewGroup.LayoutParams.MATCH_PARENT, PlatformUtils.hasNavBar() ?
                d_2.c(context) : d_2.b(context));
        contentView = View.inflate(context, R.layout.lost_found_image_window_layout, null);
        setContentView(contentView);
        // Lets the window extend past the screen bounds, so it can take the full height computed
        // above.
        setClippingEnabled(false);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.schedule_week_style);

        viewPager = contentView.findViewById(R.id.view_pager);
        pageIndicator = contentView.findViewById(R.id.pager_view);

        // Runs after every dismissal; the bitmap callback in showImages checks isShowing, so
        // images arriving after this are not put on screen.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                imageLoader.b();
            }
        });
        imageLoader.b(AppContext.getInstance().getCachePath());
    }

    public void showAt(View parent) {
        // Without a navigation bar the window is pushed down by d_2.a(context, 25f); with one it
        // starts at the top edge.
        showAtLocation(parent, Gravity.NO_GRAVITY, 0, PlatformUtils
                .hasNavBar() ? 0 : d_2.a(parent.getContext(), 25f));
    }

    /**
     * paths must be non-null and curIndex should lie in 0..paths.size()-1; for three paths and
     * curIndex 1 the pager opens on the second page and the indicator reads 2/3.
     */
    public void showImages(final List<String> paths, int curIndex) {
        adapter = new GalleryAdapter(viewPager, paths.size());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based, so page 0 of four shows 1/4.
                pageIndicator.setText(String.format("%d/%d", position + 1, paths.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        adapter.a(new android.util.a.b.b_2.a_2() {
            @Override
            public void a(final View view, int index) {
                // For path a.jpg the request goes to IMAGE_URL + ?key=lost/a.jpg and is stored
                // under the key big_a.jpg.
                imageLoader.a(ApiConfig.IMAGE_URL + "?key=lost/" + paths.get(index), "big_" + paths.get(index),
                        new android.util.h.c_2() {
                            @Override
                            public void b(Bitmap bitmap) {
                                // The window may have been dismissed while loading; only a visible
                                // window hides the placeholder text and shows the bitmap.
                                if (isShowing()) {
                                    view.findViewById(R.id.text_view).setVisibility(View.GONE);
                                    view.findViewById(R.id.image_view).setVisibility(View.VISIBLE);
                                    ((ImageView) view.findViewById(R.id.image_view)).setImageBitmap(bitmap);
                                } else {
                                    // The window is gone, so the bitmap is no longer needed
                                    android.util.e.a_2.c(bitmap);
                                }
                            }
                        });
                // c is empty here, so this call, like b, does nothing further.
                c(view, index);
            }

            @Override
            public void c(View view, int index) {

            }

            @Override
            public void b(View view, int index) {
                c(view, index);
            }
        });

        viewPager.setCurrentItem(curIndex);
        // The pager reports no change for the page it is already on, so the first one is shown here.
        pageIndicator.setText(String.format("%d/%d", viewPager.getCurrentItem() + 1, paths.size()));
    }

    private class GalleryAdapter extends android.util.a.b.b_2 {

        public GalleryAdapter(ViewPager viewPager, int itemCount) {
            super(viewPager, itemCount);
        }

        /**
         * Every item type gets the same single-image layout; the base class receives the pager and
         * the page count.
         */
        @Override
        protected int b(int type) {
            return R.layout.lost_found_image_item_view;
        }
    }
}
