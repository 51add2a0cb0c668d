// Stand-in for the premium/ads SDK's native-ad view configuration and its builder a_2 (the SDK's API
// is not public; names are the ones the callers use): the layout and the view ids a loaded native ad
// is bound into. No native ad ever loads through the stand-in, so it only carries the ids.
package R5;

import android.content.Context;

public class c_2 {

    public final Context context;
    public final int layout, container, headline, body, callToAction, media, icon, price, stars;

    private c_2(a_2 b) {
        context = b.context;
        layout = b.layout;
        container = b.container;
        headline = b.headline;
        body = b.body;
        callToAction = b.callToAction;
        media = b.media;
        icon = b.icon;
        price = b.price;
        stars = b.stars;
    }

    public static class a_2 {
        private final Context context;
        private int layout, container, headline, body, callToAction, media, icon, price, stars;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 g(int layoutId) {
            layout = layoutId;
            return this;
        }

        public a_2 b(int containerId) {
            container = containerId;
            return this;
        }

        public a_2 j(int headlineId) {
            headline = headlineId;
            return this;
        }

        public a_2 c(int bodyId) {
            body = bodyId;
            return this;
        }

        public a_2 d(int callToActionId) {
            callToAction = callToActionId;
            return this;
        }

        public a_2 f(int mediaId) {
            media = mediaId;
            return this;
        }

        public a_2 h(int iconId) {
            icon = iconId;
            return this;
        }

        public a_2 i(int priceId) {
            price = priceId;
            return this;
        }

        public a_2 e(int starsId) {
            stars = starsId;
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }
}
