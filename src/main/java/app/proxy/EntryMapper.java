/*
 * Stateless function that casts each argument to Map.Entry and hands it to ProxyUtils.mapEntry;
 * INSTANCE can be shared.
 */
package app.proxy;

import java.util.Map;

class EntryMapper implements cn.l_2 {

    public static final EntryMapper INSTANCE = new EntryMapper();

    public EntryMapper() {}

    @Override
    public Object invoke(Object object) {
        return ProxyUtils.mapEntry((Map.Entry) object);
    }
}
