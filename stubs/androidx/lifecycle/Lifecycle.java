// Stand-in for androidx.lifecycle.Lifecycle (lifecycle-common): the state of a FragmentActivity, which
// the FragmentActivity stand-in moves as the framework activity moves.
package androidx.lifecycle;

public abstract class Lifecycle {
    public abstract State getCurrentState();

    public enum State {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED;

        public boolean isAtLeast(State state) {
            return compareTo(state) >= 0;
        }
    }
}
