/* Part of the exchange-API stand-in (see ExchangeApiServer): one request as a route sees it. */
package exchangeapi;

import org.json.JSONObject;

import java.util.regex.Matcher;

/**
 * Wraps one parsed request for a route: user() resolves the bearer token through Accounts or
 * throws Unauthorized, and number() parses param(), which prefers the body over the query.
 */
public final class Request {

    /** Thrown when a route needs a signed-in user and the request has no valid token. */
    static final class Unauthorized extends RuntimeException {
    }

    public final String method;
    public final String path;
    public final Matcher match;
    public final JSONObject query;
    public final JSONObject body;
    private final String authorization;

    Request(String method, String path, Matcher match, JSONObject query, JSONObject body, String authorization) {
        this.method = method;
        this.path = path;
        this.match = match;
        this.query = query;
        this.body = body;
        this.authorization = authorization;
    }

    /** The account whose bearer token the request carries. */
    public Account user() {
        Account account = null;
        if (authorization != null && authorization.startsWith("Bearer ")) {
            account = Accounts.byToken(authorization.substring("Bearer ".length()).trim());
        }
        if (account == null) {
            throw new Unauthorized();
        }
        return account;
    }

    /** A parameter as a number (the app sends numbers as strings); NaN when it is not one. */
    public double number(String name) {
        try {
            return Double.parseDouble(param(name).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** A parameter from the body, else from the query string; "" when absent. */
    public String param(String name) {
        return body.has(name) ? body.optString(name) : query.optString(name);
    }
}
