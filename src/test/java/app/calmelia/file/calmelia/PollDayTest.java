/*
 * Exercises poll_day_menu and its six steps: total electors, mock poll, the poll itself with
 * hourly voter counts, arrival at the DC centre, EVM submission and the release order. The status
 * reply is built from DONE_IN_ORDER, so menuWithDone(n) reports the first n steps as done, and the
 * menu's ticks and card locks follow from that. Screen tests type or tick, click, confirm dialogs
 * when asked, and then check the po_status or poll_update fields sent, the toasts and which
 * buttons are enabled. Later tests repeat the steps with location off, with a missing reply and
 * with a refused reply.
 */
package app.calmelia.file.calmelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The poll-day checklist (poll_day_menu) and the steps it opens. */
public class PollDayTest extends AppTest {
    /**
     * Key-value pairs for the status reply, one pair per step in checklist order. total_voters
     * carries a count and every other step carries "true".
     */
    static final String[] DONE_IN_ORDER = {"total_voters", "900", "mock_poll_ends", "true", "poll_ends", "true",
            "reached_dc", "true", "sealed_evm", "true", "received_release", "true"};

    @Before
    public void loggedIn() {
        logIn();
    }

    /** the poll-day menu with the first n steps reported */
    private poll_day_menu menuWithDone(int n) {
        // Takes 2n entries, one pair per step, so n runs from 0 to 6. For example, menuWithDone(2)
        // reports total_voters 900 and mock_poll_ends true.
        status(java.util.Arrays.copyOf(DONE_IN_ORDER, 2 * n));
        return start(poll_day_menu.class);
    }

