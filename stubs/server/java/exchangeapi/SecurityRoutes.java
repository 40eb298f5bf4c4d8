/*
 * Part of the exchange-API stand-in (see ExchangeApiServer): the profile update and security/ paths,
 * and the second factor the login asks for: time-based codes (RFC 6238: HMAC-SHA1, 30-second steps,
 * 6 digits) from a Base32 secret, and codes it would send by SMS, which it records instead.
 */
package exchangeapi;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Registers the profile and two-factor handlers with ExchangeApiServer, each resolving the account
 * through request.user() and changing its fields in place. Enabling the authenticator stores a
 * fresh 20-byte secret, Base32-encoded, with the flag off; verify turns it on only when validCode
 * matches the current or previous step. secondFactor takes the typed code: an empty code issues a
 * new six-digit SMS code into TEXTS, and a matching SMS code is cleared so it works once. totp
 * packs the step into an 8-byte big-endian counter, keys HMAC-SHA1 with the decoded secret, keeps
 * 31 bits at the offset given by the last hash byte's low nibble, and takes them modulo one
 * million.
 */
final class SecurityRoutes {

    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The SMS it would have sent: to (the account's phone), body. */
    static final List<JSONObject> TEXTS = new ArrayList<>();

    private SecurityRoutes() {
    }

    static void register() {
        ExchangeApiServer.on("POST", "profile", request -> {
            Account account = request.user();
            String firstName = request.param("first_name").trim();
            String lastName = request.param("last_name").trim();
            String birthDate = request.param("date_of_birth").trim();
            int profileType = request.body.optInt("profile_type");
            if (firstName.isEmpty() || lastName.isEmpty()) {
                return Response.ok(ExchangeApiServer.message(false, "First and last name are required."));
            }
            if (profileType != 1 && profileType != 2) {
                return Response.ok(ExchangeApiServer.message(false, "Please choose a personal or business profile."));
            }
            if (!birthDate.isEmpty() && !birthDate.matches("\\d{4}-\\d{2}-\\d{2}")) {
                return Response.ok(ExchangeApiServer.message(false, "The date of birth must be a date (yyyy-mm-dd)."));
            }
            account.firstName = firstName;
            account.lastName = lastName;
            account.phone = request.param("phone").trim();
            account.country = request.param("country").trim();
            account.dateOfBirth = birthDate;
            account.profileType = profileType;
            account.updatedAt = Accounts.now();
            return Response.ok(ExchangeApiServer.message(true, "Profile updated successfully")
                    .put("data", account.toProfileJson()));
        });

        // A new secret each time; two-factor login with it starts only once a code is verified.
        ExchangeApiServer.on("GET", "security/2fga/enable", request -> {
            Account account = request.user();
            byte[] key = new byte[20];
            RANDOM.nextBytes(key);
            account.googleSecret = base32(key);
            account.googleEnabled = false;
            return Response.ok(ExchangeApiServer.message(true, "Scan the QR code and enter the code from your app to activate.")
                    .put("data", new JSONObject().put("secret", account.googleSecret)));
        });

        ExchangeApiServer.on("POST", "security/2fga/verify", request -> {
            Account account = request.user();
            if (account.googleSecret == null) {
                return Response.ok(ExchangeApiServer.message(false, "Please enable Google authenticator first."));
            }
            if (!validCode(account.googleSecret, request.param("code").trim())) {
                return Response.ok(ExchangeApiServer.message(false, "Invalid verification code."));
            }
            account.googleEnabled = true;
            return Response.ok(ExchangeApiServer.message(true, "Google authenticator activated."));
        });

        ExchangeApiServer.on("GET", "security/2fga/disable", request -> {
            Account account = request.user();
            account.googleSecret = null;
            account.googleEnabled = false;
            return Response.ok(ExchangeApiServer.message(true, "Google authenticator disabled."));
        });

        ExchangeApiServer.on("GET", "security/sms/enable", request -> {
            request.user().smsEnabled = true;
            return Response.ok(ExchangeApiServer.message(true, "SMS authentication enabled."));
        });

        ExchangeApiServer.on("GET", "security/sms/disable", request -> {
            Account account = request.user();
            account.smsEnabled = false;
            account.smsCode = null;
            return Response.ok(ExchangeApiServer.message(true, "SMS authentication disabled."));
        });
    }

    /**
     * The login's second step for an account with a factor on: null when it may log in, otherwise
     * the error to answer. Without a code it asks for one (texting a fresh one when SMS is on).
     */
    static String secondFactor(Account account, String code) throws Exception {
        if (!account.googleEnabled && !account.smsEnabled) {
            return null;
        }
        code = code.trim();
        if (code.isEmpty()) {
            if (account.smsEnabled) {
                account.smsCode = String.format("%06d", RANDOM.nextInt(1000000));
                TEXTS.add(new JSONObject().put("to", account.phone)
                        .put("body", "Your iCoins login code is " + account.smsCode));
            }
            return "Two factor auth required";
        }
        if (account.googleEnabled && validCode(account.googleSecret, code)) {
            return null;
        }
        if (account.smsEnabled && code.equals(account.smsCode)) {
            account.smsCode = null;
            return null;
        }
        return "Invalid code";
    }

    /** The code of this 30-second step, or of the one before (a code typed just as it changed). */
    private static boolean validCode(String secret, String code) throws Exception {
        long step = System.currentTimeMillis() / 1000 / 30;
        return code.equals(totp(secret, step)) || code.equals(totp(secret, step - 1));
    }

    /** RFC 6238 with RFC 4226's dynamic truncation: HMAC-SHA1 over the step count, 6 digits. */
    private static String totp(String secret, long step) throws Exception {
        byte[] counter = new byte[8];
        for (int i = 7; i >= 0; i--) {
            counter[i] = (byte) step;
            step >>>= 8;
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(unbase32(secret), "HmacSHA1"));
        byte[] hash = mac.doFinal(counter);
        int offset = hash[hash.length - 1] & 0x0f;
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        return String.format("%06d", binary % 1000000);
    }

    /** RFC 4648 Base32, without padding (20 bytes make 32 characters). */
    private static String base32(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : bytes) {
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                out.append(BASE32.charAt((buffer >> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        if (bits > 0) {
            out.append(BASE32.charAt((buffer << (5 - bits)) & 31));
        }
        return out.toString();
    }

    private static byte[] unbase32(String text) {
        byte[] out = new byte[text.length() * 5 / 8];
        int buffer = 0;
        int bits = 0;
        int n = 0;
        for (char c : text.toCharArray()) {
            buffer = (buffer << 5) | BASE32.indexOf(c);
            bits += 5;
            if (bits >= 8) {
                out[n++] = (byte) (buffer >> (bits - 8));
                bits -= 8;
            }
        }
        return out;
    }
}
