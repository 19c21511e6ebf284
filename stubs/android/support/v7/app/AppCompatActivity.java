// Stand-in for the support library's AppCompatActivity, which is served only as a tree of AARs:
// a plain Activity whose support action bar is the framework's own.
package android.support.v7.app;

import android.app.Activity;
import android.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
