/*
 * Lists the lost-and-found posts returned by LostFoundApi.getMyLostFound in a scrolling list.
 * Pulling down reloads from page 0, and reaching rest with pages left fetches the next one. The
 * loading flag keeps the swipe and scroll triggers from overlapping, and lastPage is set when a
 * page holds fewer than 20 items. onFinish stops the spinner and hides the footer once the end is
 * known.
 */
package hfut.edu.main.board;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.g_2;
import android.util.inject.ViewInject;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import hfut.edu.R;
import hfut.edu.adapter.MyLostFoundAdapter;
import hfut.edu.base.BaseFragment;
import hfut.edu.model.LostFoundItem;
import hfut.edu.model.PublishResult;
import hfut.edu.net.api.ApiCallback;
import hfut.edu.net.api.LostFoundApi;
import hfut.edu.ui.RecyclerScrollListener;

import java.util.List;

public class MyLostFoundFragment extends BaseFragment {
    private int page;
    private boolean lastPage;
    private boolean loading;
    @ViewInject(id = R.id.swipe)
    private SwipeRefreshLayout swipeRefresh;
    @ViewInject(id = R.id.recycle_view)
    private RecyclerView recyclerView;
    private MyLostFoundAdapter adapter;

    private void loadData(final boolean refresh) {
        // E.g. after page 1 has loaded, load-more requests 2 and a refresh requests 0.
        final int requestPage = refresh ? 0 : page + 1;
        loading = true;
        LostFoundApi.getMyLostFound(requestPage, new ApiCallback() {
            @Override
            public void onFinish() {
                swipeRefresh.setRefreshing(false);
                adapter.setFooterVisible(!lastPage);
                loading = false;
            }

            @Override
            public void onSuccess(String result) {
                MyLostFoundListResponse response = new Gson().fromJson(result, MyLostFoundListResponse.class);
                if (response.success) {
                    // A page of 20 keeps load-more going; 19 or fewer ends it, and an exactly full
                    // last page costs one extra request.
                    lastPage = response.items.size() < 20;
                    if (refresh) {
                        // Old rows are dropped only when fresh page-0 data is in hand, so a failed
                        // refresh leaves the list as it was.
                        adapter.clear();
                    }
                    adapter.addAll(response.items);
                    // Only a successful response moves page, so a failed request is repeated with
                    // the same number.
                    page = requestPage;
                } else {
                    // Server refusals are routed through onError and end at g_2.b like any other
                    // error.
                    onError(response.message);
                }
            }

            @Override
            public void onError(String message) {
                g_2.b(message);
            }
        });
    }

    @Override
    protected void onFirstLoad() {
        super.onFirstLoad();
        swipeRefresh.setRefreshing(true);
        loadData(true);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.my_lost_found_layout, container);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("我发布的");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MyLostFoundAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe while loading does nothing new; the running request's onFinish still
                // stops the spinner.
                if (!loading) {
                    loadData(true);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Load-more fires only when the list is idle, no request is in flight and the end
                // has not been reached.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !loading && !lastPage) {
                    loadData(false);
                }
            }
        });
    }

    /**
     * success and message come from PublishResult; the JSON data array becomes items.
     */
    private class MyLostFoundListResponse extends PublishResult {
        @SerializedName("data")
        List<LostFoundItem> items;
    }
}
