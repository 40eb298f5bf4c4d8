/*
 * Part of the exchange-API stand-in (see ExchangeApiServer): the withdrawals paths. A withdrawal
 * takes its amount from the wallet at once (the fee comes out of it; the receiver gets the rest),
 * is recorded with the request's own keys, and waits as Pending for the payout.
 */
package exchangeapi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class WithdrawRoutes {

    /** The PayPal and cash payout fee, as a share of the amount (USD, EUR). */
    static final double FIAT_FEE = 0.02;
    /** The network fee of a coin withdrawal, in the coin (data). */
    static final Map<String, Double> NETWORK_FEES = new HashMap<>();
    /** Per account id, its withdrawals, oldest first. */
    static final Map<Integer, List<JSONObject>> WITHDRAWALS = new HashMap<>();
    private static int nextTransaction = 1;

    static {
        NETWORK_FEES.put("btc", 0.0005);
        NETWORK_FEES.put("eth", 0.005);
        NETWORK_FEES.put("xrp", 0.25);
        NETWORK_FEES.put("xlm", 0.01);
    }

    private WithdrawRoutes() {
    }

    static List<JSONObject> withdrawals(Account account) {
        List<JSONObject> list = WITHDRAWALS.get(account.id);
        if (list == null) {
            list = new ArrayList<>();
            WITHDRAWALS.put(account.id, list);
        }
        return list;
    }

    static void register() {
        ExchangeApiServer.on("POST", "withdrawals", request -> {
            Account account = request.user();
            String currency = request.param("currency").toLowerCase();
            Wallet wallet = account.wallets.get(currency);
            if (wallet == null) {
                return Response.ok(ExchangeApiServer.message(false, "Unknown currency."));
            }
            boolean fiat = currency.equals("usd") || currency.equals("eur");
            String method = request.param("receive_mothod");
            JSONObject details = request.body.optJSONObject("payment_details");
            if (fiat && !method.equals("paypal") && !method.equals("cash_deposit")) {
                return Response.ok(ExchangeApiServer.message(false, "Please select a receive method."));
            }
            if (fiat && (details == null || (method.equals("paypal") ? details.optString("paypal_address")
                    : details.optString("receiver_name")).isEmpty())) {
                return Response.ok(ExchangeApiServer.message(false, "Please give the payment details."));
            }
            if (!fiat && request.param("wallet_address").trim().isEmpty()) {
                return Response.ok(ExchangeApiServer.message(false, "Please give a wallet address."));
            }
            double amount = request.number("amount");
            double fees = fiat ? Math.round(amount * FIAT_FEE * 100) / 100.0 : NETWORK_FEES.get(currency);
            if (!(amount > fees)) {
                return Response.ok(ExchangeApiServer.message(false, "Please enter an amount above the fee of "
                        + fees + " " + currency.toUpperCase() + "."));
            }
            if (amount > wallet.balance) {
                return Response.ok(ExchangeApiServer.message(false, "Insufficient " + currency.toUpperCase() + " balance."));
            }
            String transactionId = String.format("WD%08d", nextTransaction++);
            double payAmount = Math.round((amount - fees) * 1e8) / 1e8;
            wallet.debit(payAmount, fees, "Withdrawal " + transactionId);
            JSONObject record = new JSONObject(request.body.toString());
            record.put("transaction_id", transactionId).put("fees", fees).put("pay_amount", payAmount)
                    .put("status", 0).put("created_at", System.currentTimeMillis());
            withdrawals(account).add(record);
            return Response.ok(ExchangeApiServer.message(true, "Withdrawal request of " + request.param("amount") + " "
                    + currency.toUpperCase() + " sent. Transaction ID: " + transactionId));
        });

        ExchangeApiServer.on("GET", "withdrawals", request -> {
            Account account = request.user();
            JSONArray data = new JSONArray();
            for (JSONObject record : withdrawals(account)) {
                String currency = record.getString("currency").toUpperCase();
                data.put(new JSONObject().put("created_at", record.getLong("created_at"))
                        .put("transaction_id", record.getString("transaction_id"))
                        .put("currency", currency).put("pay_currency", currency)
                        .put("receive_method", record.optString("receive_mothod", "wallet"))
                        .put("payment_details", record.opt("payment_details"))
                        .put("amount", Double.parseDouble(record.getString("amount")))
                        .put("pay_amount", record.getDouble("pay_amount")).put("fees", record.getDouble("fees"))
                        .put("status", record.getInt("status")));
            }
            return Response.ok(new JSONObject().put("flag", true)
                    .put("message", data.length() + " withdrawal(s) found.").put("data", data));
        });
    }
}
