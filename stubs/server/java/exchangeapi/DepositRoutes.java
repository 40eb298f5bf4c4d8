/*
 * Part of the exchange-API stand-in (see ExchangeApiServer): the deposit/ paths and the crypto
 * receive addresses (wallets/new...Address). A card deposit is credited at once, less its fee; a
 * cash or bank deposit is recorded under a reference the user got from deposit/generateId and stays
 * pending (not credited) until the money arrives. Every deposit is kept for the history.
 */
package exchangeapi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds deposit state in static maps and adds its routes through register(). A card deposit is
 * checked field by field, credited to the wallet with a 2.5% fee rounded to cents, and recorded
 * with status 1. A cash or bank deposit needs two calls in order: deposit/generateId hands out a
 * reference, then deposit uses it up and records status 0 without touching the wallet.
 * deposit/history returns what record() collected. The address route needs a set-up wallet and
 * builds a coin-shaped string from a SHA-512 digest.
 */
final class DepositRoutes {

    /** The card fee, as a share of the amount. */
    static final double CARD_FEE = 0.025;
    /** Per account id, its deposits, oldest first. */
    static final Map<Integer, List<JSONObject>> DEPOSITS = new HashMap<>();
    /** Deposit references handed out: reference to the id of the account it was made for. */
    static final Map<String, Integer> REFERENCES = new HashMap<>();
    /** How the app names the address paths, to the wallet each one is for. */
    static final Map<String, String> ADDRESS_WALLETS = new HashMap<>();
    /** The two pay-in methods of deposit, as sent, to what the history shows. */
    static final Map<String, String> METHODS = new HashMap<>();

    /**
     * 58 characters used as digits for btc and xrp addresses; the 32-character alphabet below
     * serves xlm.
     */
    private static final String BASE58 = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    /**
     * The first reference handed out is DEP100001.
     */
    private static int nextReference = 100001;
    /**
     * Mixed into each digest, so two requests within the same nanosecond still get different
     * addresses.
     */
    private static long nextAddress = 1;

    static {
        ADDRESS_WALLETS.put("Wallet", "btc");
        ADDRESS_WALLETS.put("Ripple", "xrp");
        ADDRESS_WALLETS.put("Stellar", "xlm");
        ADDRESS_WALLETS.put("Ethereum", "eth");
        METHODS.put("cash_deposit", "Cash Deposit");
        METHODS.put("bank_transfer", "Bank Transfer");
    }

    private DepositRoutes() {
    }

    /**
     * Creates and stores an empty list the first time, so the list returned is the live history
     * and anything added to it shows up there.
     */
    static List<JSONObject> deposits(Account account) {
        List<JSONObject> list = DEPOSITS.get(account.id);
        if (list == null) {
            list = new ArrayList<>();
            DEPOSITS.put(account.id, list);
        }
        return list;
    }

    /**
     * The status is 1 for card deposits, which are credited at once, and 0 for pending ones;
     * receivable_amount is amount less fees, e.g. 100 with fees 2.5 gives 97.5; created_at is
     * epoch milliseconds.
     */
    private static void record(Account account, String currency, double amount, double fees, String method, int status)
            throws Exception {
        deposits(account).add(new JSONObject().put("currency", currency.toUpperCase()).put("amount", amount)
                .put("fees", fees).put("receivable_amount", amount - fees).put("payment_method", method)
                .put("status", status).put("created_at", System.currentTimeMillis()));
    }

    /** A card expiry "MM/YY" that is not yet past. */
    static boolean validExpiry(String expiry) {
        // Allows only months 01 to 12 and a two-digit year, so "1/26" and "13/26" fail here.
        if (!expiry.matches("(0[1-9]|1[0-2])/\\d\\d")) {
            return false;
        }
        int month = Integer.parseInt(expiry.substring(0, 2));
        int year = 2000 + Integer.parseInt(expiry.substring(3));
        Calendar now = Calendar.getInstance();
        // Compares total months; Calendar.MONTH counts from 0, hence the +1. In month 3 of a year
        // ending in YY, "03/YY" gives equal totals and passes, while "02/YY" fails, so a card
        // stays valid through its expiry month.
        return year * 12 + month >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
    }

    /** A new receive address in the style of the coin, from a digest of the account, coin and a counter. */
    private static String newAddress(Account account, String coin) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-512").digest(
                (account.id + "/" + coin + "/" + (nextAddress++) + "/" + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
        // The 1 makes the 512-bit number non-negative.
        BigInteger number = new BigInteger(1, digest);
        switch (coin) {
            case "eth":
                // %0128x pads to 128 hex digits, the full width of 512 bits, and the first 40
                // follow "0x".
                return "0x" + String.format("%0128x", number).substring(0, 40);
            case "xlm":
                // The result is "G" plus 55 base-32 digits (56 characters); the xrp and btc cases
                // give 34 characters.
                return "G" + encode(number, BASE32, 55);
            case "xrp":
                return "r" + encode(number, BASE58, 33);
            default:
                return "1" + encode(number, BASE58, 33);
        }
    }

