/* Part of the exchange-API stand-in (see ExchangeApiServer): its SendMoney paths. */
package exchangeapi;

final class SendMoneyRoutes {

    private SendMoneyRoutes() {
    }

    static void register() {
    }
}
