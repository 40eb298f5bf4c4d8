/* Part of the exchange-API stand-in (see ExchangeApiServer): its Deposit paths. */
package exchangeapi;

final class DepositRoutes {

    private DepositRoutes() {
    }

    static void register() {
    }
}
