/*
 * Checks two things that welcome_menu sets up on the phone for a logged-in officer. The first is
 * the poll-day reminder alarms, read back through Robolectric's AlarmManager shadow. The second is
 * push registration: the service the menu queues is run by hand, then its local
 * "registrationComplete" broadcast, the register_mobile_device request and the stored flag are
 * checked. The @Before login runs first, so each test starts with a session whose officer and
 * token are what the assertions expect.
 */
package app.calmelia.file.calmelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

/** What the pre-poll checklist sets up on the phone: poll-day reminders and push registration. */
public class DeviceTest extends AppTest {

    @Before
    public void loggedIn() {
        logIn();
    }

    @Test
    public void pollDayRemindersOpenPollDay() {
        welcome_menu menu = start(welcome_menu.class);
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        Calendar now = Calendar.getInstance();
        // On any other day the menu must schedule nothing. On 21 March this check is skipped and
        // the loop below checks each alarm instead.
        if (now.get(Calendar.DAY_OF_MONTH) != 21 || now.get(Calendar.MONTH) != Calendar.MARCH) {
            assertTrue("reminders are set on poll day (21 March) only", alarms.isEmpty());
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Each reminder fires at a quarter past the hour, at 9, 11, 13, 15 or 17 o'clock (for
            // example 13:15), and its PendingIntent must target AlarmReceiverActivity.
            assertEquals(15, at.get(Calendar.MINUTE));
            assertTrue(List.of(9, 11, 13, 15, 17).contains(at.get(Calendar.HOUR_OF_DAY)));
            assertEquals(AlarmReceiverActivity.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }

        // The reminder screen is started directly, so this part runs on any date.
        AlarmReceiverActivity reminder = start(AlarmReceiverActivity.class);
        reminder.findViewById(R.id.btnOpenPollDay).performClick();
        next(reminder, poll_day_menu.class);
    }

    /**
     * Set by the receiver in runRegistration. JUnit makes a fresh test instance for each test, so
     * it starts false every time.
     */
    private boolean registered;

    private void runRegistration() {
        start(welcome_menu.class);
        // Starting welcome_menu must have queued RegistrationIntentService. The queued intent is
        // reused below so the service sees exactly what the menu sent.
        Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), intent.getComponent().getClassName());
        // The receiver is registered before the service runs. Otherwise the broadcast would go out
        // with no listener and the flag would stay false.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                registered = true;
            }
        }, new IntentFilter("registrationComplete"));
        // onHandleIntent is called directly on the built service, and idle then lets the request
        // and the local broadcast complete.
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
        idle();
        assertTrue("welcome_menu is told that registration finished", registered);
    }

    @Test
    public void deviceIsRegisteredForPushMessages() {
        runRegistration();
        // The request carries the officer id, the session token and a non-empty push token, and
        // success is stored as sentTokenToServer.
        assertEquals("PO1001", sent("register_mobile_device").get("poid"));
        assertEquals("token-1", sent("register_mobile_device").get("access_token"));
        assertFalse(sent("register_mobile_device").get("token").isEmpty());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sentTokenToServer", false));
    }

    @Test
    public void aRefusedRegistrationIsRemembered() {
        replies.put("register_mobile_device", "{\"result\":\"fail\"}");
        // The flag is preset to true and read back with a default of true, so the final assertion
        // passes only if a refused reply writes false explicitly.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sentTokenToServer", true).commit();
        runRegistration();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sentTokenToServer", true));
    }
}
