// Stand-in for kotlin.Unit under the alias the premium/ads SDK's build used (the SDK's callbacks
// return it; the callers return null).
package nm;

public final class l0_2 {

    private l0_2() {
    }
}
