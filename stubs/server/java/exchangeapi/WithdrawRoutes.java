/* Part of the exchange-API stand-in (see ExchangeApiServer): its Withdraw paths. */
package exchangeapi;

final class WithdrawRoutes {

    private WithdrawRoutes() {
    }

    static void register() {
    }
}
