/*
 * Lets the user publish a confession with text, an optional photo and an anonymous switch. submit
 * checks the text length and then calls publish, which shows a non-cancellable progress dialog. If
 * a photo is chosen, publish compresses it on a pool thread before uploadConfession runs on the
 * main thread. publishing blocks a second submit from the menu until the upload's onFinish.
 * selectedPhoto and imageChanged are shared by onActivityResult, removeImage, compressImage and
 * the upload callback so that only a cache copy is ever deleted. A successful upload sets
 * RESULT_OK and finishes the activity.
 */
package hfut.edu.main.board;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.material.widget.SwitchView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.d_2;
import android.util.g_2;
import android.util.inject.ClickListener;
import android.util.inject.ViewInject;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.photo.model.PhotoItem;

import hfut.edu.R;
import hfut.edu.activity.PhotoSelecterActivity;
import hfut.edu.app.AppContext;
import hfut.edu.base.BaseFragment;
import hfut.edu.model.PublishResult;
import hfut.edu.net.api.ApiCallback;
import hfut.edu.net.api.LostFoundApi;
import hfut.edu.ui.ProgressDialogs;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.commons.io.IOUtils;

public class PublishConfessionFragment extends BaseFragment {
    /**
     * Kept so a failed upload can dismiss it; on success it stays up while the activity finishes.
     */
    private AlertDialog progressDialog;
    /**
     * True only while selectedPhoto.filePath points at the cache copy written by compressImage.
     */
    private boolean imageChanged;
    private PhotoItem selectedPhoto;
    /**
     * Set for the whole publish run, from publish until the upload's onFinish, so the menu cannot
     * start a second one.
     */
    private boolean publishing;
    @ViewInject(id = R.id.edit_view)
    private EditText contentEdit;
    @ViewInject(id = R.id.anonymous_switch)
    private SwitchView anonymousSwitch;
    @ViewInject(id = R.id.image_view)
    private ImageView imageView;
    @ViewInject(id = R.id.delete_btn)
    private ImageButton deleteButton;

    private void submit() {
        final String content = contentEdit.getText().toString();
        final boolean isAnonymous = anonymousSwitch.a();
        // Four characters are rejected and five accepted.
        if (content.length() < 5) {
            g_2.b("表白的内容不能小于5个字符哦(⊙o⊙)");
        } else {
            d_2.a(contentEdit);
            publish(content, isAnonymous);
        }
    }

