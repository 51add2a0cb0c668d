// Stand-in for the premium/ads SDK's native-ad view configuration and its builder a_2 (the SDK's API
// is not public; names are the ones the callers use): in the SDK, the layout and the view ids a loaded
// native ad is bound into. No native ad ever loads through the stand-in, so it keeps none of them.
package R5;

import android.content.Context;

public class c_2 {

    public static class a_2 {

        public a_2(Context context) {
        }

        public a_2 g(int layoutId) {
            return this;
        }

        public a_2 b(int containerId) {
            return this;
        }

        public a_2 j(int headlineId) {
            return this;
        }

        public a_2 c(int bodyId) {
            return this;
        }

        public a_2 d(int callToActionId) {
            return this;
        }

        public a_2 f(int mediaId) {
            return this;
        }

        public a_2 h(int iconId) {
            return this;
        }

        public a_2 i(int priceId) {
            return this;
        }

        public a_2 e(int starsId) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
