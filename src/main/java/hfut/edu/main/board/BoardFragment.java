/*
 * Wires each board tab to its host once the host activity's views exist. onActivityCreated sets
 * the title, hands over the activity's FAB and makes toolbar taps scroll the list up. Subclasses
 * supply all four pieces.
 */
package hfut.edu.main.board;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import hfut.edu.R;
import hfut.edu.app.Account;
import hfut.edu.base.BaseFragment;

/**
 * A board tab in MainActivity: titled by getTitle, given the host's FAB, and scrolled to the top
 * when the toolbar is tapped.
 */
public abstract class BoardFragment extends BaseFragment {
    protected final Account account = new Account();

    protected abstract String getTitle();

    protected abstract RecyclerView getRecyclerView();

    protected abstract void setupFab(FloatingActionButton fab);

    protected abstract void scrollToTop();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(getTitle());
        setupFab(getActivity().findViewById(R.id.fab));
        // setOnClickListener replaces any earlier listener, so the last board fragment attached
        // owns toolbar taps.
        getActivity().findViewById(R.id.toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
    }
}
