/* Part of the exchange-API stand-in (see ExchangeApiServer): its Wallet paths. */
package exchangeapi;

final class WalletRoutes {

    private WalletRoutes() {
    }

    static void register() {
    }
}
