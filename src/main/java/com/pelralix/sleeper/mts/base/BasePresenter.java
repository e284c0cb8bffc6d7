package com.pelralix.sleeper.mts.base;

import android.os.Bundle;

import com.pelralix.sleeper.mts.tools.listener.LifeCycleListener;
import com.trello.rxlifecycle3.LifecycleProvider;

import java.lang.ref.WeakReference;

/**
 * Base of the presenters: holds the host screen (an activity or fragment, the lifecycle that
 * requests are bound to) and its view weakly, and lets them go when the host is destroyed.
 */
public class BasePresenter<V extends LifecycleProvider<?>, T> implements LifeCycleListener {
    /**
     * Held weakly so the presenter does not keep the screen alive. The getters return null once
     * the screen is gone.
     */
    private WeakReference<V> activityRef;
    private WeakReference<T> viewRef;

    public BasePresenter(V activity, T view) {
        activityRef = new WeakReference<>(activity);
        viewRef = new WeakReference<>(view);
        // Only BaseActivity and BaseFragment pass on their lifecycle. Under any other host,
        // onDestroy is never called here.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setOnLifeCycleListener(this);
        } else if (activity instanceof BaseFragment) {
            ((BaseFragment) activity).setOnLifeCycleListener(this);
        }
    }

    public V getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    protected T getView() {
        return viewRef == null ? null : viewRef.get();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // From here on both getters return null, so callers must check before touching the screen
        // or view.
        activityRef = null;
        viewRef = null;
    }
}
