/*
 * Photo picker built entirely in code: it walks the public DCIM and Pictures folders, including
 * subfolders, for JPEG and PNG files and shows them in an auto-fit grid of 110dp squares. A tap
 * wraps the chosen file's path in a PhotoItem, returns it with RESULT_OK and closes the screen.
 * The photo list is built once in onCreate, and each cell decodes its own thumbnail when bound.
 */
package hfut.edu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.d_2;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.photo.model.PhotoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photos in the device's DCIM and Pictures folders; tapping one returns it as the "data"
 * extra, a PhotoItem.
 */
public class PhotoSelecterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Photos saved after this point are not shown until the screen is opened again.
        final List<File> photos = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), photos);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photos);
        // 110dp in pixels serves as the column width, the cell size and the decode width, so a
        // bitmap is never wider than its cell.
        final int size = d_2.a(this, 110);
        GridView grid = new GridView(this);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(size);
        // Resource id 0 is given because getView is overridden and never inflates.
        grid.setAdapter(new ArrayAdapter<File>(this, 0, photos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                view.setLayoutParams(new GridView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A fresh bitmap is decoded on every bind, recycled cells included; a null for an
                // unreadable file leaves the cell empty.
                view.setImageBitmap(android.util.e.a_2.a(getItem(position).getPath(), size));
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhotoItem item = new PhotoItem();
                item.filePath = photos.get(position).getPath();
                setResult(RESULT_OK, new Intent().putExtra("data", item));
                finish();
            }
        });
        setContentView(grid);
    }

    /**
     * listFiles gives null for a missing or unreadable folder, which is then skipped.
     */
    private static void collect(File dir, List<File> photos) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    collect(file, photos);
                } else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png)")) {
                    photos.add(file);
                }
            }
        }
    }
}
