// Stand-in for the premium/ads SDK's ad error (its API is not public; the name is the one the
// callers use): what a failed full-screen ad hands to t_2.c. Nothing reads it, so it carries nothing.
package com.zipoapps.ads;

public class k_2 {
}
