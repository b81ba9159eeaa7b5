// Stand-in for the appcompat-v7 ActionBarActivity, which no registry here serves: a plain
// FragmentActivity, so the platform's own action bar shows the options menu.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * This stub has no getSupportActionBar, unlike appcompat's ActionBarActivity.
 */
public class ActionBarActivity extends FragmentActivity {
}
