/*
 * Sets up the launcher screen. The toolbar becomes the action bar, and a drawer toggle ties the
 * toolbar's home button to the drawer. Two drawer items open the confession screens inside
 * FragmentActivity. The lost-and-found board fragment fills the container only on a fresh start,
 * because after recreation the fragment manager brings back the one already there.
 */
package hfut.edu.main;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import hfut.edu.R;
import hfut.edu.activity.FragmentActivity;
import hfut.edu.main.board.LostFoundFragment;
import hfut.edu.main.board.MyConfessionFragment;
import hfut.edu.main.board.PublishConfessionFragment;

/**
 * The launcher: the toolbar, the board's lost-and-found tab with its FAB, and a drawer that opens
 * the confession screens.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final DrawerLayout drawer = findViewById(R.id.drawer);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.open_drawer, R.string.close_drawer);
        drawer.addDrawerListener(toggle);
        // Matches the toolbar icon to whether the drawer is open, which matters when the activity
        // comes back with the drawer already open.
        toggle.syncState();
        NavigationView navigation = findViewById(R.id.navigation);
        navigation.getMenu().add(0, 1, 0, "发布表白");
        navigation.getMenu().add(0, 2, 1, "我的表白");
        navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                drawer.closeDrawers();
                // Any id other than 1 opens MyConfessionFragment, so a third drawer item would
                // land there too.
                FragmentActivity.start(MainActivity.this,
                        item.getItemId() == 1 ? PublishConfessionFragment.class : MyConfessionFragment.class, null);
                return true;
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, LostFoundFragment.newInstance()).commit();
        }
    }
}
