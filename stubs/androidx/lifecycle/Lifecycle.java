// Stand-in for androidx.lifecycle.Lifecycle: the state of a FragmentActivity, which the FragmentActivity
// stand-in moves as the framework activity moves. Here because the build's class path has no lifecycle jar;
// Maven Central serves androidx.lifecycle:lifecycle-common (2.6.2) as a jar, which can replace this file.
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
