/*
 * Collects a lost or found notice from a form with up to three photos and publishes it in two
 * steps: ImageUploader uploads imageFiles first, and only its onSuccess calls LostFoundApi.publish
 * with the returned file list. A photo slot is chosen in showPickImageDialog, which either offers
 * to remove a filled slot or starts a camera or gallery request. onActivityResult then fills
 * imageFiles, bitmaps and imageViews at selectedIndex, so that field must not change between the
 * request and its result. The submitting flag keeps the done menu item from starting a second
 * publish until a failure clears it, and the time text arrives from SelectDateTimeDialog through
 * onDateTimeSelected.
 */
package hfut.edu.main.board;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.material.widget.SwitchView;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.g_2;
import android.util.inject.ClickListener;
import android.util.inject.ViewInject;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;

import hfut.edu.R;
import hfut.edu.app.AppContext;
import hfut.edu.base.BaseFragment;
import hfut.edu.model.PublishResult;
import hfut.edu.net.api.ApiCallback;
import hfut.edu.net.api.LostFoundApi;
import hfut.edu.network.upload.ImageUploader;
import hfut.edu.ui.ProgressDialogs;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * showDateTimePicker registers this fragment as the listener on a newly created
 * SelectDateTimeDialog, and onDateTimeSelected writes the chosen text into timeView.
 */
public class PublishLostFoundFragment extends BaseFragment implements SelectDateTimeDialog.OnDateTimeSelectedListener {


    //@formatter:off
    @ViewInject(id = R.id.switcher_anonymous) private SwitchView anonymousSwitch;
    @ViewInject(id = R.id.content_view) private EditText contentView;
    @ViewInject(id = R.id.radio_group) private RadioGroup radioGroup;
    @ViewInject(id = R.id.place_view) private EditText placeView;
    @ViewInject(id = R.id.thing_view) private EditText thingView;
    @ViewInject(id = R.id.time_view) private EditText timeView;
    //@formatter:on

    private View pendingView;
    /**
     * Set at the start of publish and cleared only by an upload or API failure; a successful
     * publish finishes the activity instead of clearing it.
     */
    private boolean submitting;
    /**
     * The three arrays are parallel and indexed by slot 0 to 2; a null entry in imageFiles marks
     * that slot as empty.
     */
    private Bitmap[] bitmaps = new Bitmap[3];
    private File[] imageFiles = new File[3];
    private ImageView[] imageViews = new ImageView[3];
    /**
     * The slot that a pending pick, capture or removal applies to; it is read again when the
     * result or the dialog button arrives.
     */
    private int selectedIndex = 0;

    // (0=lost/1=found)
    private int typeIndex = 0;

    private void publish(final String place, final String thing, final String time, final String content) {
        submitting = true;
        // The dialog cannot be cancelled and stays up through both the upload and the API call;
        // each path dismisses it once.
        final AlertDialog dialog = ProgressDialogs.create(getActivity(), "正在发布…");
        dialog.setCancelable(false);
        dialog.show();
        ImageUploader.upload("lost", imageFiles, new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(List<String> files) {
                // Runs only after the upload succeeds, passing the uploaded file list together
                // with the anonymous switch state and typeIndex.
                LostFoundApi.publish(place, thing, time, content, anonymousSwitch.a(), files, typeIndex, new ApiCallback() {
                    @Override
                    public void onFinish() {
                        // For the API call the dialog is dismissed only here, not in onSuccess or
                        // onError.
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(String result) {
                        PublishResult data = new Gson().fromJson(result, PublishResult.class);
                        // When data.success is false, the same failure path runs with data.message as
                        // the message, so submitting is reset as for a network error.
                        if (data.success) {
                            g_2.b("发布成功");
                            // RESULT_OK tells the calling activity that a notice was published
                            // before this screen closes.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else {
                            onError(data.message);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        submitting = false;
                        g_2.b(message);
                    }
                });
            }

            @Override
            public void onFailure(String key, ResponseInfo info, JSONObject res) {
                // An upload failure never reaches the API; the flag is reset so the user can retry
                // with the same form.
                submitting = false;
                g_2.b("上传图片失败");
                dialog.dismiss();
            }
        });
    }


    private void requestPickImage(final View view) {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingView = view;
            // Request code 111 ties this request to onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
        } else {
            showPickImageDialog(view);
        }
    }


