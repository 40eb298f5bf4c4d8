/*
 * Part of the exchange-API stand-in (see ExchangeApiServer): accounts, sign-up, log-in with tokens,
 * and the password-reset mail, which it records instead of sending.
 */
package exchangeapi;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps every account in two static maps, one keyed by lower-cased email and one keyed by login
 * token, and register() adds the four account routes to ExchangeApiServer. Sign-up checks the
 * fields and stores a new Account under its email. Log-in then finds it by email, checks the
 * password, asks SecurityRoutes.secondFactor, and maps a fresh random token to it. Other classes
 * resolve a token through byToken, and now() stamps the time on accounts.
 */
public final class Accounts {

    private static final Map<String, Account> BY_EMAIL = new HashMap<>();
    /**
     * Each log-in adds a token, and nothing in this class removes one, so an account can hold
     * several working tokens at once.
     */
    private static final Map<String, Account> BY_TOKEN = new HashMap<>();
    /** The reset mails it would have sent: to, subject, body. */
    static final List<JSONObject> OUTBOX = new ArrayList<>();

    private Accounts() {
    }

    /**
     * Local time as "yyyy-MM-dd HH:mm:ss"; Account.age reads the year from the first four
     * characters.
     */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static Account byToken(String token) {
        return BY_TOKEN.get(token);
    }

    static void register() {
        ExchangeApiServer.on("POST", "register", request -> {
            String email = request.param("email").trim().toLowerCase();
            // A password needs at least six characters, and both names must be non-blank once
            // trimmed.
            if (email.isEmpty() || request.param("password").length() < 6
                    || request.param("first_name").trim().isEmpty() || request.param("last_name").trim().isEmpty()) {
                return Response.ok(ExchangeApiServer.message(false, "Please fill in every field."));
            }
            if (BY_EMAIL.containsKey(email)) {
                return Response.ok(ExchangeApiServer.message(false, "The email has already been taken."));
            }
            // Accounts are never removed here, so ids run 1, 2, 3 in sign-up order; the third
            // sign-up gets id 3 and account number IC00000003.
            BY_EMAIL.put(email, new Account(BY_EMAIL.size() + 1, request.param("first_name").trim(),
                    request.param("last_name").trim(), email, request.param("password")));
            return Response.ok(ExchangeApiServer.message(true, "Registration successful. Please log in."));
        });

        ExchangeApiServer.on("POST", "login", request -> {
            Account account = BY_EMAIL.get(request.param("email").trim().toLowerCase());
            // An unknown email and a wrong password give the same 400 reply, so it doesn't reveal
            // which one failed.
            if (account == null || !account.password.equals(request.param("password"))) {
                return Response.status(400, new JSONObject().put("error", "Invalid Credentials! Try again."));
            }
            // The second factor is checked only after the password matches; a non-null result is
            // the refusal text sent back.
            String refused = SecurityRoutes.secondFactor(account, request.param("code"));
            if (refused != null) {
                return Response.status(400, new JSONObject().put("error", refused));
            }
            // 32 hex characters: a random UUID with its dashes removed.
            String token = UUID.randomUUID().toString().replace("-", "");
            BY_TOKEN.put(token, account);
            return Response.ok(ExchangeApiServer.message(true, "Login successful")
                    .put("data", new JSONObject().put("token", token).put("user", account.toJson())));
        });

        ExchangeApiServer.on("GET", "profile", request ->
                Response.ok(new JSONObject().put("flag", true).put("data", request.user().toProfileJson())));

        ExchangeApiServer.on("POST", "sendPasswordResetMail", request -> {
            Account account = BY_EMAIL.get(request.param("email").trim().toLowerCase());
            // An unknown email is answered with status 200 and flag false, not an error status.
            if (account == null) {
                return Response.ok(ExchangeApiServer.message(false, "We can't find a user with that e-mail address."));
            }
            // Nothing is sent; the mail is only appended to OUTBOX.
            OUTBOX.add(new JSONObject().put("to", account.email).put("subject", "Reset Password")
                    .put("body", "Reset your password with this token: " + UUID.randomUUID()));
            return Response.ok(ExchangeApiServer.message(true, "We have e-mailed your password reset link!"));
        });
    }
}
