package app.calmelia.file.calmelia;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

/**
 * Opened by the poll-day reminders: tells the officer to enter the voter count for the hour in
 * Poll Status and leads to the poll-day checklist.
 */
public class AlarmReceiverActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_receiver);
        ActionBar mActionBar = getSupportActionBar();
        assert mActionBar != null;
        mActionBar.setBackgroundDrawable(new ColorDrawable(0xFF3C8DBC));

        Button btnPollDay = (Button) findViewById(R.id.btnOpenPollDay);
        btnPollDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AlarmReceiverActivity.this, poll_day_menu.class));
                finish();
            }
        });
    }
}
