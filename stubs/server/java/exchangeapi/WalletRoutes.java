/*
 * Part of the exchange-API stand-in (see ExchangeApiServer): the wallets/ paths. Setting a wallet up
 * costs the charge in its table (US dollars, data), taken from the user's USD wallet.
 */
package exchangeapi;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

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
    }
}
