/*
 * Base fragment that creates a CompositeSubscription in onCreate and unsubscribes it in onDestroy,
 * so Rx subscriptions that subclasses add end together with the fragment.
 */
package cc.obnovo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import rx.subscriptions.CompositeSubscription;

public class BaseFragment extends Fragment {

    /**
     * Null until onCreate runs, so subclasses must call super.onCreate before adding to it.
     */
    public CompositeSubscription subscriptions;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }
}
