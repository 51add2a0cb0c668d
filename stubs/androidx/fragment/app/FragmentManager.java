// Stand-in for androidx.fragment.app.FragmentManager (androidx.fragment, not served by Maven Central).
// Like the library, committed transactions and pops run later on the main looper (or when the activity
// starts or resumes): a fragment's view is created into its container (found with findViewById on the
// activity), replaced fragments leave it, and the back stack undoes replaces when popped.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import androidx.lifecycle.Lifecycle;
import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    public static final int POP_BACK_STACK_INCLUSIVE = 1;

    final FragmentActivity host;
    private final List<Fragment> added = new ArrayList<>();
    private final List<FragmentTransaction> backStack = new ArrayList<>();
    private final List<Runnable> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    FragmentManager(FragmentActivity host) {
        this.host = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentById(int id) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (added.get(i).containerId == id) return added.get(i);
        }
        return null;
    }

    public int getBackStackEntryCount() {
        return backStack.size();
    }

    public void popBackStack() {
        popBackStack(null, 0);
    }

    /** Pops the newest entry, or all of them with INCLUSIVE; the app names no entries, so name is not used. */
    public void popBackStack(String name, int flags) {
        enqueue(() -> {
            int keep = (flags & POP_BACK_STACK_INCLUSIVE) != 0 ? 0 : Math.max(0, backStack.size() - 1);
            while (backStack.size() > keep) pop(backStack.remove(backStack.size() - 1));
        });
    }

    void enqueue(Runnable action) {
        pending.add(action);
        if (pending.size() == 1) handler.post(this::executePendingTransactions);
    }

    void executePendingTransactions() {
        while (!pending.isEmpty()) pending.remove(0).run();
    }

    void run(FragmentTransaction t) {
        for (FragmentTransaction.Op op : t.ops) {
            for (Fragment f : new ArrayList<>(added)) {
                if (f.containerId == op.containerId) {
                    op.removed.add(f);
                    remove(f, t.addToBackStack);
                }
            }
            add(op.fragment, op.containerId);
        }
        if (t.addToBackStack) backStack.add(t);
    }

    private void pop(FragmentTransaction t) {
        for (int i = t.ops.size() - 1; i >= 0; i--) {
            FragmentTransaction.Op op = t.ops.get(i);
            remove(op.fragment, false);
            for (Fragment f : op.removed) add(f, op.containerId);
            op.removed.clear();
        }
    }

    private void add(Fragment f, int containerId) {
        ViewGroup container = host.findViewById(containerId);
        if (container == null) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(containerId)
                    + " for fragment " + f);
        }
        f.host = host;
        f.containerId = containerId;
        added.add(f);
        f.view = f.onCreateView(host.getLayoutInflater(), container, null);
        if (f.view != null) container.addView(f.view);
        move(f);
    }

    private void remove(Fragment f, boolean keepAttached) {
        if (f.resumed) {
            f.resumed = false;
            f.onPause();
        }
        if (f.view != null && f.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) f.view.getParent()).removeView(f.view);
        }
        f.view = null;
        added.remove(f);
        if (!keepAttached) f.host = null;
    }

    /** Resumes or pauses each added fragment to match the activity. */
    void moveAll() {
        for (Fragment f : new ArrayList<>(added)) move(f);
    }

    private void move(Fragment f) {
        boolean resume = host.state == Lifecycle.State.RESUMED;
        if (resume && !f.resumed) {
            f.resumed = true;
            f.onResume();
        } else if (!resume && f.resumed) {
            f.resumed = false;
            f.onPause();
        }
    }
}
