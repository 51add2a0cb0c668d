// Stand-in for the premium/ads SDK's configuration and its builder a_2 (the SDK's API is not
// public; names are the ones the callers use). It keeps only the debug flag, the one value the
// SDK stand-in reads (e_2.w0 logs it).
package com.zipoapps.premiumhelper.configuration.appconfig;

import android.app.Application;

public class PremiumHelperConfiguration {

    public final boolean debug;

    private PremiumHelperConfiguration(a_2 builder) {
        debug = builder.debug;
    }

    public static class a_2 {
        private final boolean debug;

        public a_2(Application application, boolean debug) {
            this.debug = debug;
        }

        public a_2 b(boolean option) {
            return this;
        }

        public PremiumHelperConfiguration a() {
            return new PremiumHelperConfiguration(this);
        }
    }
}
