/*
 * Covers publishing a confession with an optional photo through PublishConfessionFragment, listing
 * one's own confessions, and the photo picker. The helpers share the activity field: attach signs
 * in, opens the publish screen and picks a photo; pick answers the picker's result; publish fills
 * the text, submits and checks for success. failToPublish makes one attempt fail by signing out,
 * so later steps test a retry on the same screen.
 */
package hfut.edu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.photo.model.PhotoItem;

import hfut.edu.activity.FragmentActivity;
import hfut.edu.activity.PhotoSelecterActivity;
import hfut.edu.main.board.MyConfessionFragment;
import hfut.edu.main.board.PublishConfessionFragment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.BoardServer;

public class ConfessionTest extends ServerTestBase {

    private FragmentActivity activity;

    private void attach(File photo) throws Exception {
        signIn(STUDENT);
        activity = open(PublishConfessionFragment.class);
        pick(photo);
    }

    private void pick(File photo) throws Exception {
        activity.findViewById(R.id.image_view).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker must be limited to a single photo.
        assertEquals(1, pick.getIntExtra("max_select_number", 0));
        PhotoItem item = new PhotoItem();
        item.filePath = photo.getPath();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", item));
        // The delete button appearing shows that the picked photo was taken up.
        waitFor(() -> activity.findViewById(R.id.delete_btn).getVisibility() == View.VISIBLE);
    }

    private void publish(String text) throws Exception {
        ((EditText) activity.findViewById(R.id.edit_view)).setText(text);
        shadowOf(activity).clickMenuItem(R.id.publish_confession);
        waitFor(activity::isFinishing);
        assertEquals("发布表白成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private void failToPublish() throws Exception {
        signIn("");
        ((EditText) activity.findViewById(R.id.edit_view)).setText("今天在图书馆看见你");
        shadowOf(activity).clickMenuItem(R.id.publish_confession);
        // The server's refusal toast marks the end of the failed attempt. Signing back in lets the
        // next publish succeed on the same screen with the same photo.
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        signIn(STUDENT);
    }

    private static File bigJpeg() throws Exception {
        File photo = jpeg(new File("target/big.jpg"), 400, 300);
        // Appends 5 MiB of zero bytes, so the file is over 5 MiB while its image stays 400 by 300.
        Files.write(photo.toPath(), new byte[5 * 1024 * 1024], StandardOpenOption.APPEND);
        return photo;
    }

    private byte[] uploadedPhoto() {
        // The first stored confession's image field is the key of its photo among the uploaded
        // images.
        return SERVER.images.get((String) SERVER.confessions.get(0).fields().get("image"));
    }

    @Test
    public void publishesAConfessionWithItsPhoto() throws Exception {
        File photo = jpeg(new File("target/confession.jpg"), 64, 48);
        attach(photo);
        publish("今天在图书馆看见你");
        // A small photo must arrive byte for byte unchanged.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), uploadedPhoto());
    }

    @Test
    public void photoOfFiveMegabytesIsShrunkBeforeUploadAlsoOnARetry() throws Exception {
        attach(bigJpeg());
        failToPublish();
        publish("今天在图书馆看见你");
        assertTrue(uploadedPhoto().length < 5 * 1024 * 1024);
        // The retry after the refusal must still send a shrunken copy: under 5 MiB and 360 pixels
        // wide instead of 400.
        assertEquals(360, ImageIO.read(new ByteArrayInputStream(uploadedPhoto())).getWidth());
    }

    @Test
    public void photoPickedAfterAFailedPublishIsSentAndKept() throws Exception {
        attach(bigJpeg());
        failToPublish();
        File photo = jpeg(new File("target/confession.jpg"), 64, 48);
        pick(photo);
        publish("今天在图书馆看见你");
        // The photo picked last replaces the big one and goes out unchanged.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), uploadedPhoto());
    }

    @Test
    public void shortConfessionIsRefusedAndARemovedPhotoIsNotSent() throws Exception {
        attach(jpeg(new File("target/confession.jpg"), 64, 48));
        activity.findViewById(R.id.delete_btn).performClick();
        // Deleting hides the button again, and the following publish must carry no image field.
        assertEquals(View.GONE, activity.findViewById(R.id.delete_btn).getVisibility());
        ((EditText) activity.findViewById(R.id.edit_view)).setText("你好");
        shadowOf(activity).clickMenuItem(R.id.publish_confession);
        // Two characters fall under the five-character minimum, so nothing reaches the server.
        assertEquals("表白的内容不能小于5个字符哦(⊙o⊙)", ShadowToast.getTextOfLatestToast());
        assertTrue(SERVER.confessions.isEmpty());
        publish("今天在图书馆看见你");
        assertNull(SERVER.confessions.get(0).fields().get("image"));
    }

    @Test
    public void listsOnlyMyConfessions() throws Exception {
        SERVER.confessions.add(new BoardServer.Entry("2016000002", Map.of("content", "别人的", "anonymous", false, "time", "t")));
        // Mine goes first at index 0 while the other student's stays in the list; only one row may
        // appear.
        SERVER.confessions.add(0, new BoardServer.Entry(STUDENT, Map.of("content", "我的", "anonymous", true, "time", "t")));
        signIn(STUDENT);
        RecyclerView list = open(MyConfessionFragment.class).findViewById(R.id.recycle_view);
        waitFor(() -> list.getChildCount() == 1);
        // A row reads content, then time and 匿名 for an anonymous confession.
        assertEquals("我的\nt · 匿名", ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void photoPickerReturnsTheTappedPhoto() throws Exception {
        // The photo is put in the public Pictures folder so the picker's grid shows it as the
        // first cell.
        File photo = jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.jpg"), 64, 48);
        PhotoSelecterActivity activity = Robolectric.setupActivity(PhotoSelecterActivity.class);
        GridView grid = (GridView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PhotoItem item = (PhotoItem) shadowOf(activity).getResultIntent().getSerializableExtra("data");
        assertEquals(photo.getPath(), item.filePath);
    }
}
