/*
 * Handles calls on a dynamic proxy by passing every invocation to ProxyUtils.invoke. With each
 * call it also passes the interface type, method map, both mappers and the default-method list
 * fixed at construction. The handler keeps no state beyond these references, so ProxyUtils decides
 * how each call is dispatched and converted.
 */
package app.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

class ProxyInvocationHandler implements InvocationHandler {
    private final Class interfaceType;
    private final Map methodMap;
    private final nm.m_2 parameterMapper;
    private final nm.m_2 resultMapper;
    private final List defaultMethods;

    public ProxyInvocationHandler(Class interfaceType,
                                  Map methodMap,
                                  nm.m_2 parameterMapper,
                                  nm.m_2 resultMapper,
                                  List defaultMethods) {
        this.interfaceType = interfaceType;
        this.methodMap = methodMap;
        this.parameterMapper = parameterMapper;
        this.resultMapper = resultMapper;
        this.defaultMethods = defaultMethods;
    }

    @Override
    public Object invoke(Object object, Method method, Object[] objects) {
        return ProxyUtils.invoke(interfaceType, methodMap, parameterMapper, resultMapper, defaultMethods, object, method, objects);
    }
}
