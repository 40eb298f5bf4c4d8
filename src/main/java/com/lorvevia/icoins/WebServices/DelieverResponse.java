/*
 * Callback that receives a finished request's id, status code, body, error text and payload.
 */
package com.lorvevia.icoins.WebServices;

import android.os.Bundle;

public interface DelieverResponse {
    public void onDelieverResponse(int id, int responseCode, Object response, String error, Bundle payload);
}
