/*
 * Runs the app's screens under Robolectric against one in-process BoardServer, which is started on
 * a free loopback port when the class loads, and sets the hfut.api system property to that
 * server's address. Before each test the server's stored posts, confessions, images and messages
 * are emptied and its token lifetime is restored. Tests then sign a student in, seed posts, open a
 * fragment inside FragmentActivity and wait on the main looper for the server's replies to arrive.
 */
package hfut.edu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import hfut.edu.activity.FragmentActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.BoardServer;

/**
 * Runs the app under Robolectric against the server stand-in, started once in-process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected static final String STUDENT = "2016000001";
    /**
     * Static, so one server serves every test class in the run; port 0 lets the system pick a free
     * port, which port() then reports.
     */
    protected static final BoardServer SERVER = startServer();

    private static BoardServer startServer() {
        try {
            BoardServer server = new BoardServer(0);
            System.setProperty("hfut.api", "http://localhost:" + server.port());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void resetServer() {
        SERVER.posts.clear();
        SERVER.confessions.clear();
        SERVER.images.clear();
        SERVER.messages.clear();
        // Tests may shorten the token lifetime to get expired uploads; 3600 matches the server's
        // own default.
        SERVER.tokenSeconds = 3600;
    }

    protected static void signIn(String student) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("student_number", student).commit();
    }

    protected static void addPost(String student, String thing, String... images) {
        // Inserted at index 0 because the server lists posts newest first. Map.of rejects null
        // values, so thing must not be null.
        SERVER.posts.add(0, new BoardServer.Entry(student, Map.of("type", 1, "thing", thing, "place", "图书馆",
                "time", "2026-12-15 上午", "content", "在二楼捡到的东西", "author", student, "images", List.of(images))));
    }

    protected static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds, each advancing the looper 20 ms and sleeping 10 ms of real time so
        // the server's threads can answer. That gives at least ten real seconds before the
        // assertion fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle(20);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static FragmentActivity open(Class<? extends Fragment> fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class)
                .putExtra("fragment", fragment.getName());
        // setup() drives the activity through create, start and resume, so the fragment's views
        // exist on return.
        return Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
    }

    protected static File jpeg(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        // A new BufferedImage is all black, so this writes a plain JPEG of the requested size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    protected static Activity started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Gives null when nothing was started. The next activity is always built as a
        // FragmentActivity, whatever component the intent names.
        return next == null ? null : Robolectric.buildActivity(FragmentActivity.class, next).setup().get();
    }
}
