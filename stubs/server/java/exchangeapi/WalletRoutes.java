/*
 * Part of the exchange-API stand-in (see ExchangeApiServer): the wallets/ paths. Setting a wallet up
 * costs the charge in its table (US dollars, data), taken from the user's USD wallet. The balance
 * chart values the user's wallets at the rate table; the price charts are the rates served so far
 * (Rates.SERVED), cut to the period asked for; a wallet's transactions are its ledger.
 */
package exchangeapi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Registers the wallet handlers, each resolving the user first. Setup looks the wallet up by
 * lower-cased currency, refuses one already done, and debits the charge from the USD wallet only
 * when it is above zero. The balance chart converts every wallet to dollars but lists only the
 * four coins, with the total over all wallets. Each call to currentRates also appends a point to
 * Rates.SERVED, which is where the price chart gets its data: it sorts the points, keeps those
 * between the period's start and now, and shapes them per coin, BTC with seconds, XRP with a UTC
 * ISO time and close, the rest with milliseconds. Wallet transactions come newest first.
 */
final class WalletRoutes {

    static final Map<String, Double> SETUP_CHARGES = new LinkedHashMap<>();

    static {
        SETUP_CHARGES.put("usd", 0.0);
        SETUP_CHARGES.put("eur", 0.0);
        SETUP_CHARGES.put("btc", 5.0);
        SETUP_CHARGES.put("eth", 5.0);
        SETUP_CHARGES.put("xrp", 2.0);
        SETUP_CHARGES.put("xlm", 2.0);
    }

    /** The coins of the balance pie and the price charts. */
    static final List<String> COINS = Arrays.asList("btc", "xrp", "xlm", "eth");

    private static final long DAY = 24L * 60 * 60 * 1000;
    /** Chart periods by timePeriod: 1 All (no limit), 2 Year, 3 Month, 4 Week, 5 Day. */
    private static final long[] PERIODS = {0, 0, 365 * DAY, 30 * DAY, 7 * DAY, DAY};

    private WalletRoutes() {
    }

    static void register() {
        ExchangeApiServer.on("GET", "wallets/setupCharges", request -> {
            request.user();
            return Response.ok(new JSONObject().put("flag", true).put("data", new JSONObject(SETUP_CHARGES)));
        });

        ExchangeApiServer.on("POST", "wallets/setup", request -> {
            Account account = request.user();
            String currency = request.param("currency").toLowerCase();
            Wallet wallet = account.wallets.get(currency);
            if (wallet == null) {
                return Response.ok(ExchangeApiServer.message(false, "Unknown wallet."));
            }
            if (wallet.setupDone) {
                return Response.ok(ExchangeApiServer.message(false, "Wallet is already set up."));
            }
            double charge = SETUP_CHARGES.get(currency);
            Wallet usd = account.wallet("usd");
            if (usd.balance < charge) {
                return Response.ok(ExchangeApiServer.message(false, "Insufficient USD balance for the set-up charge."));
            }
            if (charge > 0) {
                usd.debit(charge, 0, "Set-up charge of the " + currency.toUpperCase() + " wallet");
            }
            wallet.setupDone = true;
            return Response.ok(ExchangeApiServer.message(true, currency.toUpperCase() + " wallet set up."));
        });

        ExchangeApiServer.on("GET", "wallets/balanceChartData", request -> {
            Account account = request.user();
            JSONObject values = new JSONObject();
            double total = 0;
            for (Wallet wallet : account.wallets.values()) {
                double usd = Rates.convert(wallet.balance, wallet.currency, "usd");
                total += usd;
                if (COINS.contains(wallet.currency)) {
                    values.put(wallet.currency, cents(usd));
                }
            }
            values.put("total", cents(total));
            return Response.ok(ExchangeApiServer.message(true, "Balance chart data")
                    .put("data", new JSONArray().put(values)));
        });

        ExchangeApiServer.on("GET", "wallets/currentRates", request -> {
            request.user();
            JSONObject rates = new JSONObject();
            for (String coin : COINS) {
                rates.put(coin, Rates.rate(coin, "usd"));
                Rates.served(coin);
            }
            return Response.ok(ExchangeApiServer.message(true, "Current rates").put("data", rates));
        });

        ExchangeApiServer.on("GET", "wallets/([^/]+)/ratesChartData", request -> {
            request.user();
            String coin = request.match.group(1).toLowerCase();
            int period;
            try {
                period = Integer.parseInt(request.param("timePeriod"));
            } catch (NumberFormatException e) {
                period = 0;
            }
            if (!COINS.contains(coin)) {
                return Response.ok(ExchangeApiServer.message(false, "No price chart for this currency."));
            }
            if (period < 1 || period >= PERIODS.length) {
                return Response.ok(ExchangeApiServer.message(false, "Unknown time period."));
            }
            long now = System.currentTimeMillis();
            long from = PERIODS[period] == 0 ? Long.MIN_VALUE : now - PERIODS[period];
            List<JSONObject> points = new ArrayList<>();
            if (Rates.SERVED.containsKey(coin)) {
                points.addAll(Rates.SERVED.get(coin));
            }
            Collections.sort(points, (a, b) -> Long.compare(a.optLong("time"), b.optLong("time")));
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            JSONArray data = new JSONArray();
            for (JSONObject point : points) {
                long time = point.getLong("time");
                if (time < from || time > now) {
                    continue;
                }
                double price = point.getDouble("usd");
                if (coin.equals("btc")) {
                    data.put(new JSONObject().put("timestamp", time / 1000).put("price", price));
                } else if (coin.equals("xrp")) {
                    data.put(new JSONObject().put("open_time", iso.format(new Date(time))).put("close", price));
                } else {
                    data.put(new JSONObject().put("timestamp", time).put("price", price));
                }
            }
            return Response.ok(ExchangeApiServer.message(true, "Rates chart data").put("data", data));
        });

        ExchangeApiServer.on("GET", "wallets/([^/]+)/transactions", request -> {
            Account account = request.user();
            Wallet wallet = null;
            for (Wallet each : account.wallets.values()) {
                if (String.valueOf(each.id).equals(request.match.group(1))) {
                    wallet = each;
                }
            }
            if (wallet == null) {
                return Response.ok(ExchangeApiServer.message(false, "Wallet not found."));
            }
            JSONArray data = new JSONArray();
            for (int i = wallet.ledger.size() - 1; i >= 0; i--) {
                JSONObject entry = wallet.ledger.get(i);
                data.put(new JSONObject().put("created_at", entry.getLong("created_at"))
                        .put("amount", entry.getDouble("amount")).put("fees", entry.getDouble("fees"))
                        .put("transaction", entry.getString("transaction"))
                        .put("transaction_type", entry.getInt("transaction_type")));
            }
            return Response.ok(ExchangeApiServer.message(true, data.length() == 0 ? "No transactions yet." : "Wallet transactions")
                    .put("data", data));
        });
    }

    /** A US-dollar value rounded to cents. */
    private static double cents(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
