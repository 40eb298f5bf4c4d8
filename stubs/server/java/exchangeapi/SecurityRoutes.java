/* Part of the exchange-API stand-in (see ExchangeApiServer): the profile update and security/ paths. */
package exchangeapi;

final class SecurityRoutes {

    private SecurityRoutes() {
    }

    static void register() {
    }
}
