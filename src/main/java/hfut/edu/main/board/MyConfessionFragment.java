/*
 * Lists the confessions returned by LostFoundApi.getMyConfessions, page by page, in a RecyclerView
 * with pull-to-refresh. loadData is started by the first load, by a swipe, or by the list coming
 * to rest. The loading, page and lastPage fields decide whether a new request may start and which
 * page it asks for. A page of fewer than 20 items marks the end.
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
import hfut.edu.adapter.MyConfessionAdapter;
import hfut.edu.base.BaseFragment;
import hfut.edu.model.Confession;
import hfut.edu.model.PublishResult;
import hfut.edu.net.api.ApiCallback;
import hfut.edu.net.api.LostFoundApi;
import hfut.edu.ui.RecyclerScrollListener;

import java.util.List;

public class MyConfessionFragment extends BaseFragment {
    private boolean loading;
    private int page;
    private boolean lastPage;
    @ViewInject(id = R.id.swipe)
    private SwipeRefreshLayout swipeRefresh;
    @ViewInject(id = R.id.recycle_view)
    private RecyclerView recyclerView;
    private MyConfessionAdapter adapter;

    private void loadData(final boolean refresh) {
        // Page 0 on refresh, otherwise one past the last page loaded.
        final int requestPage = refresh ? 0 : page + 1;
        loading = true;
        LostFoundApi.getMyConfessions(requestPage, new ApiCallback() {
            @Override
            public void onFinish() {
                loading = false;
                swipeRefresh.setRefreshing(false);
                adapter.setFooterVisible(!lastPage);
            }

            @Override
            public void onSuccess(String result) {
                MyConfessionListResponse response = new Gson().fromJson(result, MyConfessionListResponse.class);
                if (response.success) {
                    if (refresh) {
                        adapter.clear();
                    }
                    // Fewer than 20 items means no further page, so the scroll listener stops
                    // asking.
                    lastPage = response.items.size() < 20;
                    // page and lastPage change only on success; after a failure the next scroll
                    // retries the same page.
                    page = requestPage;
                    adapter.addAll(response.items);
                } else {
                    // A refused response is handed to onError, so its message takes the same path
                    // as any error the API reports.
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
        return inflater.inflate(R.layout.my_confession_layout, container);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("我的表白");
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignored while a request runs; that request's onFinish stops the spinner.
                if (!loading) {
                    loadData(true);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(new RecyclerScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only an idle list with no request running and pages left triggers load-more.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !loading && !lastPage) {
                    loadData(false);
                }
            }
        });
        // The adapter is created here, so both callbacks in loadData depend on initView having run
        // first.
        adapter = new MyConfessionAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    /**
     * PublishResult provides success and message; the JSON data array maps to items.
     */
    private class MyConfessionListResponse extends PublishResult {
        @SerializedName("data")
        List<Confession> items;
    }
}
