/*
 * Stores a map and returns ProxyUtils.mapValues of it each time invoke is called.
 */
package app.proxy;

import java.util.Map;

class MapValueSupplier implements cn.a_2 {

    private final Map map;

    public MapValueSupplier(Map map) {
        this.map = map;
    }

    @Override
    public Object invoke() {
        return ProxyUtils.mapValues(map);
    }
}
