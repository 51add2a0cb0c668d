// Stand-in for androidx.activity.result.ActivityResultLauncher (androidx.activity, not served by Maven Central).
// Returned by FragmentActivity/Fragment.registerForActivityResult; launch() starts the activity for a result.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
