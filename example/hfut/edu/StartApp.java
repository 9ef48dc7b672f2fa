/*
 * Runs the main activity under Robolectric and prints to standard output what its first screen
 * holds: the title, each toolbar menu title, then the text of each list row attached at the time.
 * An optional student number is written to the default shared preferences before the activity is
 * created, so it is already there during setup. Output order is fixed: title, then menu items,
 * then rows.
 */
package hfut.edu;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import hfut.edu.main.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here, against the server at -Dhfut.api (by default the
 * stand-in from stubs/ on port 8080) and prints what the first screen shows. With -Dstudent=NUMBER it
 * first saves that number as the school's sign-in would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        String student = System.getProperty("student");
        if (student != null) {
            // commit() writes synchronously, so the number is stored before setupActivity runs
            // below.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("student_number", student).commit();
        }
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe);
        // Advances the main looper 20 ms at a time until the refresh spinner stops, for at most
        // 500 steps, which caps the wait at 10 seconds of looper time; if loading never ends,
        // whatever rows exist then are printed.
        for (int i = 0; i < 500 && swipe.isRefreshing(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        System.out.println("title: " + activity.getTitle());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView text = item.findViewById(R.id.text_view);
            // A row without a text_view child is taken to be a TextView itself, as footer rows
            // are; any other kind of row makes this cast throw ClassCastException.
            System.out.println("item: " + (text != null ? text : (TextView) item).getText());
        }
    }
}
