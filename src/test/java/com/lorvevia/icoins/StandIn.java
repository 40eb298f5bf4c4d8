/*
 * Each UI test needs its own user and a running server, so newUser starts the server before it
 * registers someone, and token, setUp, fund and call then work with that user. Every user has the
 * password secret1. login and home drive the real login screen, and home replays the Intent that
 * the login screen started. waitFor and idle alternate between running posted main-looper work and
 * sleeping, so answers from background threads can be posted and then run.
 */
package com.lorvevia.icoins;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.icoins.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import exchangeapi.ExchangeApiServer;

/**
 * Test helper: starts the exchange-API stand-in, talks to it over HTTPS as a second client would, and
 * waits on the main looper for the app's responses.
 */
public final class StandIn {

    /**
     * Added to each email so two users made in the same nanosecond still differ.
     */
    private static final AtomicInteger USERS = new AtomicInteger();

    private StandIn() {
    }

    public static void start() throws Exception {
        ExchangeApiServer.start();
    }

    /** Registers a new user over HTTPS and returns its email; the password is "secret1". */
    public static String newUser() throws Exception {
        // Runs before every registration, so the server is up before the first request.
        start();
        String email = "user" + System.nanoTime() + "." + USERS.incrementAndGet() + "@mail.example";
        // The response is not checked; a failed registration shows up later when token or the
        // login fails.
        call("POST", "register", new JSONObject().put("first_name", "Ada").put("last_name", "Lovelace")
                .put("email", email).put("password", "secret1"), null);
        return email;
    }

    /** Logs the user in over HTTPS and returns its token. */
    public static String token(String email) throws Exception {
        return call("POST", "login", new JSONObject().put("email", email).put("password", "secret1"), null)
                .getJSONObject("data").getString("token");
    }

    /** Opens the login screen, as the launcher does, and logs in with what it is given. */
    public static LoginActivity login(String email, String password, boolean agree) {
        // setup() runs create, start and resume, so the views can be found and clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.cbTermsCondition)).setChecked(agree);
        // Only starts the login; the caller waits for the result.
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Logs the user in through the login screen and returns the home screen it opens, resumed. */
    public static HomeActivity home(String email) throws Exception {
        LoginActivity login = login(email, "secret1", true);
        waitFor(login::isFinishing);
        // Builds HomeActivity from the Intent that was actually started, so whatever the login
        // screen put in it is kept.
        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Sets one of the user's wallets up (usd, eur, btc, eth, xrp, xlm) over HTTPS. */
    public static void setUp(String token, String currency) throws Exception {
        call("POST", "wallets/setup", new JSONObject().put("currency", currency), token);
    }

    /** Gives the user's USD or EUR wallet a balance by a card deposit over HTTPS; the card fee is taken. */
    public static void fund(String token, String currency, double amount) throws Exception {
        call("POST", "deposit/creditCard", new JSONObject().put("currency", currency).put("amount", String.valueOf(amount))
                .put("card_number", "4111111111111111").put("expiry_date", "12/39").put("cvv", "123"), token);
    }

    /** A request to the stand-in; body null makes it a GET. Returns the JSON body, error or not. */
    public static JSONObject call(String method, String path, JSONObject body, String token) throws Exception {
        // Opened through java.net, so a default socket factory set by SettingsJobsTest.untrusted
        // also applies here.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example/api/v1/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Accept", "application/json");
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Codes of 400 and above give their body through getErrorStream, so error JSON such as the
        // two-factor message is still parsed and returned.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(Condition condition) throws Exception {
        // A 20-second deadline, so a missing answer fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // Each round runs the posted work, then sleeps so background threads can finish and
            // post theirs.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more idle after success runs any work posted together with the awaited change.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper for the given time, so late answers are delivered. */
    public static void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Writes the bundle to a Parcel and reads it back, as saved state is when the activity is
     * rebuilt after process death.
     */
    public static Bundle throughParcel(Bundle bundle, ClassLoader loader) {
        Parcel out = Parcel.obtain();
        // Marshalling into bytes and reading them into a new Parcel returns a copy rather than the
        // same object, so anything in the bundle that cannot be parcelled fails here.
        bundle.writeToParcel(out, 0);
        byte[] bytes = out.marshall();
        out.recycle();
        Parcel in = Parcel.obtain();
        in.unmarshall(bytes, 0, bytes.length);
        // Rewinds to the start before reading; the loader resolves the Parcelable classes in the
        // bundle.
        in.setDataPosition(0);
        Bundle restored = in.readBundle(loader);
        in.recycle();
        return restored;
    }
}