    private void publish(final String content, final boolean isAnonymous) {
        publishing = true;
        progressDialog = ProgressDialogs.create(getActivity(), "正在发布表白…");
        // The user cannot close the dialog; it goes away only when onFinish sees a failure or the
        // activity finishes.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (selectedPhoto != null) {
            // Compression reads and re-encodes the file, so it runs on a pool thread;
            // onPostExecute brings the upload back to the main thread, the same thread the
            // no-photo branch uses.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    compressImage();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    uploadConfession(content, isAnonymous);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            uploadConfession(content, isAnonymous);
        }
    }

    private void compressImage() {
        final File image = new File(selectedPhoto.filePath);
        // 5 * 1024 * 1024 = 5,242,880 bytes; a missing file, or one below that size, is uploaded
        // from its own path unchanged.
        final long UPLOAD_LIMIT = 5 * 1024 * 1024;
        if (!image.exists() || image.length() < UPLOAD_LIMIT) {
            return;
        }
        int[] wh = new int[2];
        android.util.e.a_2.a(selectedPhoto.filePath, wh);
        int width = wh[0];
        // Decoding starts at 90% of the width read into wh[0], e.g. 4000 becomes 3600.
        int sampleWidth = width * 9 / 10;
        Bitmap bitmap = android.util.e.a_2.a(selectedPhoto.filePath, sampleWidth);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Keep shrinking the image until its JPEG data fits the upload limit
        do {
            // Each pass encodes at quality 100 and, if still over the limit, decodes again 10%
            // narrower with integer division: 3600, 3240, 2916, and so on.
            os.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            byte[] buffer = os.toByteArray();
            if (buffer.length > UPLOAD_LIMIT) {
                bitmap.recycle();
                sampleWidth = sampleWidth * 9 / 10;
                bitmap = android.util.e.a_2.a(selectedPhoto.filePath, sampleWidth);
            } else {
                break;
            }
        } while (true);

        // The copy always has the same name, so each new compression overwrites the last one.
        String tmp = AppContext.getInstance().getCachePath() + "upload.jpg";
        android.util.g.c_2.a(tmp, bitmap);
        // From here the upload and any retry use the copy; a retry runs compressImage on it again,
        // which returns at once if it is already under the limit.
        selectedPhoto.filePath = tmp;
        imageChanged = true;
        os.reset();
        IOUtils.closeQuietly(os);
    }

    private void uploadConfession(final String content, final boolean isAnonymous) {
        LostFoundApi.publishConfession(content, isAnonymous,
                selectedPhoto == null ? null : new File(selectedPhoto.filePath), new ApiCallback() {
                    // Holds the parsed success flag so onFinish can tell a published post from a
                    // failure.
                    boolean success;

                    @Override
                    public void onFinish() {
                        // Dismissed only on failure, leaving the form usable for another try;
                        // publishing is reset below for the same reason.
                        if (!success && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // Only the cache copy written by compressImage reaches this call. The
                        // user's original path never does, because imageChanged is set only after
                        // filePath is replaced and cleared when another photo is picked or removed.
                        // After a failure the copy stays for the retry.
                        if (success && imageChanged) {
                            android.util.g.c_2.c(selectedPhoto.filePath);
                        }
                        publishing = false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        PublishResult publishResult = new Gson().fromJson(result, PublishResult.class);
                        // Assignment, not comparison: the parsed flag is stored in success and
                        // tested in one step; a refused post goes to onError with the server's
                        // message.
                        if (success = publishResult.success) {
                            g_2.b("发布表白成功");
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else {
                            onError(publishResult.message);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        g_2.b(message);
                    }
                });
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.publish_confession_layout, container);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("发布表白");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 100 is the request code used by addImage.
            case 100:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (data != null) {
                            selectedPhoto = (PhotoItem) data.getSerializableExtra("data");
                            // The new photo is the user's own file, so it must not be deleted
                            // after the upload.
                            imageChanged = false;
                            android.util.h.a_2.b(selectedPhoto.filePath, new android.util.h.a_2.a_3() {
                                @Override
                                public Bitmap a(String filePath) {
                                    // Same decode call compressImage uses, given
                                    // d_2.a(getActivity(), 72.0F) where compressImage passes its
                                    // sample width.
                                    return android.util.e.a_2.a(filePath,
                                            d_2.a(getActivity(), 72.0F));
                                }

                                @Override
                                public void a(Bitmap bitmap) {
                                    imageView.setImageBitmap(bitmap);
                                    deleteButton.setVisibility(View.VISIBLE);
                                }
                            });

                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.publish_confession_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.publish_confession:
                // The publish item is ignored while an upload is in progress.
                if (!publishing) {
                    submit();
                }
                break;
        }
        return true;
    }

    @ClickListener(name = "addImage")
    public void addImage(View v) {
        Intent intent = new Intent(getActivity(), PhotoSelecterActivity.class);
        // Passes 1 as max_select_number, matching the single selectedPhoto slot.
        intent.putExtra("max_select_number", 1);
        startActivityForResult(intent, 100);
    }

    @ClickListener(name = "removeImage")
    public void removeImage(View v) {
        // Restores the placeholder; clearing imageChanged keeps any later onFinish from deleting a
        // file.
        imageView.setImageResource(R.drawable.ic_insert_photo_48dp);
        deleteButton.setVisibility(View.GONE);
        selectedPhoto = null;
        imageChanged = false;
    }
}
