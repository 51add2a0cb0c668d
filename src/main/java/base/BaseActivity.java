package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. The back key runs one chain of hooks, each ending in the next:
 * handleBack, onNavigateBack, navigateBack, closeScreen, which finishes the screen. A screen
 * overrides the step it needs and calls super to go on; screens with an up arrow call the step
 * they need from onOptionsItemSelected.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        handleBack();
    }

    protected void handleBack() {
        onNavigateBack();
    }

    public void onNavigateBack() {
        navigateBack();
    }

    public void navigateBack() {
        closeScreen();
    }

    public void closeScreen() {
        finish();
    }
}
