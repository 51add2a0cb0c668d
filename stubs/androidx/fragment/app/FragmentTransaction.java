// Stand-in for androidx.fragment.app.FragmentTransaction (androidx.fragment, not served by Maven Central):
// records replace operations; commit hands them to the FragmentManager, which runs them on the main looper.
// Tags and back-stack names are not kept: nothing in the app looks a fragment or an entry up by them.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    final FragmentManager manager;
    final List<Op> ops = new ArrayList<>();
    boolean addToBackStack;
    private boolean committed;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        ops.add(new Op(containerViewId, fragment));
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        addToBackStack = true;
        return this;
    }

    public void commit() {
        commit(false);
    }

    public void commitAllowingStateLoss() {
        commit(true);
    }

    private void commit(boolean allowStateLoss) {
        if (committed) {
            throw new IllegalStateException("commit already called");
        }
        committed = true;
        if (!allowStateLoss && manager.host.stateSaved) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }
        manager.enqueue(() -> manager.run(this));
    }

    /** One replace: the fragment put into the container and the ones it took out (for the pop). */
    static final class Op {
        final int containerId;
        final Fragment fragment;
        final List<Fragment> removed = new ArrayList<>();

        Op(int containerId, Fragment fragment) {
            this.containerId = containerId;
            this.fragment = fragment;
        }
    }
}
