// Stand-in for the premium/ads SDK's full-screen ad callback (its API is not public; the name is
// the one the callers use). b() runs when the ad is dismissed, c(k_2) when it fails to show;
// subclasses override them and call super.
package com.zipoapps.ads;

public class t_2 {

    public void b() {
    }

    public void c(k_2 error) {
    }
}
