/*
 * Exercises welcome_menu, the pre-poll checklist, and its four steps: EVM received, EVM number,
 * arrival at the polling station and station condition. After those, a thank-you screen leads on
 * to poll day. menuWith sets the status reply, whose key-value pairs decide the ticks and which
 * cards open. Each step is ticked, typed or chosen, and its po_status fields are checked.
 * assertMarks is shared with PollDayTest. Later tests cover location off, a missing reply, a
 * refused reply and a stopped server.
 */
package app.calmelia.file.calmelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The pre-poll checklist (welcome_menu) and the steps it opens. */
public class PrePollTest extends AppTest {

    @Before
    public void loggedIn() {
        logIn();
    }

    /**
     * Row i shows a tick and hides its arrow when i < ticks, and the reverse otherwise. For
     * example, ticks 2 over 4 steps gives ticks on rows 1 and 2 and arrows on rows 3 and 4. steps
     * must not exceed 6, the length of the id arrays.
     */
    private static void assertMarks(Activity menu, int ticks, int steps) {
        int[] work = {R.id.work_done1, R.id.work_done2, R.id.work_done3, R.id.work_done4, R.id.work_done5, R.id.work_done6};
        int[] arrow = {R.id.right_arrow1, R.id.right_arrow2, R.id.right_arrow3, R.id.right_arrow4, R.id.right_arrow5, R.id.right_arrow6};
        for (int i = 0; i < steps; i++) {
            assertEquals("tick " + (i + 1), i < ticks ? View.VISIBLE : View.GONE, menu.findViewById(work[i]).getVisibility());
            assertEquals("arrow " + (i + 1), i < ticks ? View.GONE : View.VISIBLE, menu.findViewById(arrow[i]).getVisibility());
        }
    }

    static void assertMarks(Activity menu, int ticks) {
        // welcome_menu has four rows to check; any other menu has six.
        assertMarks(menu, ticks, menu instanceof welcome_menu ? 4 : 6);
    }

    private welcome_menu menuWith(String... done) {
        status(done);
        return start(welcome_menu.class);
    }

    /** clicks a card of the menu and opens the screen it starts */
    private <T extends Activity> T open(Activity menu, int card, Class<T> screen) {
        menu.findViewById(card).performClick();
        return next(menu, screen);
    }

    @Test
    public void checklistShowsTheServersTicksAndTheEvmNumber() {
        welcome_menu menu = menuWith("received_evm", "true");
        // The status request carries the officer id and the session token.
        assertEquals("PO1001", sent("check_status").get("poid"));
        assertEquals("token-1", sent("check_status").get("access_token"));
        assertMarks(menu, 1);
        assertEquals("EVM: EVM-7", menu.getSupportActionBar().getSubtitle());
    }

    @Test
    public void ticksFollowTheFirstStepNotDone() {
        // a later step reported without an earlier one still shows as to do
        assertMarks(menuWith("received_evm", "true", "reached_polling_station", "true"), 1);
        // Four steps reported in order tick all four rows, and an empty status ticks none.
        assertMarks(menuWith("received_evm", "true", "evm_number", "E1", "reached_polling_station", "true",
                "polling_station_condition", "2"), 4);
        assertMarks(menuWith(), 0);
    }

