/*
 * Generic host activity: callers pass a Fragment class and arguments, which the intent carries by
 * class name and bundle, and onCreate builds that fragment and puts it in the content area.
 * Starting from a fragment routes the result back to that fragment; starting from an activity asks
 * for no result.
 */
package hfut.edu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts one fragment, of the class that the intent names, under the action bar.
 */
public class FragmentActivity extends AppCompatActivity {

    /**
     * Opens the fragment's screen; its result comes back to fragment.onActivityResult.
     */
    public static void start(Fragment fragment, Class<? extends Fragment> cls, Bundle args, int requestCode) {
        fragment.startActivityForResult(intent(fragment.getActivity(), cls, args), requestCode);
    }

    public static void start(Activity activity, Class<? extends Fragment> cls, Bundle args) {
        activity.startActivity(intent(activity, cls, args));
    }

    private static Intent intent(Context context, Class<? extends Fragment> cls, Bundle args) {
        // Passing the class by name lets Fragment.instantiate rebuild it, so the fragment class
        // needs a public no-argument constructor.
        return new Intent(context, FragmentActivity.class).putExtra("fragment", cls.getName()).putExtra("args", args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra("fragment"),
                    getIntent().getBundleExtra("args"));
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
