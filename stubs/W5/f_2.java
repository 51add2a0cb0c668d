// Stand-in for the premium/ads SDK's banner result (its API is not public; the name is the one the
// callers use): c() is true when no banner is shown, so the caller hides the banner's container.
package W5;

public class f_2 {

    private final boolean noBanner;

    public f_2(boolean noBanner) {
        this.noBanner = noBanner;
    }

    public boolean c() {
        return noBanner;
    }
}
