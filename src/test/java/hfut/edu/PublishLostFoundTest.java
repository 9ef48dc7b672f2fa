/*
 * Tests the lost-and-found publish form, opened through FragmentActivity as a signed-in student.
 * It covers choosing an image by camera or gallery, the storage permission prompt, the date and
 * time dialog, form checks, and whether a post and its uploaded image reach the server. The image
 * helpers grant storage access first, tap the first image slot and choose from the dialog list,
 * then answer the started activity's result.
 */
package hfut.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import hfut.edu.activity.FragmentActivity;
import hfut.edu.main.board.PublishLostFoundFragment;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PublishLostFoundTest extends ServerTestBase {
    private FragmentActivity activity;

    @Before
    public void openForm() {
        signIn(STUDENT);
        activity = open(PublishLostFoundFragment.class);
    }

    private void fill(String thing, String content) {
        ((EditText) activity.findViewById(R.id.thing_view)).setText(thing);
        ((EditText) activity.findViewById(R.id.place_view)).setText("图书馆");
        ((EditText) activity.findViewById(R.id.time_view)).setText("2026-12-15 上午");
        ((EditText) activity.findViewById(R.id.content_view)).setText(content);
    }

    private Intent choose(int choice) {
        // Granting up front skips the permission request, so the tap opens the choice dialog
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.image_btn_1).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Index 0 is the camera and index 1 the gallery, as the two helpers below check.
        choices.performItemClick(choices.getChildAt(choice), choice, choice);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private void pickFromGallery() throws Exception {
        Intent pick = choose(1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = jpeg(new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg"), 64, 48);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    private void takePhoto() throws Exception {
        Intent capture = choose(0);
        // The camera is told to write through the app's FileProvider, not to a raw file path.
        assertEquals("hfut.edu.FileProvider", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        // The file is written before the result comes back, because a capture result carries no
        // data.
        jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "temp/lost_found_pic_0.jpg"), 64, 48);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    @Test
    public void publishesWithAnImageAndReturnsOk() throws Exception {
        pickFromGallery();
        fill("校园卡", "在二楼捡到一张校园卡");
        shadowOf(activity).clickMenuItem(R.id.done);
        waitFor(activity::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<?> images = (List<?>) SERVER.posts.get(0).fields().get("images");
        assertEquals(1, images.size());
        // The post names one image, and its file sits in storage under lost/ plus that name.
        assertTrue(SERVER.images.containsKey("lost/" + images.get(0)));
    }

    @Test
    public void dateTimeDialogOffersFifteenDaysAndFillsTheTime() throws Exception {
        activity.findViewById(R.id.time_view).performClick();
        idle(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView dates = dialog.findViewById(R.id.date_view);
        ListView times = dialog.findViewById(R.id.time_view);
        // The dialog lists 15 days and 5 parts of the day.
        assertEquals(15, dates.getAdapter().getCount());
        assertEquals(5, times.getAdapter().getCount());
        // Picking the second time entry and confirming must fill the field with the expected date
        // and 上午. The idle calls let the dialog's views settle between steps.
        times.getChildAt(1).performClick();
        idle(300);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        String today = android.a.a.a_2.a("yyyy-MM-dd", new Date());
        assertEquals(today + " 上午", ((EditText) activity.findViewById(R.id.time_view)).getText().toString());
    }

    @Test
    public void incompleteFormsAreRefused() throws Exception {
        // An empty thing field is refused first; then a three-character description falls below
        // the ten-character minimum.
        fill("", "在二楼捡到一张校园卡");
        shadowOf(activity).clickMenuItem(R.id.done);
        assertEquals("丢失信息请补充完整", ShadowToast.getTextOfLatestToast());
        fill("校园卡", "太短了");
        shadowOf(activity).clickMenuItem(R.id.done);
        assertEquals("描述信息不能小于10个字符", ShadowToast.getTextOfLatestToast());
        // Both refusals happen before any request, so no post exists.
        assertTrue(SERVER.posts.isEmpty());
    }

    @Test
    public void failedUploadMakesNoPost() throws Exception {
        // With this setting the image upload fails, which must stop the post and keep the form
        // open.
        SERVER.tokenSeconds = -60;
        takePhoto();
        fill("校园卡", "在二楼捡到一张校园卡");
        shadowOf(activity).clickMenuItem(R.id.done);
        waitFor(() -> "上传图片失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SERVER.posts.isEmpty());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void firstTapAsksForStorageAndARefusalIsTold() {
        // Without a prior grant the tap asks for storage. A denial gives a toast, and a grant
        // followed by an accepted answer opens the choice dialog.
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals("获取读取存储卡权限失败", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private void answerPermission(int result) {
        activity.findViewById(R.id.image_btn_2).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Feeds the answer straight to the activity with the recorded request code, as the system
        // would after the prompt.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }
}
