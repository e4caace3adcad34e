/*
 * Drives main_login through its form. The polling station number and officer id are typed and
 * submitted, and the login request's fields are read back. The reply, set beforehand for the
 * request name, decides whether a session is stored and welcome_menu opened. Covers success, an
 * existing session, a refused login, a missing reply followed by a retry, and location turned off.
 */
package app.calmelia.file.calmelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class LoginTest extends AppTest {

    /**
     * Fills both fields and submits. idle lets the login request and its reply run before the
     * caller asserts anything.
     */
    private main_login typeAndLogIn(String psid, String poid) {
        main_login login = start(main_login.class);
        ((EditText) login.findViewById(R.id.etPollingStationNumber)).setText(psid);
        ((EditText) login.findViewById(R.id.etPresidingOfficerID)).setText(poid);
        login.findViewById(R.id.btnLogin).performClick();
        idle();
        return login;
    }

    @Test
    public void loginStoresTheSessionAndOpensTheChecklist() {
        replies.put("login", "{\"result\":\"ok\",\"access_token\":\"abc\"}");
        main_login login = typeAndLogIn("101", "PO1001");

        Map<String, String> sent = sent("login");
        assertEquals("101", sent.get("psid"));
        assertEquals("PO1001", sent.get("poid"));
        // The access_token from the reply is what SessionManager stores for the session.
        assertEquals("abc", new SessionManager(context).getUserDetails().get("access_token"));
        assertTrue(login.isFinishing());
        next(login, welcome_menu.class);
    }

    @Test
    public void aLoggedInOfficerGoesStraightOn() {
        logIn();
        main_login login = start(main_login.class);
        // With a session already stored, main_login finishes at once and starts welcome_menu
        // without the form being used.
        assertTrue(login.isFinishing());
        assertEquals(welcome_menu.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedLoginStaysOnTheForm() {
        replies.put("login", "{\"result\":\"fail\"}");
        main_login login = typeAndLogIn("101", "PO9");
        // A "fail" result shows this toast, stores no session and keeps the form open for another
        // try.
        assertEquals("Login Failed! Try Again", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManager(context).isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void noReplyShowsTheNetworkMessageAndARetryLogsIn() throws Exception {
        // The first login gets no reply, and the retry click then gets the ok reply set below. The
        // test therefore relies on the reply being withheld only once.
        unanswered.add("login");
        replies.put("login", "{\"result\":\"ok\",\"access_token\":\"abc\"}");
        main_login login = typeAndLogIn("101", "PO1001");
        assertEquals("NULL JSON: Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManager(context).isLoggedIn());

        click(login, R.id.btnLogin);
        assertTrue(new SessionManager(context).isLoggedIn());
    }

    @Test
    public void loginWorksWithLocationOff() {
        locationOff();
        replies.put("login", "{\"result\":\"ok\",\"access_token\":\"abc\"}");
        main_login login = typeAndLogIn("101", "PO1001");
        // With location off the coordinates are sent as "0.0", and login still moves on to the
        // checklist.
        assertEquals("0.0", sent("login").get("longitude"));
        next(login, welcome_menu.class);
    }
}
