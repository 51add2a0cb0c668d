/*
 * Casts each argument to rn.e_2 and returns ValueUtils.nodeValue of it; INSTANCE is reusable.
 */
package app.proxy;

class ValueMapper implements cn.l_2 {

    public static final ValueMapper INSTANCE = new ValueMapper();

    public ValueMapper() {}

    @Override
    public Object invoke(Object object) {
        return ValueUtils.nodeValue((rn.e_2) object);
    }
}
