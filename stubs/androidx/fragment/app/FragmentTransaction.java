// Stand-in for androidx.fragment.app.FragmentTransaction (androidx.fragment, not served by Maven Central):
// records replace operations; commit hands them to the FragmentManager, which runs them on the main looper.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    final FragmentManager manager;
    final List<Op> ops = new ArrayList<>();
    boolean addToBackStack;
    String name;
    private boolean committed;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        ops.add(new Op(containerViewId, fragment, tag));
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        addToBackStack = true;
        this.name = name;
        return this;
    }

    public int commit() {
        return commit(false);
    }

    public int commitAllowingStateLoss() {
        return commit(true);
    }

    private int commit(boolean allowStateLoss) {
        if (committed) {
            throw new IllegalStateException("commit already called");
        }
        committed = true;
        if (!allowStateLoss && manager.host.stateSaved) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }
        manager.enqueue(() -> manager.run(this));
        return addToBackStack ? manager.backStackSize() : -1;
    }

    /** One replace: the fragment put into the container and the ones it took out (for the pop). */
    static final class Op {
        final int containerId;
        final Fragment fragment;
        final String tag;
        final List<Fragment> removed = new ArrayList<>();

        Op(int containerId, Fragment fragment, String tag) {
            this.containerId = containerId;
            this.fragment = fragment;
            this.tag = tag;
        }
    }
}
