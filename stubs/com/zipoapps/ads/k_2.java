// Stand-in for the premium/ads SDK's ad error (its API is not public; the name is the one the
// callers use): what a failed full-screen ad hands to t_2.c.
package com.zipoapps.ads;

public class k_2 {

    private final String message;

    public k_2(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
