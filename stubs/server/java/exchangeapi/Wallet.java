/* Part of the exchange-API stand-in (see ExchangeApiServer): one wallet of an account, with its ledger. */
package exchangeapi;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Static counters number every wallet and ledger entry; credit adds amount less fees, debit
 * subtracts both, and each logs an entry typed 1 or 2.
 */
public final class Wallet {

    private static int nextId = 1;
    private static int nextEntry = 1;

    public final int id = nextId++;
    public final String currency;
    public double balance;
    public boolean setupDone;
    public String address = "";
    /** Every credit and debit, oldest first. */
    public final List<JSONObject> ledger = new ArrayList<>();

    Wallet(String currency) {
        this.currency = currency;
    }

    public void credit(double amount, double fees, String transaction) throws JSONException {
        balance = rounded(balance + amount - fees);
        record(1, amount, fees, transaction);
    }

    public void debit(double amount, double fees, String transaction) throws JSONException {
        balance = rounded(balance - amount - fees);
        record(2, amount, fees, transaction);
    }

    /** A balance as kept: to 8 decimals in a coin's wallet, to 2 in a money wallet, with no float noise. */
    private double rounded(double value) {
        return BigDecimal.valueOf(value).setScale(WalletRoutes.COINS.contains(currency) ? 8 : 2, RoundingMode.HALF_UP).doubleValue();
    }

    private void record(int type, double amount, double fees, String transaction) throws JSONException {
        ledger.add(new JSONObject().put("id", nextEntry++).put("wallet_id", id).put("transaction_type", type)
                .put("amount", amount).put("fees", fees).put("transaction", transaction)
                .put("created_at", System.currentTimeMillis()));
    }
}
