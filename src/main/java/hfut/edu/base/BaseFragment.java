/*
 * Base fragment that does its view setup by reflection, all inside onCreateView: the subclass
 * returns its layout, then @ViewInject fields are filled, @ClickListener methods are wired to
 * tagged views, and initView runs last so it sees all of them. onFirstLoad runs on the first
 * onResume of each instance only. Options menu creation is forwarded to a one-argument hook.
 */
package hfut.edu.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.a.a.c_2;
import android.util.inject.ClickListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A screen: its layout from onCreateView(inflater, container), @ViewInject fields filled, each
 * @ClickListener(name) method bound to the views tagged with that name, then initView(), and
 * onFirstLoad() the first time it shows.
 */
public abstract class BaseFragment extends Fragment {
    private View rootView;
    private boolean loaded;

    protected abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new FrameLayout stands in as parent so the subclass can inflate with layout params;
        // the real container is not handed down.
        rootView = onCreateView(inflater, new FrameLayout(getActivity()));
        c_2.a(this, rootView);
        // getMethods sees only public methods, inherited ones included, so a @ClickListener method
        // must be public.
        for (Method method : getClass().getMethods()) {
            ClickListener listener = method.getAnnotation(ClickListener.class);
            if (listener != null) {
                bind(rootView, listener.name(), method);
            }
        }
        initView();
        return rootView;
    }

    private void bind(View view, String name, final Method method) {
        // Every view in the tree with a matching tag is bound, not only the first; a view matched
        // by two names keeps the listener bound last.
        if (name.equals(view.getTag())) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The method gets the clicked view as its one argument; anything it throws
                        // comes back wrapped in IllegalStateException.
                        method.invoke(BaseFragment.this, v);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                bind(((ViewGroup) view).getChildAt(i), name, method);
            }
        }
    }

    protected void initView() {
    }

    protected void onFirstLoad() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag belongs to the instance, so a recreated fragment loads again while resuming the
        // same one does not.
        if (!loaded) {
            loaded = true;
            onFirstLoad();
        }
    }

    protected void setTitle(String title) {
        getActivity().setTitle(title);
    }

    protected View findViewById(int id) {
        // Works only after onCreateView has run; before that rootView is null.
        return rootView.findViewById(id);
    }

    public void onCreateOptionsMenu(Menu menu) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Forwards to the one-argument form so subclasses need not handle the inflater; the
        // framework calls this only once the fragment has called setHasOptionsMenu(true).
        onCreateOptionsMenu(menu);
    }
}