    private void showPickImageDialog(final View view) {
        // Maps the tapped button to a slot; any other id leaves the previous selectedIndex in
        // place.
        switch (view.getId()) {
            case R.id.image_btn_1:
                selectedIndex = 0;
                break;
            case R.id.image_btn_2:
                selectedIndex = 1;
                break;
            case R.id.image_btn_3:
                selectedIndex = 2;
                break;
        }
        // A filled slot whose file still exists offers removal instead of a new pick.
        if ((imageFiles[selectedIndex] != null) && (imageFiles[selectedIndex].exists())) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("移除图片")
                    .setMessage("是否移除此图片？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            android.util.g.c_2.c(imageFiles[selectedIndex]);
                            // Clearing the entry marks the slot as empty, so the next tap offers a
                            // new pick.
                            imageFiles[selectedIndex] = null;
                            imageViews[selectedIndex].setImageResource(R.drawable.ic_placeholder_48dp);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();

        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("选择照片");

            String[] items = new String[]{"拍照", "相册"};
            // The items get no listener here; clicks are handled by the list listener attached
            // after show(), which also dismisses the dialog.
            builder.setItems(items, null);

            final AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent;
                    // Position 0 starts the camera, which writes to the slot's fixed temp file and
                    // is matched in onActivityResult by request code 1; any other position opens
                    // the gallery with request code 2.
                    if (position == 0) {
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri(selectedIndex));
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        startActivityForResult(intent, 1);
                    } else {
                        // Both branches use request code 2: from KITKAT on, ACTION_PICK on the
                        // media store; before that, ACTION_GET_CONTENT limited to JPEG.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(intent, 2);
                        } else {
                            intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/jpeg");
                            startActivityForResult(intent, 2);
                        }
                    }
                    dialog.dismiss();
                }
            });
        }
    }


    private Uri getImageUri(int index) {
        File file = getImageFile(index);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(getActivity(), "hfut.edu.FileProvider", file);
        } else {
            return Uri.fromFile(file);
        }
    }


    /**
     * One fixed file per slot, e.g. slot 1 → lost_found_pic_1.jpg. A retake overwrites it, and
     * onDestroy() deletes all three.
     */
    private File getImageFile(int index) {
        return new File(AppContext.getInstance().getTempDir(), "lost_found_pic_" + index + ".jpg");
    }

    public void showDateTimePicker() {
        // Reuses a dialog already attached under the tag; only a newly created one gets this
        // fragment set as its listener.
        SelectDateTimeDialog dialog = (SelectDateTimeDialog) getFragmentManager().findFragmentByTag("date_time_dialog");
        if (dialog == null) {
            dialog = new SelectDateTimeDialog();
            dialog.setOnDateTimeSelectedListener(this);
        }
        dialog.show(getFragmentManager(), "date_time_dialog");
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.publish_lost_found_layout, container);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("发布信息");
        imageViews[0] = (ImageView) findViewById(R.id.image_view_1);
        imageViews[1] = (ImageView) findViewById(R.id.image_view_2);
        imageViews[2] = (ImageView) findViewById(R.id.image_view_3);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int index) {
                // Any checked id other than lost_btn counts as found, so typeIndex becomes 1.
                if (index == R.id.lost_btn) {
                    typeIndex = 0;
                } else {
                    typeIndex = 1;
                }
            }
        });

        // A click and a gain of focus both open the picker, so the field is filled from the dialog
        // rather than by typing.
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker();
            }
        });
        timeView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDateTimePicker();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is a camera capture into the slot's temp file; the file is checked because an
        // OK result does not prove that it was written.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                imageFiles[selectedIndex] = getImageFile(selectedIndex);

                if (imageFiles[selectedIndex].exists()) {
                    // The slot's previous bitmap is handed to the helper before it is replaced,
                    // and the new one is loaded from the file's path with a size derived from
                    // 60.0F.
                    android.util.e.a_2.c(bitmaps[selectedIndex]);
                    int size = android.util.d_2.a(getActivity(), 60.0F);
                    bitmaps[selectedIndex] = android.util.e.a_2.a(imageFiles[selectedIndex].getPath(), size);

                    imageViews[selectedIndex].setImageBitmap(bitmaps[selectedIndex]);
                } else {
                    g_2.b("保存图片失败");
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // Turns the returned intent into a file path; a null path shows an error and
                // leaves the slot unchanged.
                String path = android.util.g.c_2.a(getActivity(), data);
                if (path != null) {
                    // Gallery picks point at the user's own file, not a temp copy, so onDestroy()
                    // never deletes them.
                    imageFiles[selectedIndex] = new File(path);
                    if (imageFiles[selectedIndex].exists()) {
                        android.util.e.a_2.c(bitmaps[selectedIndex]);
                        int size = android.util.d_2.a(getActivity(), 60.0F);
                        bitmaps[selectedIndex] = android.util.e.a_2.a(imageFiles[selectedIndex].getPath(), size);

                        imageViews[selectedIndex].setImageBitmap(bitmaps[selectedIndex]);
                    } else {
                        g_2.b("文件不存在");
                    }
                } else {
                    g_2.b("未知错误");
                }
            }
        }
    }

    @ClickListener(name = "selectPic")
    public void selectPic(View view) {
        requestPickImage(view);
    }

    @Override
    public void onDateTimeSelected(int dateIndex, int timeIndex, String text) {
        timeView.setText(text);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 111:
                // Rechecks the permission itself rather than reading grantResults, then resumes
                // the pick for pendingView.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    showPickImageDialog(pendingView);
                } else {
                    g_2.b("获取读取存储卡权限失败");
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
        // Clearing first leaves only the items from done_menu.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.done_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item starts validation; while a publish is running the item is left unhandled and
        // false is returned.
        if (!submitting) {
            String place = placeView.getText().toString();
            String thing = thingView.getText().toString();
            String timeStr = timeView.getText().toString();
            String content = contentView.getText().toString();
            // Checks run in order: first the helper check on place, thing and time, then a content
            // length of at least 10 characters (for example, 9 characters is rejected).
            if (android.a.a_2.a(place, thing, timeStr)) {
                g_2.b("丢失信息请补充完整");
            } else if (content.length() < 10) {
                g_2.b("描述信息不能小于10个字符");
            } else {
                publish(place, thing, timeStr, content);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the three camera temp files by their fixed names, whether or not each slot was
        // used.
        for (int i = 0; i < 3; i++) {
            FileUtils.deleteQuietly(getImageFile(i));

        }
    }
}
