package base;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. The back key and the up arrow run one chain of hooks, each ending in
 * the next: handleBack, onNavigateBack, navigateBack, closeScreen, which finishes the screen. A
 * screen overrides the step it needs and calls super to go on.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * The up arrow goes back unless the screen already handled it and closed itself.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && !isFinishing()) {
            handleBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
