/*
 * Shows the FAQ layout under a title of "FAQ", with the app's blue action bar colour.
 */
package app.calmelia.file.calmelia;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

/**
 * Answers to the questions that the app's messages raise.
 */
public class FAQ extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        ActionBar mActionBar = getSupportActionBar();
        assert mActionBar != null;
        mActionBar.setBackgroundDrawable(new ColorDrawable(0xFF3C8DBC));
        mActionBar.setTitle("FAQ");
    }
}
