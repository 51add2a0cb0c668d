/*
 * Wraps another provider so that its value is computed once and then shared: of skips wrapping a
 * provider that is already a SingletonProvider, and get uses double-checked locking on a sentinel,
 * then drops the delegate.
 */
package di;

public final class SingletonProvider<T> implements InjectProvider<T> {

    /**
     * Sentinel that marks that no value is stored yet, so a null result from the delegate is still
     * cached.
     */
    private static final Object UNINITIALIZED = new Object();

    private volatile Object instance = UNINITIALIZED;
    private volatile InjectProvider<T> delegate;

    private SingletonProvider(InjectProvider<T> delegate) {
        this.delegate = delegate;
    }


    public static <P extends InjectProvider<T>, T> InjectProvider<T> of(P delegate) {
        java.util.Objects.requireNonNull(delegate);
        return (delegate instanceof SingletonProvider) ? delegate : new SingletonProvider<>(delegate);
    }

    /**
     * Only reached inside the lock after delegate.get(); if that call re-entered get on the same
     * thread and stored a different object, this throws.
     */
    private static Object resolveRecursive(final Object current, final Object newInstance) {
        if (current != UNINITIALIZED) {
            // a recursive call to get() has already stored a value
            if (current != newInstance) {
                throw new IllegalStateException("Scoped provider was invoked recursively returning "
                        + "different results: " + current + " & " + newInstance + ". This is "
                        + "likely due to a circular dependency.");
            }
            return newInstance;
        }
        return newInstance;
    }

    @Override
    public T get() {
        Object value = instance;
        if (value == UNINITIALIZED) {
            synchronized (this) {
                value = instance;
                if (value == UNINITIALIZED) {
                    value = delegate.get();
                    instance = resolveRecursive(instance, value);
                    // Clear out the reference to the delegate because it will be never used again.
                    this.delegate = null;
                }
            }
        }

        return (T) value;
    }
}
