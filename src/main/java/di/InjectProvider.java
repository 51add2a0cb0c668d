package di;

import inject.BaseProvider;

/**
 * Provides instances of T.
 *
 * @param <T> the type of object provided
 */
public interface InjectProvider<T> extends BaseProvider<T> {
}
