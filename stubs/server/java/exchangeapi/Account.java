/* Part of the exchange-API stand-in (see ExchangeApiServer): one registered user and its wallets. */
package exchangeapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Account {

    /** The wallets every account gets, none set up yet. */
    public static final String[] CURRENCIES = {"usd", "eur", "btc", "eth", "xrp", "xlm"};

    public final int id;
    public String firstName;
    public String lastName;
    public String email;
    String password;
    public String phone = "";
    public String country = "";
    public String dateOfBirth = "";
    public int profileType = 1;
    public final String createdAt = Accounts.now();
    public String updatedAt = createdAt;
    public final String accNumber;
    /** Lower-case currency to wallet, in CURRENCIES order. */
    public final Map<String, Wallet> wallets = new LinkedHashMap<>();

    /** Two-factor state: a Google-authenticator secret once enabled, and SMS codes. */
    public String googleSecret;
    public boolean googleEnabled;
    public boolean smsEnabled;
    public String smsCode;

    Account(int id, String firstName, String lastName, String email, String password) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
        this.accNumber = String.format("IC%08d", id);
        for (String currency : CURRENCIES) {
            wallets.put(currency, new Wallet(currency));
        }
    }

    public Wallet wallet(String currency) {
        return wallets.get(currency.toLowerCase());
    }

    /** The user object the app stores: the profile, plus its wallets as a JSON-array string. */
    public JSONObject toJson() throws JSONException {
        JSONArray list = new JSONArray();
        boolean allSetUp = true;
        for (Wallet wallet : wallets.values()) {
            list.put(new JSONObject().put("id", wallet.id).put("currency", wallet.currency)
                    .put("setup_done", wallet.setupDone));
            allSetUp &= wallet.setupDone;
        }
        return new JSONObject().put("id", id).put("first_name", firstName).put("last_name", lastName)
                .put("email", email).put("verified", 1).put("profile_type", profileType)
                .put("country", country).put("phone", phone).put("date_of_birth", dateOfBirth)
                .put("created_at", createdAt).put("updated_at", updatedAt).put("age", age())
                .put("acc_number", accNumber).put("wallets", list.toString())
                .put("wallet_setup_done", allSetUp);
    }

    /** The profile document: the user, with each wallet's balance and what it may spend. */
    public JSONObject toProfileJson() throws JSONException {
        JSONArray list = new JSONArray();
        for (Wallet wallet : wallets.values()) {
            list.put(new JSONObject().put("id", wallet.id).put("currency", wallet.currency)
                    .put("amount", BigDecimal.valueOf(wallet.balance).toPlainString()).put("setup_done", wallet.setupDone)
                    .put("max_available_amount", wallet.balance).put("address", wallet.address));
        }
        return toJson().put("wallets", list);
    }

    private int age() {
        if (dateOfBirth.length() < 4) {
            return 0;
        }
        return Integer.parseInt(Accounts.now().substring(0, 4)) - Integer.parseInt(dateOfBirth.substring(0, 4));
    }
}