    private <T extends Activity> T open(Activity menu, int card, Class<T> screen) {
        menu.findViewById(card).performClick();
        return next(menu, screen);
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Checks that the newest AlertDialog asks the given question, accepts it, then idles so the
     * request sent on confirm completes.
     */
    private static void confirm(String question) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static boolean enabled(Activity screen, int button) {
        return screen.findViewById(button).isEnabled();
    }

    @Test
    public void checklistShowsTicksAndOpensStepsInOrder() {
        // With two steps done, cards 4 to 6 only toast why they are closed and start nothing,
        // while card 3, the next step, opens.
        poll_day_menu menu = menuWithDone(2);
        PrePollTest.assertMarks(menu, 2);
        String[] missing = {"Polling not yet finished.", "Please check if you have reached Strong Room.",
                "Submit EVM before taking release order."};
        int[] cards = {R.id.card_view4, R.id.card_view5, R.id.card_view6};
        for (int i = 0; i < cards.length; i++) {
            menu.findViewById(cards[i]).performClick();
            assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(menu).getNextStartedActivity());
        open(menu, R.id.card_view3, poll_status.class);

        // Six done steps tick every row. With none done, card 2 stays locked until total voters is
        // set, and card 3 until the mock poll ends.
        PrePollTest.assertMarks(menuWithDone(6), 6);
        menu = menuWithDone(0);
        PrePollTest.assertMarks(menu, 0);
        menu.findViewById(R.id.card_view2).performClick();
        assertEquals("Set Total Voters first.", ShadowToast.getTextOfLatestToast());
        menu.findViewById(R.id.card_view3).performClick();
        assertEquals("Finish mock poll before starting polling.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void totalElectorsAreSaved() {
        total_electrols step = open(menuWithDone(0), R.id.card_view1, total_electrols.class);
        click(step, R.id.btnTotalElectrolsOK);
        // Clicking OK with the field empty sends no poll_update.
        assertNull("an empty field sends nothing", sent("poll_update"));

        type(step, R.id.etTotalElectrols, "1250");
        click(step, R.id.btnTotalElectrolsOK);
        assertEquals("1250", sent("poll_update").get("total_voters"));
        next(step, poll_day_menu.class);
    }

    @Test
    public void savedTotalIsShownAndLocked() {
        // A total already on the server fills the field and disables OK, so it cannot be sent
        // twice.
        replies.put("check_poll_update", "{\"result\":\"ok\",\"total_voters\":1250,\"current_voters\":{}}");
        total_electrols step = open(menuWithDone(1), R.id.card_view1, total_electrols.class);
        assertEquals("1250", ((EditText) step.findViewById(R.id.etTotalElectrols)).getText().toString());
        assertFalse(enabled(step, R.id.btnTotalElectrolsOK));
    }

    @Test
    public void mockPollStartsResetsAndEndsOneButtonAtATime() {
        mock_poll mock = open(menuWithDone(1), R.id.card_view2, mock_poll.class);
        int[] buttons = {R.id.btnPollStart, R.id.btnMockReset, R.id.btnMockPollEnds};
        String[] steps = {"mock_poll_starts", "mock_poll_resetted", "mock_poll_ends"};
        String[] questions = {"Are you sure Starting Polls?", "Are you sure Resetting Polls?", "Are you sure Ending Polls?"};
        for (int step = 0; step < 3; step++) {
            for (int b = 0; b < 3; b++) {
                // At each stage only that stage's button is enabled: start, then reset, then end.
                assertEquals(steps[step] + ": button " + b, b == step, enabled(mock, buttons[b]));
            }
            click(mock, buttons[step]);
            // The status reply is updated before confirming, because confirming sends po_status
            // and the screen then reads the status again. Step 0 already reports mock_poll_starts
            // here.
            status("total_voters", "900", "mock_poll_starts", "true",
                    "mock_poll_resetted", step >= 1 ? "true" : "false", "mock_poll_ends", step >= 2 ? "true" : "false");
            confirm(questions[step]);
            assertEquals("true", sent("po_status").get(steps[step]));
        }
        // Once the end is confirmed, the screen closes and leaves all three buttons disabled.
        assertTrue("the screen closes once the mock poll ends", mock.isFinishing());
        for (int button : buttons) {
            assertFalse(enabled(mock, button));
        }
    }

    /** expected state of an hourly button: open once its hour has passed, by the test's clock */
    private static boolean hourPassed(int hour) {
        Calendar now = Calendar.getInstance();
        // Compares seconds since midnight with a strict less-than. At 09:00 exactly, 32400 < 32400
        // is false and the 9 AM button stays closed; at 09:01, 32400 < 32460 opens it.
        return hour * 3600 < now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60;
    }

    @Test
    public void pollStartsThenHourlyButtonsOpenByTheClock() {
        poll_status poll = open(menuWithDone(2), R.id.card_view3, poll_status.class);
        int[] slots = {R.id.btn9am, R.id.btn11am, R.id.btn1pm, R.id.btn3pm, R.id.btn5pm, R.id.btnLastVoteStatus, R.id.btnPollEnds};
        assertTrue(enabled(poll, R.id.btnPollStart));
        for (int slot : slots) {
            assertFalse("nothing is counted before the poll starts", enabled(poll, slot));
        }

        click(poll, R.id.btnPollStart);
        // poll_starts is reported before the dialog is confirmed, so the refreshed screen sees the
        // poll as started and locks Start.
        status("total_voters", "900", "mock_poll_ends", "true", "poll_starts", "true");
        confirm("Are you sure Starting Polls?");
        assertEquals("true", sent("po_status").get("poll_starts"));
        assertFalse(enabled(poll, R.id.btnPollStart));
        // Last vote and Poll Ends use the same 17 h threshold as 5 PM. The expected states depend
        // on the clock when the test runs.
        int[] hours = {9, 11, 13, 15, 17, 17, 17};
        for (int i = 0; i < slots.length; i++) {
            assertEquals("button of " + hours[i] + "h", hourPassed(hours[i]), enabled(poll, slots[i]));
        }
    }

    @Test
    public void voterCountsAreSentPerSlotAndShownBack() {
        status("total_voters", "900", "mock_poll_ends", "true", "poll_starts", "true");
        poll_status poll = open(menuWithDone(2), R.id.card_view3, poll_status.class);
        click(poll, R.id.btn11am);
        // Clicking a slot with its field empty sends nothing.
        assertNull("an empty count sends nothing", sent("poll_update"));

        int[][] slots = {{R.id.et9am, R.id.btn9am}, {R.id.et11am, R.id.btn11am}, {R.id.et1pm, R.id.btn1pm},
                {R.id.et3pm, R.id.btn3pm}, {R.id.et5pm, R.id.btn5pm}, {R.id.etLastVoteStatus, R.id.btnLastVoteStatus}};
        // time_field codes per slot, in order: the hour on the 12-hour clock, and 0 for the last
        // vote.
        String[] codes = {"9", "11", "1", "3", "5", "0"};
        StringBuilder saved = new StringBuilder();
        for (int i = 0; i < slots.length; i++) {
            type(poll, slots[i][0], String.valueOf(100 + i));
            // Builds the check_poll_update reply from every count sent so far. After two rounds it
            // holds "9":100,"11":101.
            saved.append(i == 0 ? "" : ",").append('"').append(codes[i]).append("\":").append(100 + i);
            replies.put("check_poll_update", "{\"result\":\"ok\",\"current_voters\":{" + saved + "}}");
            click(poll, slots[i][1]);
            // Each click sends the typed count as current_voters and its slot's code as
            // time_field, for example 101 and "11" for the 11 AM slot.
            assertEquals(String.valueOf(100 + i), sent("poll_update").get("current_voters"));
            assertEquals(codes[i], sent("poll_update").get("time_field"));
        }

        // A fresh screen shows each count from the last reply, and the 5 PM count of 104 enables
        // Poll Ends.
        poll = start(poll_status.class);
        for (int i = 0; i < slots.length; i++) {
            assertEquals(String.valueOf(100 + i), ((EditText) poll.findViewById(slots[i][0])).getText().toString());
        }
        assertTrue("a 5 PM count opens Poll Ends", enabled(poll, R.id.btnPollEnds));
    }

    @Test
    public void aRefusedCountLogsOut() {
        status("total_voters", "900", "mock_poll_ends", "true", "poll_starts", "true");
        poll_status poll = start(poll_status.class);
        // A "fail" reply to a count ends the session.
        replies.put("poll_update", "{\"result\":\"fail\"}");
        type(poll, R.id.et9am, "10");
        click(poll, R.id.btn9am);
        assertLoggedOut();
    }

    @Test
    public void pollEndsAndTheScreenCloses() {
        status("total_voters", "900", "mock_poll_ends", "true", "poll_starts", "true");
        // A 5 PM count of 700 is reported so that Poll Ends can be pressed.
        replies.put("check_poll_update", "{\"result\":\"ok\",\"current_voters\":{\"5\":700}}");
        poll_status poll = start(poll_status.class);
        click(poll, R.id.btnPollEnds);
        confirm("Are you sure Ending Polls?");
        assertEquals("true", sent("po_status").get("poll_ends"));
        assertTrue(poll.isFinishing());

        // With three steps done, poll_ends included, the reopened screen disables every button
        // checked here.
        poll = open(menuWithDone(3), R.id.card_view3, poll_status.class);
        for (int button : new int[] {R.id.btnPollStart, R.id.btn9am, R.id.btn5pm, R.id.btnLastVoteStatus, R.id.btnPollEnds}) {
            assertFalse("an ended poll is locked", enabled(poll, button));
        }
    }

    /**
     * Opens a checkbox step from a menu with enough steps reported done to reach it. It ticks the
     * box and saves, then expects the field sent as "true", a Saved. toast and a return to the
     * menu.
     */
    private void checkboxStep(int done, int card, Class<? extends Activity> screen, int box, int ok, String field) {
        Activity step = open(menuWithDone(done), card, screen);
        ((CheckBox) step.findViewById(box)).setChecked(true);
        click(step, ok);
        assertEquals("true", sent("po_status").get(field));
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
        next(step, poll_day_menu.class);
    }

    @Test
    public void arrivalAtTheDcCentreIsReported() {
        // Three done steps, up to poll_ends, make the DC card available.
        checkboxStep(3, R.id.card_view4, reached_dc_center.class, R.id.cbReachedDC, R.id.btnReachedDC, "reached_dc");
    }

    @Test
    public void submittedEvmIsReported() {
        checkboxStep(4, R.id.card_view5, submitted_evm.class, R.id.cbSubmittedEVM, R.id.btnSubmittedEVM, "sealed_evm");
    }

    @Test
    public void releaseOrderIsReported() {
        checkboxStep(5, R.id.card_view6, received_release_order.class, R.id.cbReceivedReleaseOrder,
                R.id.btnReceivedReleaseOrder, "received_release");
    }

    /**
     * Parallel arrays: index i pairs a checkbox screen with its checkbox and save button.
     */
    private static final Class<?>[] CHECKBOX_STEPS = {reached_dc_center.class, submitted_evm.class, received_release_order.class};
    private static final int[][] CHECKBOX_AND_BUTTON = {{R.id.cbReachedDC, R.id.btnReachedDC},
            {R.id.cbSubmittedEVM, R.id.btnSubmittedEVM}, {R.id.cbReceivedReleaseOrder, R.id.btnReceivedReleaseOrder}};

    private Activity tick(int i) {
        // Starts the screen directly, skipping the menu's order checks, and leaves the click to
        // the caller.
        Activity step = start(CHECKBOX_STEPS[i].asSubclass(Activity.class));
        ((CheckBox) step.findViewById(CHECKBOX_AND_BUTTON[i][0])).setChecked(true);
        return step;
    }

    @Test
    public void pollDayStepsAndLogoutWorkWithLocationOff() {
        locationOff();
        // The menu's own status request must carry latitude "0.0" before its logout is checked.
        logOutWithoutLocation(menuWithDone(0));
        assertEquals("0.0", sent("check_status").get("latitude"));

        total_electrols total = start(total_electrols.class);
        type(total, R.id.etTotalElectrols, "1250");
        click(total, R.id.btnTotalElectrolsOK);
        assertEquals("0.0", sent("poll_update").get("latitude"));
        logOutWithoutLocation(total);

        status("total_voters", "900");
        mock_poll mock = start(mock_poll.class);
        click(mock, R.id.btnPollStart);
        confirm("Are you sure Starting Polls?");
        assertEquals("0.0", sent("po_status").get("latitude"));

        status("total_voters", "900", "mock_poll_ends", "true", "poll_starts", "true");
        poll_status poll = start(poll_status.class);
        type(poll, R.id.et9am, "10");
        click(poll, R.id.btn9am);
        assertEquals("10", sent("poll_update").get("current_voters"));
        assertEquals("0.0", sent("poll_update").get("latitude"));

        // Each checkbox step sends latitude "0.0" with its po_status, and logout is then checked
        // from that step's screen.
        for (int i = 0; i < CHECKBOX_STEPS.length; i++) {
            Activity step = tick(i);
            click(step, CHECKBOX_AND_BUTTON[i][1]);
            assertEquals("0.0", sent("po_status").get("latitude"));
            logOutWithoutLocation(step);
        }
    }

    @Test
    public void aStepIsSavedWhenRetriedAfterNoReply() {
        for (int i = 0; i < CHECKBOX_STEPS.length; i++) {
            savedOnRetry(tick(i), CHECKBOX_AND_BUTTON[i][1]);
        }

        total_electrols total = start(total_electrols.class);
        type(total, R.id.etTotalElectrols, "1250");
        // The first save gets no reply. The second click saves and closes the screen.
        unanswered.add("poll_update");
        click(total, R.id.btnTotalElectrolsOK);
        click(total, R.id.btnTotalElectrolsOK);
        assertTrue(total.isFinishing());

        status("total_voters", "900", "mock_poll_ends", "true", "poll_starts", "true");
        poll_status poll = start(poll_status.class);
        type(poll, R.id.et9am, "10");
        // The first count gets no reply. The second click saves and shows the Saved. toast.
        unanswered.add("poll_update");
        click(poll, R.id.btn9am);
        click(poll, R.id.btn9am);
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checklistsShowTheNextReplyAfterNoReply() {
        // The first status request gets no reply, yet the menu still shows two ticks, so the
        // checklist must be filled from the next reply.
        unanswered.add("check_status");
        PrePollTest.assertMarks(menuWithDone(2), 2);

        status("total_voters", "900");
        // The same holds for mock_poll: after a missed status reply, a confirmed start still
        // enables Reset once the next reply reports mock_poll_starts.
        unanswered.add("check_status");
        mock_poll mock = start(mock_poll.class);
        click(mock, R.id.btnPollStart);
        status("total_voters", "900", "mock_poll_starts", "true");
        confirm("Are you sure Starting Polls?");
        assertTrue(enabled(mock, R.id.btnMockReset));
    }

    @Test
    public void logoutCardLogsOut() {
        poll_day_menu menu = menuWithDone(6);
        // Card 7 logs out, and its request carries the session token.
        click(menu, R.id.card_view7);
        assertEquals("token-1", sent("logout").get("access_token"));
        assertEquals("Successfully Logged Out.", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isFinishing());
        assertLoggedOut();
    }
}
