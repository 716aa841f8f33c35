package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity, which no registry here serves: the
 * framework's Activity does the work.
 */
public class AppCompatActivity extends Activity {
}
