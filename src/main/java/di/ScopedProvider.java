/*
 * Marker subtype of InjectProvider that adds no members of its own.
 */
package di;

public interface ScopedProvider<T> extends InjectProvider<T> {
}
