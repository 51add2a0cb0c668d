// Stand-in for androidx.fragment.app.FragmentActivity (androidx.fragment, not served by Maven Central),
// over android.app.Activity: hosts the support FragmentManager, keeps a Lifecycle state and runs the
// activity-result launchers on startActivityForResult / onActivityResult (and requestPermissions /
// onRequestPermissionsResult for permission requests). Back pops the fragment back stack.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;
import androidx.lifecycle.Lifecycle;
import java.util.function.Supplier;

public class FragmentActivity extends Activity {
    private final FragmentManager fragmentManager = new FragmentManager(this);
    /**
     * Pending handlers live only in memory, unlike the library's result registry, which saves its
     * request codes with the instance state, so a result arriving after recreation is dropped.
     */
    private final SparseArray<ResultHandler> pendingResults = new SparseArray<>();
    private int nextRequestCode = 0x4A00;
    Lifecycle.State state = Lifecycle.State.INITIALIZED;
    boolean stateSaved;
    /**
     * Observers are silently dropped, unlike the library's registry, which sends each one the
     * lifecycle events.
     */
    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public State getCurrentState() {
            return state;
        }

        // No project code observes the lifecycle; it only asks for the current state.
        @Override
        public void addObserver(androidx.lifecycle.LifecycleObserver observer) {
        }

        @Override
        public void removeObserver(androidx.lifecycle.LifecycleObserver observer) {
        }
    };

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /**
     * The library throws if registration happens once the activity is STARTED; this stub registers
     * at any time.
     */
    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        return launcher(() -> this, contract, callback);
    }

    /** A launcher that asks for its host only when launched, so it may be made in a field initializer. */
    static <I, O> ActivityResultLauncher<I> launcher(Supplier<FragmentActivity> host,
            ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                FragmentActivity activity = host.get();
                if (activity == null) {
                    throw new IllegalStateException("launch() called before the host activity is attached");
                }
                int requestCode = activity.register(
                        (resultCode, data) -> callback.onActivityResult(contract.parseResult(resultCode, data)));
                try {
                    Intent intent = contract.createIntent(activity, input);
                    if (RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                        activity.requestPermissions(
                                intent.getStringArrayExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS), requestCode);
                    } else {
                        activity.startActivityForResult(intent, requestCode);
                    }
                } catch (RuntimeException e) {
                    activity.take(requestCode);
                    throw e;
                }
            }
        };
    }

    /** Launchers run on worker threads too (the app's add-to-WhatsApp threads), so the bookkeeping is locked. */
    private synchronized int register(ResultHandler handler) {
        pendingResults.put(nextRequestCode, handler);
        return nextRequestCode++;
    }

    private synchronized ResultHandler take(int requestCode) {
        ResultHandler handler = pendingResults.get(requestCode);
        pendingResults.remove(requestCode);
        return handler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ResultHandler handler = take(requestCode);
        if (handler != null) {
            handler.onResult(resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ResultHandler handler = take(requestCode);
        if (handler != null) {
            handler.onResult(RESULT_OK, new Intent(RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS)
                    .putExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions)
                    .putExtra(RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults));
        }
    }

    /** Back pops the fragment back stack first, as in the library; with an empty stack the activity handles it. */
    @Override
    public void onBackPressed() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            fragmentManager.executePendingTransactions();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stateSaved = false;
        state = Lifecycle.State.CREATED;
    }

    @Override
    protected void onStart() {
        super.onStart();
        stateSaved = false;
        state = Lifecycle.State.STARTED;
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        stateSaved = false;
        state = Lifecycle.State.RESUMED;
        fragmentManager.executePendingTransactions();
        fragmentManager.moveAll();
    }

    @Override
    protected void onPause() {
        state = Lifecycle.State.STARTED;
        fragmentManager.moveAll();
        super.onPause();
    }

    /**
     * The library also counts a stopped activity as having saved state; here stateSaved turns true
     * only in onSaveInstanceState.
     */
    @Override
    protected void onStop() {
        state = Lifecycle.State.CREATED;
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        stateSaved = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        state = Lifecycle.State.DESTROYED;
        super.onDestroy();
    }

    private interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }
}
