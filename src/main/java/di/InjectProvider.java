package di;

import javax.inject.Provider;

/**
 * Provides instances of T.
 *
 * @param <T> the type of object provided
 */
public interface InjectProvider<T> extends Provider<T> {
}
