/*
 * Shows the thank-you layout. Its button opens poll_day_menu and finishes this screen, so going
 * back from the checklist doesn't land here again.
 */
package app.calmelia.file.calmelia;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

/**
 * Thanks the officer once the pre-poll steps are done and leads on to the poll-day checklist.
 */
public class before_poll_thank_you extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_poll_thank_you);
        ActionBar mActionBar = getSupportActionBar();
        assert mActionBar != null;
        mActionBar.setBackgroundDrawable(new ColorDrawable(0xFF3C8DBC));

        Button btnPollDay = (Button) findViewById(R.id.btnGoToPollDay);
        btnPollDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(before_poll_thank_you.this, poll_day_menu.class));
                finish();
            }
        });
    }
}
