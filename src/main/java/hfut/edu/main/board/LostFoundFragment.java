/*
 * Lists lost-and-found posts on a board tab, loading them page by page from LostFoundApi. loadData
 * asks for page 0 on a refresh (first load, swipe, or return from publishing) and for the next
 * page when scrolling stops. The loading, page and lastPage fields are shared by the scroll
 * listener, the swipe listener and the request callback, and a page of fewer than 20 items marks
 * the end. initView must run before onFirstLoad because it creates the adapter. For logged-in
 * users, the floating button opens the publish screen and the menu opens the contact and own-posts
 * screens.
 */
package hfut.edu.main.board;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.c_2;
import android.util.g_2;
import android.util.inject.ViewInject;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import hfut.edu.R;
import hfut.edu.activity.FragmentActivity;
import hfut.edu.adapter.LostFoundAdapter;
import hfut.edu.model.LostFoundItem;
import hfut.edu.model.PublishResult;
import hfut.edu.net.api.ApiCallback;
import hfut.edu.net.api.LostFoundApi;
import hfut.edu.ui.RecyclerScrollListener;

import java.util.List;

public class LostFoundFragment extends BoardFragment {
    /**
     * True from the start of a request until its onFinish; the scroll and swipe listeners start
     * nothing while it is set.
     */
    private boolean loading;
    private int page;
    /**
     * Set once a response holds fewer than 20 items; stops load-more and hides the list footer.
     */
    private boolean lastPage;
    @ViewInject(id = R.id.swipe)
    private SwipeRefreshLayout swipeRefresh;
    @ViewInject(id = R.id.recycle_view)
    private RecyclerView recyclerView;
    private LostFoundAdapter adapter;
    private View.OnClickListener publishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (account.isLogin()) {
                // Request code 500 is the one onActivityResult listens for to reload after
                // publishing.
                FragmentActivity.start(LostFoundFragment.this, PublishLostFoundFragment.class, null, 500);
            } else {
                g_2.b("未登录不能发布");
            }
        }
    };

    private void loadData(final boolean refresh) {
        // A refresh always asks for page 0; otherwise the page after the last loaded one, e.g.
        // page 2 loaded means request 3.
        final int requestPage = refresh ? 0 : page + 1;
        loading = true;
        LostFoundApi.getLostFoundList(requestPage, new ApiCallback() {
            @Override
            public void onFinish() {
                // Clearing loading here reopens both the swipe and scroll triggers; the footer
                // stays visible only while more pages are expected.
                adapter.setFooterVisible(!lastPage);
                swipeRefresh.setRefreshing(false);
                loading = false;
            }

            @Override
            public void onSuccess(String result) {
                LostFoundListResponse response = new Gson().fromJson(result, LostFoundListResponse.class);
                if (response.success) {
                    // A short page marks the end: 20 items lets another request follow, 7 stops
                    // it; if the final page holds exactly 20, one extra request returns fewer and
                    // ends it.
                    lastPage = response.items.size() < 20;
                    if (refresh) {
                        // Cleared only on refresh, right before adding, so the old rows stay on
                        // screen until the new first page has arrived.
                        adapter.clear();
                    }
                    adapter.addAll(response.items);
                    // page moves only on success, so a failed load-more asks for the same page
                    // again.
                    page = requestPage;
                } else {
                    g_2.b(response.message);
                }
            }

            @Override
            public void onError(String message) {
                g_2.b(message);
            }
        });
    }

    public static LostFoundFragment newInstance() {
        Bundle args = new Bundle();
        LostFoundFragment fragment = new LostFoundFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void onFirstLoad() {
        super.onFirstLoad();
        // Footer stays hidden until the first response tells whether more pages exist.
        adapter.setFooterVisible(false);
        swipeRefresh.setRefreshing(true);
        loadData(true);
    }

    @Override
    protected String getTitle() {
        return "失物寻物";
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.lost_found_layout, container);
    }

    @Override
    protected void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new LostFoundAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page whenever scrolling comes to rest, unless a request is
                // running or the end was reached.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !loading && !lastPage) {
                    loadData(false);
                }
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe during a running request starts nothing; that request's onFinish still
                // stops the spinner.
                if (!loading) {
                    loadData(true);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 500:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // After a successful publish the list jumps to the top and reloads from
                        // page 0.
                        recyclerView.scrollToPosition(0);
                        swipeRefresh.setRefreshing(true);
                        loadData(true);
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
    protected void setupFab(FloatingActionButton fab) {
        c_2.a(recyclerView, fab);
        fab.setOnClickListener(publishClickListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.lost_found_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both entries do nothing for a logged-out user; every selection returns true, so no other
        // handler sees it.
        switch (item.getItemId()) {
            case R.id.contact_owner:
                if (account.isLogin()) {
                    FragmentActivity.start(getActivity(), ContactOwnerFragment.class, null);
                }
                break;
            case R.id.my_lost_found:
                if (account.isLogin()) {
                    FragmentActivity.start(getActivity(), MyLostFoundFragment.class, null);
                }
                break;
        }
        return true;
    }

    @Override
    protected void scrollToTop() {
        // An idle list jumps straight to the top; while it is still moving, c_2.a(recyclerView) is
        // called instead.
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            recyclerView.scrollToPosition(0);
        } else {
            c_2.a(recyclerView);
        }
    }

    /**
     * Inherits success and message from PublishResult and reads the JSON data array into items.
     */
    private class LostFoundListResponse extends PublishResult {
        @SerializedName("data")
        List<LostFoundItem> items;
    }
}
