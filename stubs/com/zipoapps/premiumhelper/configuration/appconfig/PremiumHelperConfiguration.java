// Stand-in for the premium/ads SDK's configuration and its builder a_2 (the SDK's API is not
// public; names are the ones the callers use). It only carries the values it was built with.
package com.zipoapps.premiumhelper.configuration.appconfig;

import android.app.Application;

public class PremiumHelperConfiguration {

    public final Application application;
    public final boolean debug;
    public final boolean option;

    private PremiumHelperConfiguration(a_2 builder) {
        application = builder.application;
        debug = builder.debug;
        option = builder.option;
    }

    public static class a_2 {
        private final Application application;
        private final boolean debug;
        private boolean option;

        public a_2(Application application, boolean debug) {
            this.application = application;
            this.debug = debug;
        }

        public a_2 b(boolean option) {
            this.option = option;
            return this;
        }

        public PremiumHelperConfiguration a() {
            return new PremiumHelperConfiguration(this);
        }
    }
}
