/* Part of the exchange-API stand-in (see ExchangeApiServer): a status and a JSON body. */
package exchangeapi;

import org.json.JSONObject;

/**
 * Pairs an HTTP status with a JSON body.
 */
public final class Response {

    final int status;
    final JSONObject body;

    private Response(int status, JSONObject body) {
        this.status = status;
        this.body = body;
    }

    public static Response ok(JSONObject body) {
        return new Response(200, body);
    }

    public static Response status(int status, JSONObject body) {
        return new Response(status, body);
    }
}
