package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for appcompat-v7's ActionBarActivity, which no registry here serves: a plain
 * Activity, which is all that Main uses of it.
 */
public class ActionBarActivity extends Activity {
}
