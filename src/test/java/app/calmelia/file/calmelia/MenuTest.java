/*
 * Runs each action-bar menu job from welcome_menu, which is started after login in @Before. The
 * jobs are logout, SOS and its acknowledgement, the emergency contacts list, photo capture and
 * upload, and the help and FAQ screens. choose clicks a menu item and returns the screen it
 * opened. Each test then sets replies, drives that screen and checks the request fields, toasts
 * and whether the screen closes. Separate tests repeat the jobs with location off and with a
 * missing reply.
 */
package app.calmelia.file.calmelia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The action-bar menu's jobs, opened from the pre-poll checklist. */
public class MenuTest extends AppTest {
    /**
     * The menu that choose clicks on, so a test that restarts the menu must assign the new one
     * here.
     */
    welcome_menu menu;

    @Before
    public void loggedIn() {
        logIn();
        menu = start(welcome_menu.class);
    }

    private <T extends Activity> T choose(int item, Class<T> screen) {
        // Returns the activity the menu started, typed as the expected screen.
        shadowOf(menu).clickMenuItem(item);
        return next(menu, screen);
    }

    @Test
    public void logoutEndsTheSession() {
        // Logout sends the officer id, shows the success toast, closes the menu and ends the
        // session.
        shadowOf(menu).clickMenuItem(R.id.logout_menu);
        idle();
        assertEquals("PO1001", sent("logout").get("poid"));
        assertEquals("Successfully Logged Out.", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isFinishing());
        assertLoggedOut();
    }

    @Test
    public void sosSendsTheTypedMessage() {
        sos sos = choose(R.id.sos_menu, sos.class);
        sos.findViewById(R.id.btnSOS).performClick();
        idle();
        assertNull("an empty message sends nothing", sent("sos_update"));

        ((EditText) sos.findViewById(R.id.etSOS)).setText("EVM not working, need a replacement");
        sos.findViewById(R.id.btnSOS).performClick();
        idle();
        // The typed text is sent together with the session token. On success the screen toasts and
        // closes.
        assertEquals("EVM not working, need a replacement", sent("sos_update").get("sos"));
        assertEquals("token-1", sent("sos_update").get("access_token"));
        assertEquals("SOS sent.", ShadowToast.getTextOfLatestToast());
        assertTrue(sos.isFinishing());
    }

    @Test
    public void sosAcknowledgementIsSent() {
        AcknowledgementSOS ack = choose(R.id.sos_aka, AcknowledgementSOS.class);
        // Opening the acknowledgement screen is enough to send "ok"; no button is pressed.
        assertEquals("ok", sent("sos_acknowledgement").get("sos"));
        assertEquals("All SOS resolved.", ShadowToast.getTextOfLatestToast());
        assertTrue(ack.isFinishing());
    }

    @Test
    public void emergencyContactsAreListedNumbered() {
        replies.put("emergency_contacts", "{\"result\":\"ok\",\"contacts\":[{\"name\":\"Returning Officer\",\"contact\":\"9000000001\"},"
                + "{\"name\":\"Police Control Room\",\"contact\":\"100\"}]}");
        EmergencyContacts contacts = choose(R.id.emergency_contacts, EmergencyContacts.class);
        // Contacts are numbered from 1 in reply order, one per line as name, colon, tab, number.
        // The two contacts here give "1. Returning Officer:\t9000000001\n2. Police Control
        // Room:\t100\n".
        assertEquals("1. Returning Officer:\t9000000001\n2. Police Control Room:\t100\n",
                ((TextView) contacts.findViewById(R.id.tvEmergency_contacts)).getText().toString());
    }

    @Test
    public void photoIsTakenAndUploaded() throws Exception {
        Camera camera = choose(R.id.action_camera, Camera.class);
        // Camera asks for a capture as soon as it opens. The result is faked with a 40 by 30
        // bitmap in the "data" extra.
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // The returned bitmap is written to a non-empty file inside the directory named by
        // AppConfig.IMAGE_DIRECTORY_NAME.
        File photo = camera.imageFile;
        assertEquals(AppConfig.IMAGE_DIRECTORY_NAME, photo.getParentFile().getName());
        assertTrue(photo.length() > 0);

        camera.findViewById(R.id.btnUpload).performClick();
        idle();
        // The upload's image field must decode from Base64 to exactly the bytes of the saved file.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Base64.decode(sent("upload_ps_image").get("image"), Base64.DEFAULT));
        assertEquals("Photo uploaded.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCancelledPhotoClosesTheScreen() {
        Camera camera = choose(R.id.action_camera, Camera.class);
        // A cancelled capture shows a toast, closes the screen and uploads nothing.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Image capture cancelled.", ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());
        assertNull(sent("upload_ps_image"));
    }

    @Test
    public void menuJobsWorkWithLocationOff() {
        locationOff();
        // The @Before menu was started with location on, so a new one is started after locationOff
        // and stored for choose.
        menu = start(welcome_menu.class);
        choose(R.id.sos_aka, AcknowledgementSOS.class);
        assertEquals("0.0", sent("sos_acknowledgement").get("latitude"));

        sos sos = choose(R.id.sos_menu, sos.class);
        ((EditText) sos.findViewById(R.id.etSOS)).setText("Power cut");
        click(sos, R.id.btnSOS);
        assertEquals("0.0", sent("sos_update").get("latitude"));

        Camera camera = choose(R.id.action_camera, Camera.class);
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));
        click(camera, R.id.btnUpload);
        assertEquals("0.0", sent("upload_ps_image").get("latitude"));

        EmergencyContacts contacts = choose(R.id.emergency_contacts, EmergencyContacts.class);
        assertEquals("0.0", sent("emergency_contacts").get("latitude"));
        // Each job sent latitude "0.0". Logout is then checked from the last screen opened.
        logOutWithoutLocation(contacts);
    }

    @Test
    public void logoutWorksAfterTheContactsGotNoReply() {
        // The contacts request gets no reply, which shows the NULL JSON toast. The logout item of
        // that same screen must still work.
        unanswered.add("emergency_contacts");
        EmergencyContacts contacts = choose(R.id.emergency_contacts, EmergencyContacts.class);
        assertEquals("NULL JSON", ShadowToast.getTextOfLatestToast());
        shadowOf(contacts).clickMenuItem(R.id.logout_menu);
        idle();
        assertEquals("Successfully Logged Out.", ShadowToast.getTextOfLatestToast());
        assertLoggedOut();
    }

    /** the text of a screen made of one scrolling text */
    private static String shownText(Activity screen) {
        // Expects the content's first child to be a container whose own first child is the
        // TextView holding the whole text.
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void helpAndFaqShowTheirText() {
        String guide = shownText(choose(R.id.help_menu, Guide.class));
        // Only a few phrases are checked, so the rest of the help text can change freely.
        assertTrue(guide.contains("Received EVM") && guide.contains("Poll Status"));
        assertTrue(shownText(choose(R.id.faq_menu, FAQ.class)).contains("SOS Acknowledgement"));
    }
}
