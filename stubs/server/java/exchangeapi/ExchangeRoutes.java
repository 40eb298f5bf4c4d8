/* Part of the exchange-API stand-in (see ExchangeApiServer): its Exchange paths. */
package exchangeapi;

final class ExchangeRoutes {

    private ExchangeRoutes() {
    }

    static void register() {
    }
}