    @Test
    public void cardsOpenOnlyInOrder() {
        welcome_menu menu = menuWith("received_evm", "true", "evm_number", "E1");
        // Indexed like cards. Only the last two entries are read; the leading nulls keep the
        // indexes aligned.
        String[] missing = {null, null, null, "Check if you have reached Polling station.",
                "please complete previous steps to proceed."};
        int[] cards = {R.id.card_view1, R.id.card_view2, R.id.card_view3, R.id.card_view4, R.id.card_view5};
        // With the EVM steps done but no arrival, cards 4 and 5 are closed: each toasts its reason
        // and starts nothing.
        for (int i = 3; i < 5; i++) {
            menu.findViewById(cards[i]).performClick();
            assertNull(shadowOf(menu).getNextStartedActivity());
            assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
        }
        open(menu, R.id.card_view3, reached_polling_station.class);

        menu = menuWith();
        // With nothing done, card 2 waits for the EVM and card 3 for the EVM number.
        menu.findViewById(R.id.card_view2).performClick();
        assertEquals("You have not yet received EVM.", ShadowToast.getTextOfLatestToast());
        menu.findViewById(R.id.card_view3).performClick();
        assertEquals("Set EVM Number first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void receivedEvmIsReported() {
        received_evm step = open(menuWith(), R.id.card_view1, received_evm.class);
        step.findViewById(R.id.btnReceivedEVMOK).performClick();
        assertNull("nothing is sent before the box is ticked", sent("po_status"));

        ((CheckBox) step.findViewById(R.id.cbReceivedEVM)).setChecked(true);
        // Once the box is ticked, saving sends received_evm "true", toasts Saved. and returns to
        // the checklist.
        step.findViewById(R.id.btnReceivedEVMOK).performClick();
        idle();
        assertEquals("true", sent("po_status").get("received_evm"));
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
        next(step, welcome_menu.class);
    }

    @Test
    public void aDoneStepOpensTickedAndLocked() {
        received_evm step = open(menuWith("received_evm", "true"), R.id.card_view1, received_evm.class);
        assertTrue(((CheckBox) step.findViewById(R.id.cbReceivedEVM)).isChecked());
        // A step the server reports as done opens with its box checked and OK disabled.
        assertFalse(step.findViewById(R.id.btnReceivedEVMOK).isEnabled());
    }

    @Test
    public void evmNumberIsSavedAndTheSavedOnesAreListed() {
        evm_number step = open(menuWith("received_evm", "true", "evm_number", "EVM-7"), R.id.card_view2, evm_number.class);
        // Saved EVM numbers are listed numbered from 1, one per line.
        assertEquals("1. EVM-7\n2. EVM-8\n", ((TextView) step.findViewById(R.id.tvEVMList)).getText().toString());

        ((EditText) step.findViewById(R.id.etEVMNumber)).setText("EVM-9");
        // The typed number is sent as evm_number, and the screen returns to the checklist.
        step.findViewById(R.id.btnEVMNumOK).performClick();
        idle();
        assertEquals("EVM-9", sent("po_status").get("evm_number"));
        next(step, welcome_menu.class);
    }

    @Test
    public void arrivalAtThePollingStationIsReported() {
        reached_polling_station step = open(menuWith("received_evm", "true", "evm_number", "E1"),
                R.id.card_view3, reached_polling_station.class);
        ((CheckBox) step.findViewById(R.id.cbReachedPollingStation)).setChecked(true);
        step.findViewById(R.id.btnReachedPollingStationOK).performClick();
        idle();
        assertEquals("true", sent("po_status").get("reached_polling_station"));
        next(step, welcome_menu.class);
    }

    @Test
    public void stationConditionIsSentAsTheCodeOfItsLabel() {
        welcome_menu menu = menuWith("received_evm", "true", "evm_number", "E1", "reached_polling_station", "true");
        int[] radios = {R.id.radioGood, R.id.radioOK, R.id.radioBad};
        // The chosen radio's position is the code sent: Good 0, OK 1, Bad 2. The card is reopened
        // from the same menu in each round.
        for (int code = 0; code < 3; code++) {
            station_condition step = open(menu, R.id.card_view4, station_condition.class);
            step.findViewById(radios[code]).performClick();
            step.findViewById(R.id.btn_station_condition).performClick();
            idle();
            assertEquals(String.valueOf(code), sent("po_status").get("polling_station_condition"));
            assertTrue(step.isFinishing());
        }
    }

    @Test
    public void aReportedConditionOpensChecked() {
        welcome_menu menu = menuWith("received_evm", "true", "evm_number", "E1", "reached_polling_station", "true",
                "polling_station_condition", "2");
        station_condition step = open(menu, R.id.card_view4, station_condition.class);
        // A reported condition of 2 opens with the Bad radio selected.
        assertEquals(R.id.radioBad, ((android.widget.RadioGroup) step.findViewById(R.id.rg_station_condition)).getCheckedRadioButtonId());
    }

    @Test
    public void finishingThePrePollStepsLeadsToPollDay() {
        welcome_menu menu = menuWith("received_evm", "true", "evm_number", "E1", "reached_polling_station", "true",
                "polling_station_condition", "0");
        // Card 5 opens the thank-you screen once all four steps are done, and its button moves on
        // to poll_day_menu.
        before_poll_thank_you thanks = open(menu, R.id.card_view5, before_poll_thank_you.class);
        thanks.findViewById(R.id.btnGoToPollDay).performClick();
        next(thanks, poll_day_menu.class);
    }

    /** each step's screen, its input (ticked, chosen or typed into), its button and the field it sends */
    private static final Class<?>[] STEP_SCREENS = {received_evm.class, evm_number.class, reached_polling_station.class,
            station_condition.class};
    /**
     * Parallel to STEP_SCREENS. The station condition step uses the OK radio as its input.
     */
    private static final int[][] STEP_INPUT_BUTTON = {{R.id.cbReceivedEVM, R.id.btnReceivedEVMOK}, {R.id.etEVMNumber, R.id.btnEVMNumOK},
            {R.id.cbReachedPollingStation, R.id.btnReachedPollingStationOK}, {R.id.radioOK, R.id.btn_station_condition}};

    private Activity fillStep(int i) {
        Activity step = start(STEP_SCREENS[i].asSubclass(Activity.class));
        View input = step.findViewById(STEP_INPUT_BUTTON[i][0]);
        // A text input gets "EVM-9"; any other input is clicked, which ticks a box or selects a
        // radio.
        if (input instanceof EditText) {
            ((EditText) input).setText("EVM-9");
        } else {
            input.performClick();
        }
        return step;
    }

    @Test
    public void checklistStepsAndLogoutWorkWithLocationOff() {
        locationOff();
        assertMarks(menuWith("received_evm", "true"), 1);
        assertEquals("0.0", sent("check_status").get("latitude"));
        for (int i = 0; i < STEP_SCREENS.length; i++) {
            Activity step = fillStep(i);
            click(step, STEP_INPUT_BUTTON[i][1]);
            // Each step sends its own field, named in STEPS at the same index, along with
            // longitude "0.0".
            assertNotNull(sent("po_status").get(STEPS[i]));
            assertEquals("0.0", sent("po_status").get("longitude"));
            logOutWithoutLocation(step);
        }
    }

    @Test
    public void aStepIsSavedWhenRetriedAfterNoReply() {
        for (int i = 0; i < STEP_SCREENS.length; i++) {
            savedOnRetry(fillStep(i), STEP_INPUT_BUTTON[i][1]);
        }
    }

    @Test
    public void theChecklistShowsTheNextReplyAfterNoReply() {
        // The first status request gets no reply, but the tick and the subtitle still appear from
        // the next reply.
        unanswered.add("check_status");
        welcome_menu menu = menuWith("received_evm", "true");
        assertMarks(menu, 1);
        assertEquals("EVM: EVM-7", menu.getSupportActionBar().getSubtitle());
    }

    @Test
    public void noConditionChosenSendsNothing() {
        station_condition step = start(station_condition.class);
        // Saving with no radio chosen sends nothing and keeps the screen open.
        click(step, R.id.btn_station_condition);
        assertNull(sent("po_status"));
        assertFalse(step.isFinishing());
    }

    @Test
    public void aRefusedReportLogsOut() {
        received_evm step = open(menuWith(), R.id.card_view1, received_evm.class);
        // A refused po_status ends the session.
        replies.put("po_status", "{\"result\":\"fail\"}");
        ((CheckBox) step.findViewById(R.id.cbReceivedEVM)).setChecked(true);
        step.findViewById(R.id.btnReceivedEVMOK).performClick();
        idle();
        assertLoggedOut();
    }

    @Test
    public void noReplyKeepsTheStepOpen() {
        received_evm step = open(menuWith(), R.id.card_view1, received_evm.class);
        // Stopping the server leaves the request with no reply at all. The network toast shows,
        // the step stays open and the session is kept.
        server.stop(0);
        ((CheckBox) step.findViewById(R.id.cbReceivedEVM)).setChecked(true);
        step.findViewById(R.id.btnReceivedEVMOK).performClick();
        idle();
        assertEquals("NULL JSON: Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        assertFalse(step.isFinishing());
        assertTrue(new SessionManager(context).isLoggedIn());
    }
}