    /**
     * Writes least-significant digit first and always exactly length digits. 33 base-58 digits use
     * only about 193 of the 512 bits; once the number reaches zero, the rest are the alphabet's
     * first character.
     */
    private static String encode(BigInteger number, String alphabet, int length) {
        StringBuilder text = new StringBuilder();
        BigInteger base = BigInteger.valueOf(alphabet.length());
        for (int i = 0; i < length; i++) {
            BigInteger[] division = number.divideAndRemainder(base);
            text.append(alphabet.charAt(division[1].intValue()));
            number = division[0];
        }
        return text.toString();
    }

    static void register() {
        // Group 1 picks the coin through ADDRESS_WALLETS ("Wallet" is btc). Each call replaces
        // wallet.address, so the profile shows only the newest address.
        ExchangeApiServer.on("GET", "wallets/new(Wallet|Ripple|Stellar|Ethereum)Address", request -> {
            Account account = request.user();
            String coin = ADDRESS_WALLETS.get(request.match.group(1));
            Wallet wallet = account.wallet(coin);
            if (!wallet.setupDone) {
                return Response.ok(ExchangeApiServer.message(false, "Wallet setup not done. Please setup wallet."));
            }
            wallet.address = newAddress(account, coin);
            return Response.ok(ExchangeApiServer.message(true, "New " + coin.toUpperCase() + " address generated.")
                    .put("data", wallet.address));
        });

        ExchangeApiServer.on("POST", "deposit/creditCard", request -> {
            Account account = request.user();
            String currency = request.param("currency").toLowerCase();
            double amount = request.number("amount");
            // The currency was lower-cased above, so "USD" is accepted as well.
            if (!currency.equals("usd") && !currency.equals("eur")) {
                return Response.ok(ExchangeApiServer.message(false, "Cards pay in USD or EUR only."));
            }
            // Written as !(amount > 0) so that zero, negatives and NaN are all rejected.
            if (!(amount > 0)) {
                return Response.ok(ExchangeApiServer.message(false, "Please enter a valid amount."));
            }
            // Only the length is checked: any 12 or more characters left after removing spaces
            // pass.
            if (request.param("card_number").replace(" ", "").length() < 12) {
                return Response.ok(ExchangeApiServer.message(false, "Card declined: invalid card number."));
            }
            if (!validExpiry(request.param("expiry_date").trim())) {
                return Response.ok(ExchangeApiServer.message(false, "Card declined: invalid or past expiry date."));
            }
            if (!request.param("cvv").trim().matches("\\d{3,4}")) {
                return Response.ok(ExchangeApiServer.message(false, "Card declined: invalid CVV."));
            }
            // Rounds the fee to cents: 100 gives 100 * 0.025 * 100 = 250, so 2.5.
            double fees = Math.round(amount * CARD_FEE * 100) / 100.0;
            // The wallet is credited before the deposit is recorded; amount and fee go to credit
            // separately.
            account.wallet(currency).credit(amount, fees, "Card deposit");
            record(account, currency, amount, fees, "Credit/Debit Card", 1);
            return Response.ok(ExchangeApiServer.message(true, "Deposit successful."));
        });

        ExchangeApiServer.on("GET", "deposit/generateId", request -> {
            Account account = request.user();
            // References count up: DEP100001, DEP100002 and so on, each tied to the account that
            // asked for it.
            String reference = "DEP" + (nextReference++);
            REFERENCES.put(reference, account.id);
            return Response.ok(ExchangeApiServer.message(true, "Deposit reference generated.").put("data", reference));
        });

        ExchangeApiServer.on("POST", "deposit", request -> {
            Account account = request.user();
            String currency = request.param("currency").toLowerCase();
            double amount = request.number("amount");
            // Only cash_deposit and bank_transfer map to a name; any other value gives null and is
            // refused below.
            String method = METHODS.get(request.param("payment_method"));
            String reference = request.param("deposit_id");
            if (!currency.equals("usd") && !currency.equals("eur")) {
                return Response.ok(ExchangeApiServer.message(false, "Deposits are made in USD or EUR only."));
            }
            if (!(amount > 0)) {
                return Response.ok(ExchangeApiServer.message(false, "Please enter a valid amount."));
            }
            if (method == null) {
                return Response.ok(ExchangeApiServer.message(false, "Unknown payment method."));
            }
            // A reference is good once, and only for the user it was made for.
            Integer owner = REFERENCES.get(reference);
            // owner is unboxed here, so the ids are compared by value.
            if (owner == null || owner != account.id) {
                return Response.ok(ExchangeApiServer.message(false, "Invalid deposit reference."));
            }
            // The reference is removed only after every check has passed, so a request refused for
            // its currency or amount leaves it usable.
            REFERENCES.remove(reference);
            // No fee and status 0: the deposit is only recorded, and no wallet balance changes.
            record(account, currency, amount, 0, method, 0);
            return Response.ok(ExchangeApiServer.message(true, method + " recorded under " + reference
                    + ". It is credited once the money is received."));
        });

        ExchangeApiServer.on("GET", "deposit/history", request -> {
            Account account = request.user();
            // The stored objects are sent oldest first, in the order record() added them.
            return Response.ok(ExchangeApiServer.message(true, "Deposit history retrieved.")
                    .put("data", new JSONArray(deposits(account))));
        });
    }
}
