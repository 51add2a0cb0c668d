// Stand-in for the premium/ads SDK's load result (its API is not public; names are the ones the
// callers use): c_2 is a successful load carrying its value (a native ad's View).
package com.zipoapps.premiumhelper.util;

public abstract class p_2 {

    public static final class c_2 extends p_2 {
        private final Object value;

        public c_2(Object value) {
            this.value = value;
        }

        public Object a() {
            return value;
        }
    }
}
