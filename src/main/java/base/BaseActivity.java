package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities. When the activity is finishing, onStopDelayed runs from onPause,
 * before onStop (which the system may hold back) and while fragment transactions are still
 * allowed.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private String pageName;

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            onStopDelayed();
        }
    }

    /**
     * Release hook for a finishing activity. Called at most once, from onPause.
     */
    protected void onStopDelayed() {
    }

    protected void setPageName(String pageName) {
        this.pageName = pageName;
    }
}
