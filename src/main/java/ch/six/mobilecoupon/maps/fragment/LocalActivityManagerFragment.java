/*
 * Lets a fragment host embedded activities. It owns a LocalActivityManager and forwards create,
 * resume, pause, stop, destroy and state saving to it, each after the fragment's own super call.
 */
package ch.six.mobilecoupon.maps.fragment;

import android.app.LocalActivityManager;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Owns a LocalActivityManager and passes the fragment's lifecycle on to it, so activities can run
 * inside the fragment.
 */
@SuppressWarnings("deprecation")
public class LocalActivityManagerFragment extends SherlockFragment {

    private static final String KEY_STATE_BUNDLE = "localActivityManagerState";

    private LocalActivityManager localActivityManager;

    public LocalActivityManager getLocalActivityManager() {
        return localActivityManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a restored fragment has a saved bundle; on first creation the manager starts with
        // null state.
        Bundle state = savedInstanceState != null ? savedInstanceState.getBundle(KEY_STATE_BUNDLE) : null;
        // The second argument puts the manager in single mode.
        localActivityManager = new LocalActivityManager(getActivity(), true);
        localActivityManager.dispatchCreate(state);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(KEY_STATE_BUNDLE, localActivityManager.saveInstanceState());
    }

    @Override
    public void onResume() {
        super.onResume();
        localActivityManager.dispatchResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes whether the host activity is finishing, as the manager's pause and destroy calls
        // expect.
        localActivityManager.dispatchPause(getActivity().isFinishing());
    }

    @Override
    public void onStop() {
        super.onStop();
        localActivityManager.dispatchStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        localActivityManager.dispatchDestroy(getActivity().isFinishing());
    }
}
