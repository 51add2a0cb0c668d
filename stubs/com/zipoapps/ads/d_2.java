// Stand-in for the premium/ads SDK's default full-screen ad callback, one that does nothing on
// either outcome (the SDK's API is not public; the name is the one the callers use).
package com.zipoapps.ads;

public class d_2 extends t_2 {
}
