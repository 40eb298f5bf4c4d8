/*
 * Holds the app's fixed request codes and server endpoint addresses as public static constants, so
 * any class can use them without an instance. Every address is one private base string with a
 * relative path appended, and the base ends in a slash so none of the paths start with one. Static
 * final values built only from literals are compile-time constants, which javac copies into the
 * classes that use them, so a changed value here reaches those classes only after they are
 * recompiled too.
 */
package com.lorvevia.icoins.Constants;

public class WebConstans {
    /**
     * Request codes run from 0 to 8 with no two alike; nothing in this class checks that, so a new
     * code needs a value not already taken here.
     */
    public static final int API_LOGIN = 0;
    public static final int API_REGISTRATION = 1;
    public static final int API_FORGOT_PASSWORD = 2;
    public static final int API_GET_PROFILE = 3; //Get profile
    public static final int API_GET_CURRENCY = 4; //Get currency
    public static final int API_GET_DIPOSIT_ID = 5; //Generate Id
    public static final int API_DIPOSIT = 6; //Diposit Money
    public static final int API_CARD_PAYMENT = 7; //Card Payment
    public static final int API_WALLET_SETUP = 8; //Wallet Setup

    /**
     * Kept private so that the host and version prefix live in one place; every public address
     * below is this base with a path appended, so changing it moves all of them at once.
     */
    private static final String SERVER_URL = "https://exchange-server.example/api/v1/";
    public static final String LOGIN_URL = SERVER_URL + "login";
    public static final String REGISTER_URL = SERVER_URL + "register";
    public static final String URL_PROFILE = SERVER_URL + "profile";
    /**
     * Same string as URL_PROFILE, so both names reach one endpoint; editing one of them leaves the
     * other on the old path.
     */
    public static final String URL_GET_PROFILE = SERVER_URL + "profile";
    public static final String URL_GAUTH_ENABLE = SERVER_URL + "security/2fga/enable";
    public static final String URL_GAUTH_DISABLE = SERVER_URL + "security/2fga/disable";
    public static final String URL_SMS_DISABLE = SERVER_URL + "security/sms/disable";
    public static final String URL_SMS_ENABLE = SERVER_URL + "security/sms/enable";
    public static final String URL_GAUTH_ACTIVATE = SERVER_URL + "security/2fga/verify";
    public static final String URL_FORGOT_PASSWORD = SERVER_URL + "sendPasswordResetMail";
    public static final String URL_WITHDRAWAL = SERVER_URL + "withdrawals";
    public static final String URL_TRANSACTION = SERVER_URL + "transactions";
    /**
     * Buy and sell paths follow the pattern coin/action, with bitcoins written in the plural,
     * unlike the other three coins.
     */
    public static final String URL_BUY_BITCOIN = SERVER_URL + "bitcoins/buy";
    public static final String URL_BUY_ETHEREUM = SERVER_URL + "ethereum/buy";
    public static final String URL_BUY_RIPPLE = SERVER_URL + "ripple/buy";
    public static final String URL_BUY_STELLAR = SERVER_URL + "stellar/buy";
    public static final String URL_SELL_BITCOIN = SERVER_URL + "bitcoins/sell";
    public static final String URL_SELL_ETHEREUM = SERVER_URL + "ethereum/sell";
    public static final String URL_SELL_RIPPLE = SERVER_URL + "ripple/sell";
    public static final String URL_SELL_STELLAR = SERVER_URL + "stellar/sell";
    /**
     * Order and history lists extend the matching buy or sell path with /orders or /history.
     */
    public static final String URL_GET_BUY_BITCOIN_ORDER = SERVER_URL + "bitcoins/buy/orders";
    public static final String URL_GET_BUY_RIPPLE_ORDER = SERVER_URL + "ripple/buy/orders";
    public static final String URL_GET_BUY_ETHEREUM_ORDER = SERVER_URL + "ethereum/buy/orders";
    public static final String URL_GET_BUY_STELLAR_ORDER = SERVER_URL + "stellar/buy/orders";
    public static final String URL_GET_BUY_RIPPLE_HISTORY = SERVER_URL + "ripple/buy/history";
    public static final String URL_GET_BUY_ETHEREUM_HISTORY = SERVER_URL + "ethereum/buy/history";
    public static final String URL_GET_BUY_STELLAR_HISTORY = SERVER_URL + "stellar/buy/history";
    public static final String URL_GET_SELL_BITCOIN_ORDER = SERVER_URL + "bitcoins/sell/orders";
    public static final String URL_GET_SELL_RIPPLE_ORDER = SERVER_URL + "ripple/sell/orders";
    public static final String URL_GET_SELL_ETHEREUM_ORDER = SERVER_URL + "ethereum/sell/orders";
    public static final String URL_GET_SELL_STELLAR_ORDER = SERVER_URL + "stellar/sell/orders";
    public static final String URL_GET_SELL_BITCOIN_HISTORY = SERVER_URL + "bitcoins/sell/history";
    public static final String URL_GET_SELL_RIPPLE_HISTORY = SERVER_URL + "ripple/sell/history";
    public static final String URL_GET_SELL_ETHEREUM_HISTORY = SERVER_URL + "ethereum/sell/history";
    public static final String URL_GET_SELL_STELLAR_HISTORY = SERVER_URL + "stellar/sell/history";
    public static final String URL_GET_BUY_BITCOIN_HISTORY = SERVER_URL + "bitcoins/buy/history";
    public static final String URL_SENDMONEY_HISTORY = SERVER_URL + "transactions/history";
    /**
     * Same string as URL_WITHDRAWAL, so the two names cannot be told apart by address alone.
     */
    public static final String URL_WITHDRAW_HISTORY = SERVER_URL + "withdrawals";
    public static final String URL_COUNTRY_LIST = SERVER_URL + "sendMoneyCountries";
    public static final String URL_GET_CURRENCY = SERVER_URL + "currencies";
    public static final String URL_GET_DIPOSIT_ID = SERVER_URL + "deposit/generateId";
    public static final String URL_DIPOSIT = SERVER_URL + "deposit";
    /**
     * This and URL_PRICE_CHART both hold only the wallets/ prefix ending in a slash, so a segment
     * appended to either gives a path under wallets.
     */
    public static final String URL_Wallet_History = SERVER_URL + "wallets/";
    public static final String URL_PRICE_CHART = SERVER_URL + "wallets/";
    public static final String URL_DEPOSITE_HISTORY = SERVER_URL + "deposit/history";
    /**
     * Rate lookups are flat paths rather than per-coin folders, and the bitcoin one is named
     * getCurrencyRate instead of after the coin.
     */
    public static final String URL_GET_BUY_BITCOIN_CURRENCY = SERVER_URL + "getCurrencyRate";
    public static final String URL_GET_BUY_RIPPLE_CURRENCY = SERVER_URL + "getRippleRate";
    public static final String URL_GET_BUY_ETHEREUM_CURRENCY = SERVER_URL + "getEthereumRate";
    public static final String URL_GET_BUY_STELLAR_CURRENCY = SERVER_URL + "getStellarRate";
    public static final String URL_CARD_PAYMENT = SERVER_URL + "deposit/creditCard";
    public static final String URL_CONVERT_SM = SERVER_URL + "transactions/convert";
    public static final String URL_SETUP_CHARGES = SERVER_URL + "wallets/setupCharges";
    public static final String URL_SETUP_WALLET = SERVER_URL + "wallets/setup";
    /**
     * The four new-address paths under wallets/ differ only by coin, with bitcoin using the
     * generic name newWalletAddress.
     */
    public static final String URL_BTC_IMAGE = SERVER_URL + "wallets/newWalletAddress";
    public static final String URL_ETHERIUM_IMAGE = SERVER_URL + "wallets/newEthereumAddress";
    public static final String URL_RIPPLE_IMAGE = SERVER_URL + "wallets/newRippleAddress";
    public static final String URL_STELLAR_IMAGE = SERVER_URL + "wallets/newStellarAddress";
    public static final String URL_CURRENT_RATE = SERVER_URL + "wallets/currentRates";
    public static final String URL_BALANCE_CHART = SERVER_URL + "wallets/balanceChartData";
}
