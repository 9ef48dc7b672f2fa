/*
 * Lets a finder send a message to an owner identified by student number. The text comes from two
 * injected fields; the done item checks them, calls LostFoundApi.contactOwner and, on a reply
 * whose success flag is set, shows a toast and finishes the host activity. Server refusals and
 * network errors both end as a toast and leave the screen open for another try.
 */
package hfut.edu.main.board;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.g_2;
import android.util.inject.ViewInject;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;

import hfut.edu.R;
import hfut.edu.base.BaseFragment;
import hfut.edu.model.PublishResult;
import hfut.edu.net.api.ApiCallback;
import hfut.edu.net.api.LostFoundApi;

/**
 * The finder of a lost thing leaves its owner, known by student number, a message that the server
 * keeps for that student.
 */
public class ContactOwnerFragment extends BaseFragment {
    @ViewInject(id = R.id.owner_view)
    private EditText ownerView;
    @ViewInject(id = R.id.message_view)
    private EditText messageView;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.contact_owner_layout, container);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("联系失主");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is never called and the done item never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        // Drops the host's items so only the done item shows.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.done_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, done or not, goes through this send path and is reported handled.
        String owner = ownerView.getText().toString();
        String message = messageView.getText().toString();
        if (android.a.a_2.a(owner, message)) {
            g_2.b("请填写失主学号和留言");
        } else {
            LostFoundApi.contactOwner(owner, message, new ApiCallback() {
                @Override
                public void onSuccess(String result) {
                    PublishResult data = new Gson().fromJson(result, PublishResult.class);
                    if (data.success) {
                        g_2.b("留言已发送");
                        getActivity().finish();
                    } else {
                        // Routes the server's refusal through the same toast as a network error.
                        onError(data.message);
                    }
                }

                @Override
                public void onError(String message) {
                    g_2.b(message);
                }

                @Override
                public void onFinish() {
                }
            });
        }
        return true;
    }
}
