/*
 * Holds a type and a map, and computes ProxyUtils.classMap from them each time invoke is called.
 */
package app.proxy;

import java.util.Map;

class ClassMapSupplier implements cn.a_2 {

    private final Class type;
    private final Map map;

    public ClassMapSupplier(Class type, Map map) {
        this.type = type;
        this.map = map;
    }

    @Override
    public Object invoke() {
        return ProxyUtils.classMap(type, map);
    }
}
