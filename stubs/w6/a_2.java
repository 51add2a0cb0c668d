// Stand-in for RxJava's CompositeDisposable under the alias the app's build used (RxJava itself is
// on Maven Central, but the callers use renamed members b = add, e = isDisposed): holds
// subscriptions and cancels them all at once.
package w6;

import java.util.ArrayList;
import java.util.List;

public class a_2 implements b_2 {

    private final List<b_2> disposables = new ArrayList<>();
    private boolean disposed;

    /** Adds a subscription; once this is disposed, an added one is cancelled at once. */
    public synchronized boolean b(b_2 disposable) {
        if (disposed) {
            disposable.dispose();
            return false;
        }
        disposables.add(disposable);
        return true;
    }

    @Override
    public synchronized boolean e() {
        return disposed;
    }

    @Override
    public synchronized void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        for (b_2 disposable : disposables) {
            disposable.dispose();
        }
        disposables.clear();
    }
}
