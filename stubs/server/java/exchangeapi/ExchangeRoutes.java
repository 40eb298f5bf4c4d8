/*
 * Part of the exchange-API stand-in (see ExchangeApiServer): its Exchange paths. Quotes come from the
 * rate table; a buy or sell is filled at once at that rate, less a 10% fee on what the user gives,
 * moving the money between the user's wallets; every trade is kept per user, coin and side, and
 * is what the orders and history paths list.
 */
package exchangeapi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ExchangeRoutes {

    /** The fee on every trade, as a share of what the user gives (money on a buy, coins on a sell). */
    static final double FEE = 0.10;
    /**
     * The app sends amounts rounded to 10 decimals (its Max fills in "%.10f" of the balance), so an
     * amount past the balance by less than this is the whole balance.
     */
    static final double DUST = 1e-9;
    /** Trade status codes the app knows: 1 is Approved. */
    static final int APPROVED = 1;
    /** Per "account id/coin/side", its trades, newest first. */
    static final Map<String, List<JSONObject>> TRADES = new HashMap<>();

    /** Path name, coin and rate path of each coin. */
    private static final String[][] COINS = {
            {"bitcoins", "btc", "getCurrencyRate"},
            {"ethereum", "eth", "getEthereumRate"},
            {"ripple", "xrp", "getRippleRate"},
            {"stellar", "xlm", "getStellarRate"}};

    private ExchangeRoutes() {
    }

    static List<JSONObject> trades(Account account, String coin, String side) {
        String key = account.id + "/" + coin + "/" + side;
        List<JSONObject> list = TRADES.get(key);
        if (list == null) {
            list = new ArrayList<>();
            TRADES.put(key, list);
        }
        return list;
    }

    static void register() {
        for (String[] entry : COINS) {
            final String name = entry[0];
            final String coin = entry[1];

            // How many coins the amount of money buys: amount x coins per unit of the currency.
            ExchangeApiServer.on("GET", entry[2], request -> {
                String currency = request.param("currency").toLowerCase();
                double amount = request.number("amount");
                if (!currency.equals("usd") && !currency.equals("eur") && !currency.equals("gbp")) {
                    return Response.ok(ExchangeApiServer.message(false, "Unknown currency."));
                }
                if (!(amount >= 0)) {
                    return Response.ok(ExchangeApiServer.message(false, "Please enter a valid amount."));
                }
                Rates.served(coin);
                return Response.ok(new JSONObject().put("flag", true).put("data", Rates.convert(amount, currency, coin)));
            });

            ExchangeApiServer.on("POST", name + "/buy", request -> buy(request, coin));
            ExchangeApiServer.on("POST", name + "/sell", request -> sell(request, coin));

            ExchangeApiServer.on("GET", name + "/(buy|sell)/(orders|history)", request -> {
                String side = request.match.group(1);
                List<JSONObject> list = trades(request.user(), coin, side);
                int n = list.size();
                String found = request.match.group(2).equals("orders")
                        ? (n == 1 ? "1 order" : n + " orders") : (n == 1 ? "1 entry" : n + " entries");
                String message = n == 0 ? "No " + side + " " + request.match.group(2) + " yet." : found + " found.";
                // Buy XRP and Buy XLM read an order as sell_amount coins for receive_amount money.
                boolean asOrder = side.equals("buy") && request.match.group(2).equals("orders")
                        && (coin.equals("xrp") || coin.equals("xlm"));
                JSONArray data = new JSONArray();
                for (JSONObject trade : list) {
                    data.put(asOrder ? new JSONObject(trade.toString()).put("sell_amount", trade.get("receive_amount"))
                            .put("receive_amount", trade.get("pay_amount")) : trade);
                }
                return Response.ok(ExchangeApiServer.message(true, message).put("data", data));
            });
        }
    }

    /** Pays money from the USD or EUR wallet for coins, at the table's rate. */
    private static Response buy(Request request, String coin) throws Exception {
        Account account = request.user();
        boolean btc = coin.equals("btc");
        String currency = request.param(btc ? "buy_currency" : "pay_currency").toLowerCase();
        double pay = request.number(btc ? "fiat_amount" : "pay_amount");
        Response refused = refuse(account, currency, coin, pay);
        if (refused != null) {
            return refused;
        }
        Wallet money = account.wallet(currency);
        if (money.balance < pay - DUST) {
            return Response.ok(ExchangeApiServer.message(false, "Insufficient " + currency.toUpperCase() + " balance."));
        }
        pay = Math.min(pay, money.balance);
        double fees = pay * FEE;
        double coins = Rates.convert(pay - fees, currency, coin);
        Rates.served(coin);
        money.debit(pay - fees, fees, "Bought " + coin.toUpperCase());
        account.wallet(coin).credit(coins, 0, "Bought with " + currency.toUpperCase());

        JSONObject trade = new JSONObject().put("created_at", System.currentTimeMillis()).put("status", APPROVED)
                .put("fees", fees);
        if (btc) {
            // What the user was quoted, if it sent a quote, and what it got.
            double ordered = request.number("btc_amount");
            trade.put("buy_currency", currency).put("fiat_amount", pay)
                    .put("btc_amount", ordered > 0 ? ordered : coins).put("received_btc_amount", coins);
        } else {
            trade.put("pay_currency", currency).put("pay_amount", pay).put("receive_amount", coins);
        }
        trades(account, coin, "buy").add(0, trade);
        return Response.ok(ExchangeApiServer.message(true, "You bought " + coins(coins) + " " + coin.toUpperCase()
                + " for " + money(pay) + " " + currency.toUpperCase() + "."));
    }

    /** Sells coins from their wallet for money into the USD or EUR wallet, at the table's rate. */
    private static Response sell(Request request, String coin) throws Exception {
        Account account = request.user();
        boolean btc = coin.equals("btc");
        String currency = request.param("receive_currency").toLowerCase();
        double sold = request.number(btc ? "btc_amount" : "sell_amount");
        Response refused = refuse(account, currency, coin, sold);
        if (refused != null) {
            return refused;
        }
        Wallet coins = account.wallet(coin);
        if (coins.balance < sold - DUST) {
            return Response.ok(ExchangeApiServer.message(false, "Insufficient " + coin.toUpperCase() + " balance."));
        }
        sold = Math.min(sold, coins.balance);
        double fees = sold * FEE;
        double received = Rates.convert(sold - fees, coin, currency);
        Rates.served(coin);
        coins.debit(sold - fees, fees, "Sold for " + currency.toUpperCase());
        account.wallet(currency).credit(received, 0, "Sold " + coin.toUpperCase());

        JSONObject trade = new JSONObject().put("created_at", System.currentTimeMillis()).put("status", APPROVED)
                .put("fees", fees).put("receive_currency", currency);
        if (btc) {
            trade.put("fiat_amount", received).put("btc_amount", sold);
        } else {
            trade.put("receive_amount", received).put("sell_amount", sold);
        }
        trades(account, coin, "sell").add(0, trade);
        return Response.ok(ExchangeApiServer.message(true, "You sold " + coins(sold) + " " + coin.toUpperCase()
                + " for " + money(received) + " " + currency.toUpperCase() + "."));
    }

    /** The answer to a trade the stand-in will not make, or null when it may go ahead. */
    private static Response refuse(Account account, String currency, String coin, double amount) throws Exception {
        if (!currency.equals("usd") && !currency.equals("eur")) {
            return Response.ok(ExchangeApiServer.message(false, "Trades are settled in USD or EUR only."));
        }
        if (!(amount > 0)) {
            return Response.ok(ExchangeApiServer.message(false, "Please enter a valid amount."));
        }
        if (!account.wallet(coin).setupDone) {
            return Response.ok(ExchangeApiServer.message(false, "Wallet setup not done. Please setup wallet."));
        }
        return null;
    }


    private static String coins(double amount) {
        return BigDecimal.valueOf(amount).setScale(8, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
