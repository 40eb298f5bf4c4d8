/*
 * Part of the exchange-API stand-in (see ExchangeApiServer): the send-money paths. It keeps the
 * countries money can be sent to (data), converts with the rate table less the 10 % fee the app
 * shows, and keeps each transaction with its sender, amounts, recipient, payment method and
 * statuses. A wallet payment takes the amount from that wallet; bank, cash and card payments are
 * recorded on the transaction.
 */
package exchangeapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class SendMoneyRoutes {

    /** iso3Code, callingCode, name, currency of each country money can be sent to. */
    static final String[][] COUNTRIES = {
            {"IND", "91", "India", "INR"},
            {"GBR", "44", "United Kingdom", "GBP"},
            {"DEU", "49", "Germany", "EUR"},
            {"FRA", "33", "France", "EUR"},
            {"USA", "1", "United States", "USD"},
    };
    static final double FEE = 0.10;
    static final double MINIMUM = 50;

    /** Payment status codes as the app labels them; receive status stays 0 (Pending) here. */
    static final int PENDING = 0, DONE = 1, PAY_LATER = 4;

    /** Every transaction, oldest first; each is kept with its owner's account id. */
    static final List<JSONObject> TRANSACTIONS = new ArrayList<>();

    private SendMoneyRoutes() {
    }

    private static String[] country(String iso3) {
        for (String[] country : COUNTRIES) {
            if (country[0].equalsIgnoreCase(iso3)) {
                return country;
            }
        }
        return null;
    }

    private static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** What the recipient receives for a send amount: converted after the fee is taken off. */
    private static double receivable(double sendAmount, String sendCurrency, String receiveCurrency) {
        double fee = round2(sendAmount * FEE);
        return round2(Rates.convert(sendAmount - fee, sendCurrency, receiveCurrency));
    }

    /** The user's transaction named by the path's id, or null. */
    private static JSONObject owned(Request request, Account account) {
        int id = Integer.parseInt(request.match.group(1));
        for (JSONObject transaction : TRANSACTIONS) {
            if (transaction.optInt("id") == id && transaction.optInt("account_id") == account.id) {
                return transaction;
            }
        }
        return null;
    }

    /** A transaction as the app reads it: amounts, recipient, country, currencies, statuses. */
    private static JSONObject toJson(JSONObject t) throws JSONException {
        JSONObject recipient = t.getJSONObject("recipient");
        return new JSONObject().put("created_at", t.getLong("created_at"))
                .put("send_currency", t.getString("send_currency"))
                .put("send_amount", t.getDouble("send_amount"))
                .put("receive_amount", String.format(Locale.US, "%.2f", t.getDouble("receive_amount")))
                .put("receive_currency", t.getString("receive_currency"))
                .put("receiving_country", t.getString("receiving_country"))
                .put("recipient", new JSONObject().put("name", recipient.getString("name"))
                        .put("email", recipient.getString("email")))
                .put("payment_status", t.getInt("payment_status"))
                .put("receive_status", t.getInt("receive_status"));
    }

    private static Response paid(JSONObject transaction, String message) throws JSONException {
        return Response.ok(ExchangeApiServer.message(true, message).put("data", toJson(transaction)));
    }

    /** Null when the transaction can still be paid, else the answer saying why not. */
    private static Response unpayable(JSONObject transaction) throws JSONException {
        if (transaction == null) {
            return Response.ok(ExchangeApiServer.message(false, "Transaction not found."));
        }
        if (transaction.getInt("payment_status") == DONE) {
            return Response.ok(ExchangeApiServer.message(false, "This transaction is already paid."));
        }
        return null;
    }

    static void register() {
        ExchangeApiServer.on("GET", "sendMoneyCountries", request -> {
            request.user();
            JSONArray list = new JSONArray();
            for (String[] country : COUNTRIES) {
                list.put(new JSONObject().put("iso3Code", country[0]).put("callingCode", country[1])
                        .put("name", country[2]).put("currency", country[3]));
            }
            return Response.ok(ExchangeApiServer.message(true, "Countries loaded.").put("data", list));
        });

        ExchangeApiServer.on("GET", "transactions/convert", request -> {
            request.user();
            String from = request.param("send_currency");
            String to = request.param("receive_currency");
            double amount = request.number("amount");
            if (from.isEmpty() || to.isEmpty() || !Rates.known(from) || !Rates.known(to)) {
                return Response.ok(ExchangeApiServer.message(false, "Please select a country."));
            }
            if (!(amount > 0)) {
                return Response.ok(ExchangeApiServer.message(false, "Please enter a valid amount."));
            }
            return Response.ok(ExchangeApiServer.message(true, "Converted.").put("data",
                    new JSONObject().put("receive_amount", round2(Rates.convert(amount, from, to)))));
        });

        ExchangeApiServer.on("POST", "transactions", request -> {
            Account account = request.user();
            JSONObject body = request.body;
            String[] country = country(body.optString("receiving_country"));
            String sendCurrency = body.optString("send_currency").toUpperCase();
            double sendAmount = request.number("send_amount");
            double receiveAmount = request.number("receive_amount");
            JSONObject recipient = body.optJSONObject("recipient");
            if (country == null || !country[3].equalsIgnoreCase(body.optString("receive_currency"))) {
                return Response.ok(ExchangeApiServer.message(false, "Money cannot be sent to this country."));
            }
            if (!sendCurrency.equals("USD") && !sendCurrency.equals("EUR")) {
                return Response.ok(ExchangeApiServer.message(false, "Money can be sent in USD or EUR only."));
            }
            if (!(sendAmount >= MINIMUM)) {
                return Response.ok(ExchangeApiServer.message(false, "Min transaction should be 50."));
            }
            double expected = receivable(sendAmount, sendCurrency, country[3]);
            if (!(Math.abs(receiveAmount - expected) <= 0.05)) {
                return Response.ok(ExchangeApiServer.message(false, "The receive amount is out of date. Please convert again."));
            }
            if (recipient == null || recipient.optString("name").trim().isEmpty()
                    || recipient.optString("email").trim().isEmpty() || recipient.optString("phone").trim().isEmpty()) {
                return Response.ok(ExchangeApiServer.message(false, "Please give the recipient's name, email and phone."));
            }
            int id = TRANSACTIONS.size() + 1;
            String ref = "SM" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + String.format(Locale.US, "%08d", id);
            JSONObject transaction = new JSONObject().put("id", id).put("account_id", account.id)
                    .put("transaction_ref_number", ref).put("created_at", System.currentTimeMillis())
                    .put("send_currency", sendCurrency).put("send_amount", sendAmount)
                    .put("fees", round2(sendAmount * FEE)).put("receive_amount", expected)
                    .put("receive_currency", country[3]).put("receiving_country", country[0])
                    .put("recipient", new JSONObject(recipient.toString()))
                    .put("payment_status", PENDING).put("receive_status", 0);
            TRANSACTIONS.add(transaction);
            return Response.ok(ExchangeApiServer.message(true, "Transaction created.").put("data",
                    new JSONObject().put("id", id).put("transaction_ref_number", ref).put("send_amount", sendAmount)
                            .put("payment_status", PENDING).put("receiving_country", country[0])));
        });

        // Bank transfer and cash deposit share this path (on different hosts); payment_method
        // tells them apart. Pay now leaves the payment pending until the money arrives; pay later
        // marks it so.
        ExchangeApiServer.on("POST", "transactions/(\\d+)/payByBankTransfer", request -> {
            JSONObject transaction = owned(request, request.user());
            Response refused = unpayable(transaction);
            if (refused != null) {
                return refused;
            }
            String method = request.param("payment_method");
            int status = (int) request.number("payment_status");
            if (!method.equals("bank_transfer") && !method.equals("cash_deposit")) {
                return Response.ok(ExchangeApiServer.message(false, "Unknown payment method."));
            }
            if (status != PENDING && status != PAY_LATER) {
                return Response.ok(ExchangeApiServer.message(false, "Invalid payment status."));
            }
            if (method.equals("cash_deposit")) {
                if (request.param("payment_ref_id").trim().isEmpty()) {
                    return Response.ok(ExchangeApiServer.message(false, "Please enter WUM/Money gram transaction number"));
                }
                transaction.put("payment_ref_id", request.param("payment_ref_id"));
            }
            transaction.put("payment_method", method).put("payment_status", status);
            return paid(transaction, status == PAY_LATER ? "Saved. You can pay later."
                    : method.equals("bank_transfer") ? "Bank transfer recorded. We send the money when your transfer arrives."
                    : "Cash deposit recorded. We send the money once the agent confirms it.");
        });

        ExchangeApiServer.on("POST", "transactions/(\\d+)/payByWallet", request -> {
            Account account = request.user();
            JSONObject transaction = owned(request, account);
            Response refused = unpayable(transaction);
            if (refused != null) {
                return refused;
            }
            Wallet wallet = null;
            for (Wallet each : account.wallets.values()) {
                if (String.valueOf(each.id).equals(request.param("wallet_id"))) {
                    wallet = each;
                }
            }
            // Both the wallet (by id) and the currency the app says it pays in must be the send
            // currency: a wallet of another currency cannot pay the transaction.
            if (wallet == null || !wallet.currency.equalsIgnoreCase(transaction.getString("send_currency"))
                    || !request.param("send_currency").equalsIgnoreCase(transaction.getString("send_currency"))) {
                return Response.ok(ExchangeApiServer.message(false, "Please pay from your "
                        + transaction.getString("send_currency") + " wallet."));
            }
            double amount = transaction.getDouble("send_amount");
            if (!(Math.abs(request.number("send_amount") - amount) <= 0.01)) {
                return Response.ok(ExchangeApiServer.message(false, "The amount does not match the transaction."));
            }
            if (wallet.balance < amount) {
                return Response.ok(ExchangeApiServer.message(false, "Insufficient balance in your "
                        + wallet.currency.toUpperCase() + " wallet."));
            }
            wallet.debit(amount, 0, "Send money " + transaction.getString("transaction_ref_number"));
            transaction.put("payment_method", "wallet").put("wallet_id", wallet.id).put("payment_status", DONE);
            return paid(transaction, "Payment successful.");
        });

        // Named after its siblings; the card is charged at once, so the payment is done.
        ExchangeApiServer.on("POST", "transactions/(\\d+)/payByCreditCard", request -> {
            JSONObject transaction = owned(request, request.user());
            Response refused = unpayable(transaction);
            if (refused != null) {
                return refused;
            }
            String card = request.param("card_number").replace(" ", "");
            if (!card.matches("\\d{12,19}")) {
                return Response.ok(ExchangeApiServer.message(false, "Card declined: invalid card number."));
            }
            if (!DepositRoutes.validExpiry(request.param("expiry_date").trim())) {
                return Response.ok(ExchangeApiServer.message(false, "Card declined: invalid or past expiry date."));
            }
            if (!request.param("cvv").trim().matches("\\d{3,4}")) {
                return Response.ok(ExchangeApiServer.message(false, "Card declined: invalid CVV."));
            }
            transaction.put("payment_method", "credit_card").put("card_last4", card.substring(card.length() - 4))
                    .put("payment_status", DONE);
            return paid(transaction, "Payment successful.");
        });

        ExchangeApiServer.on("GET", "transactions/history", request -> {
            Account account = request.user();
            JSONArray list = new JSONArray();
            for (JSONObject transaction : TRANSACTIONS) {
                if (transaction.getInt("account_id") == account.id) {
                    list.put(toJson(transaction));
                }
            }
            return Response.ok(ExchangeApiServer.message(true, list.length() + " transactions found.").put("data", list));
        });
    }
}
