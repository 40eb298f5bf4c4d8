/*
 * Part of the exchange-API stand-in (see ExchangeApiServer): the rate table, as data (the US-dollar
 * value of one unit of each currency), and the record of every rate it served, kept with its time.
 * A run moves a price by setting the system property stub.rate.<currency> (e.g. stub.rate.btc=45000),
 * read each time a rate is used.
 */
package exchangeapi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Derives cross rates by dividing two dollar values, so rate("btc","eur") is 43250 / 1.08; an
 * override property wins over the table, and served() appends the coin's current usd and eur rates
 * to its list.
 */
public final class Rates {

    private static final Map<String, Double> USD_VALUE = new HashMap<>();
    /** Per coin: {"time": epoch millis, "usd": price, "eur": price}, oldest first. */
    static final Map<String, List<JSONObject>> SERVED = new HashMap<>();

    static {
        USD_VALUE.put("usd", 1.0);
        USD_VALUE.put("eur", 1.08);
        USD_VALUE.put("gbp", 1.27);
        USD_VALUE.put("inr", 0.012);
        USD_VALUE.put("btc", 43250.0);
        USD_VALUE.put("eth", 2280.0);
        USD_VALUE.put("xrp", 0.62);
        USD_VALUE.put("xlm", 0.12);
    }

    private Rates() {
    }

    public static boolean known(String currency) {
        return USD_VALUE.containsKey(currency.toLowerCase());
    }

    /** How many units of {@code to} one unit of {@code from} is worth. */
    public static double rate(String from, String to) {
        return usdValue(from) / usdValue(to);
    }

    private static double usdValue(String currency) {
        currency = currency.toLowerCase();
        String set = System.getProperty("stub.rate." + currency);
        return set != null ? Double.parseDouble(set) : USD_VALUE.get(currency);
    }

    public static double convert(double amount, String from, String to) {
        return amount * rate(from, to);
    }

    /** Records that the coin's rate was quoted or traded now, for the price charts. */
    public static void served(String coin) throws JSONException {
        coin = coin.toLowerCase();
        List<JSONObject> points = SERVED.get(coin);
        if (points == null) {
            points = new ArrayList<>();
            SERVED.put(coin, points);
        }
        points.add(new JSONObject().put("time", System.currentTimeMillis())
                .put("usd", rate(coin, "usd")).put("eur", rate(coin, "eur")));
    }
}
