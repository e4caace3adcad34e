package app.calmelia.file.calmelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs the app's screens under Robolectric against a small voting service on 127.0.0.1 that
 * answers what each test sets (ok by default) and records every request.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String[] STEPS = {"received_evm", "evm_number", "reached_polling_station",
            "polling_station_condition", "total_voters", "mock_poll_starts", "mock_poll_resetted",
            "mock_poll_ends", "poll_starts", "poll_ends", "reached_dc", "sealed_evm", "received_release"};

    HttpServer server;
    /** endpoint -> reply; an endpoint not listed answers {"result":"ok"} */
    final Map<String, String> replies = new HashMap<>();
    /** endpoints whose next request is dropped without a reply */
    final Set<String> unanswered = new HashSet<>();
    /** every request as [endpoint, form fields] */
    final List<Map.Entry<String, Map<String, String>>> requests = new ArrayList<>();
    Context context;

    @Before
    public void startVotingService() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String endpoint = exchange.getRequestURI().getPath().replace("/", "");
            Map<String, String> fields = new LinkedHashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : null);
            }
            synchronized (requests) {
                requests.add(Map.entry(endpoint, fields));
            }
            if (unanswered.remove(endpoint)) {
                exchange.close();
                return;
            }
            byte[] reply = replies.getOrDefault(endpoint, "{\"result\":\"ok\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
        pointAppAt("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        status();
        replies.put("get_evms", "{\"result\":\"ok\",\"evms\":[\"EVM-7\",\"EVM-8\"]}");
        replies.put("check_poll_update", "{\"result\":\"ok\",\"current_voters\":{}}");
        // each AsyncTask's background work runs at once; its onPostExecute waits for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopVotingService() {
        server.stop(0);
    }

    static void pointAppAt(String base) throws Exception {
        for (Field f : AppConfig.class.getFields()) {
            if (f.getName().startsWith("URL_")) {
                f.set(null, ((String) f.get(null)).replace(AppConfig.URL, base));
            }
        }
        AppConfig.URL = base;
    }

    /** check_status/ answers these steps as done with the given values, every other step "false". */
    void status(String... doneStepsAndValues) {
        Map<String, String> done = new HashMap<>();
        for (int i = 0; i < doneStepsAndValues.length; i += 2) {
            done.put(doneStepsAndValues[i], doneStepsAndValues[i + 1]);
        }
        StringBuilder json = new StringBuilder("{\"result\":\"ok\"");
        for (String step : STEPS) {
            json.append(",\"").append(step).append("\":\"").append(done.getOrDefault(step, "false")).append('"');
        }
        replies.put("check_status", json.append('}').toString());
    }

    /** location services off: no provider can give a fix */
    void locationOff() {
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
    }

    void logIn() {
        new SessionManager(context).createLoginSession("101", "PO1001", "token-1");
    }

    /** the fields of the last request to an endpoint, or null when none was made */
    Map<String, String> sent(String endpoint) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).getKey().equals(endpoint)) {
                    return requests.get(i).getValue();
                }
            }
        }
        return null;
    }

    /** the session is gone and the login screen was opened */
    void assertLoggedOut() {
        org.junit.Assert.assertFalse(new SessionManager(context).isLoggedIn());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.junit.Assert.assertEquals(main_login.class.getName(), login.getComponent().getClassName());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity screen, int button) {
        screen.findViewById(button).performClick();
        idle();
    }

    /** logs out from the screen's menu with location off, then logs in again */
    void logOutWithoutLocation(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.logout_menu);
        idle();
        org.junit.Assert.assertEquals(screen.getClass().getName(), "0.0", sent("logout").get("latitude"));
        assertLoggedOut();
        logIn();
    }

    /** a step's report that gets no reply keeps the screen open; sent again, it is saved and the screen closes */
    void savedOnRetry(Activity step, int button) {
        unanswered.add("po_status");
        click(step, button);
        org.junit.Assert.assertFalse(step.isFinishing());
        click(step, button);
        org.junit.Assert.assertEquals(step.getClass().getName(), "Saved.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        org.junit.Assert.assertTrue(step.isFinishing());
    }

    static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Opens the screen that the activity started last, with the intent it was given. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        org.junit.Assert.assertNotNull("no screen was started", intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
