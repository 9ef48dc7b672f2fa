/*
 * Binds lost-and-found posts into rows: the text fields go into one TextView, and each image name
 * becomes a 72dp thumbnail that starts as a placeholder and is replaced when the loader delivers
 * the picture. Pictures are fetched from the image endpoint under a lost/ key and kept in the app
 * cache folder with a small_ prefix. Tapping a thumbnail opens a gallery over all of that post's
 * images.
 */
package hfut.edu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.d_2;
import android.util.h.b_2;
import android.util.h.c_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hfut.edu.R;
import hfut.edu.app.AppContext;
import hfut.edu.main.board.ImageGalleryWindow;
import hfut.edu.model.LostFoundItem;
import hfut.edu.net.ApiConfig;

/**
 * The board's posts: what kind, the thing, place, time, description, author and images; tapping an
 * image opens the gallery on that post's images.
 */
public class LostFoundAdapter extends FooterAdapter<LostFoundItem> {
    /**
     * One loader per adapter, so its memory map lives as long as the adapter.
     */
    private final b_2 imageLoader = b_2.a();

    public LostFoundAdapter(Context context) {
        super(context);
        // AppContext.getInstance() must already be set, which AppContext.onCreate does.
        imageLoader.b(AppContext.getInstance().getCachePath());
    }

    @Override
    protected View onCreateItemView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.lost_found_item_view, parent, false);
    }

    @Override
    protected void onBindItem(View view, final LostFoundItem item) {
        ((TextView) view.findViewById(R.id.text_view)).setText((item.type == 0 ? "寻物" : "失物") + "：" + item.thing
                + "\n地点：" + item.place + "\n时间：" + item.time + "\n" + item.content + "\n发布者：" + item.author);
        LinearLayout images = view.findViewById(R.id.image_layout);
        // Rows are recycled, so thumbnails from the item bound here before are removed first.
        images.removeAllViews();
        int size = d_2.a(context, 72);
        for (int i = 0; i < item.images.size(); i++) {
            // A final copy of i so the click handler opens the gallery at this image.
            final int index = i;
            final ImageView image = new ImageView(context);
            image.setImageResource(R.drawable.ic_placeholder_48dp);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageGalleryWindow window = new ImageGalleryWindow(context);
                    window.showAt(v);
                    window.showImages(item.images, index);
                }
            });
            images.addView(image, new LinearLayout.LayoutParams(size, size));
            String name = item.images.get(i);
            // For an image named p1.jpg this fetches IMAGE_URL?key=lost/p1.jpg and caches it as
            // small_p1.jpg; if the bitmap is already in memory, the callback runs before this call
            // returns.
            imageLoader.a(ApiConfig.IMAGE_URL + "?key=lost/" + name, "small_" + name, new c_2() {
                @Override
                public void b(Bitmap bitmap) {
                    image.setImageBitmap(bitmap);
                }
            });
        }
    }
}
