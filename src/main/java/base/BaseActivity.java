/*
 * Gives screens a way to set the action bar title without checking for it, and routes the options
 * menu through one overridable hook.
 */
package base;

import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    public void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, and the title is then
        // dropped.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Screens fill the options menu here; onCreateOptionsMenu asks this.
     */
    public boolean onCreateMenu(Menu menu) {
        // Calls the superclass's method directly, not this class's override, so it cannot loop
        // back into onCreateMenu.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return onCreateMenu(menu);
    }
}
