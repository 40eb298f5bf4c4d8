/*
 * Part of the exchange-API stand-in (see ExchangeApiServer): the deposit/ paths. A card deposit is
 * credited at once, less its fee; every deposit is kept for the history.
 */
package exchangeapi;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DepositRoutes {

    /** The card fee, as a share of the amount. */
    static final double CARD_FEE = 0.025;
    /** Per account id, its deposits, oldest first. */
    static final Map<Integer, List<JSONObject>> DEPOSITS = new HashMap<>();

    private DepositRoutes() {
    }

    static List<JSONObject> deposits(Account account) {
        List<JSONObject> list = DEPOSITS.get(account.id);
        if (list == null) {
            list = new ArrayList<>();
            DEPOSITS.put(account.id, list);
        }
        return list;
    }

    static void register() {
        ExchangeApiServer.on("POST", "deposit/creditCard", request -> {
            Account account = request.user();
            String currency = request.param("currency").toLowerCase();
            double amount;
            try {
                amount = Double.parseDouble(request.param("amount"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (!currency.equals("usd") && !currency.equals("eur")) {
                return Response.ok(ExchangeApiServer.message(false, "Cards pay in USD or EUR only."));
            }
            if (amount <= 0) {
                return Response.ok(ExchangeApiServer.message(false, "Please enter a valid amount."));
            }
            if (request.param("card_number").replace(" ", "").length() < 12) {
                return Response.ok(ExchangeApiServer.message(false, "Card declined: invalid card number."));
            }
            double fees = Math.round(amount * CARD_FEE * 100) / 100.0;
            account.wallet(currency).credit(amount, fees, "Card deposit");
            deposits(account).add(new JSONObject().put("id", deposits(account).size() + 1)
                    .put("currency", currency.toUpperCase()).put("amount", amount).put("fees", fees)
                    .put("receivable_amount", amount - fees).put("payment_method", "Credit/Debit Card")
                    .put("status", 1).put("created_at", System.currentTimeMillis()));
            return Response.ok(ExchangeApiServer.message(true, "Deposit successful."));
        });
    }
}
