// Stand-in for RxJava's Disposable under the alias the app's build used (RxJava itself is on Maven
// Central, but the callers use renamed members): a subscription that can be cancelled; e() tells
// whether it was.
package w6;

public interface b_2 {

    void dispose();

    boolean e();
}
