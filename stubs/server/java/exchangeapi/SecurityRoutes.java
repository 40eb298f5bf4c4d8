/* Part of the exchange-API stand-in (see ExchangeApiServer): the profile update and security/ paths. */
package exchangeapi;

final class SecurityRoutes {

    private SecurityRoutes() {
    }

    static void register() {
        // Minimal form, for the send-money flow: saves the profile fields and answers with the
        // user, whose wallets give the app the id of the send currency's wallet.
        ExchangeApiServer.on("POST", "profile", request -> {
            Account account = request.user();
            account.firstName = request.param("first_name");
            account.lastName = request.param("last_name");
            account.phone = request.param("phone");
            account.country = request.param("country");
            account.dateOfBirth = request.param("date_of_birth");
            if (request.param("profile_type").equals("1") || request.param("profile_type").equals("2")) {
                account.profileType = Integer.parseInt(request.param("profile_type"));
            }
            account.updatedAt = Accounts.now();
            return Response.ok(ExchangeApiServer.message(true, "Profile updated successfully.").put("data", account.toJson()));
        });
    }
}
