/*
 * Runs one HTTP request off the UI thread and hands the outcome back to the activity or fragment
 * that created it. A constructor records the URL, a caller-chosen id, an optional JSON object or
 * array body and an optional Bundle. Then onPreExecute reads a stored "token" and may show a
 * blocking progress dialog, doInBackground sends a POST when a body is present and a GET
 * otherwise, and onPostExecute closes the dialog and calls onDelieverResponse. The token,
 * statusCode, result and error fields carry state between these three phases, so each instance
 * serves a single execution.
 */
package com.lorvevia.icoins.WebServices;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.lorvevia.icoins.CustomClass.TinyDB;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class AsyncWebServiceCall extends AsyncTask<Void, Void, Void> {

    private String url;
    /**
     * Caller-chosen tag passed back unchanged in the callback, so one listener can tell apart
     * several requests it started.
     */
    private int id;
    private boolean isProgressVisible;
    /**
     * Starts true and nothing here changes it, so every constructor casts its fragment or context
     * to the listener.
     */
    private boolean deliverResult = true;
    private DelieverResponse wsRepsonse;
    private String progressMessage = "";
    /**
     * When both this and jsonArray are set, this object is the one sent as the body.
     */
    private JSONObject jsonObject;
    private Context context;
    private ProgressDialog pd;
    private JSONArray jsonArray;
    private Fragment fragment;
    /**
     * Stays 0 if the request fails before a response code is read.
     */
    private int statusCode;
    private String result = null;
    private String error = null;
    private String token = null;
    /**
     * Not read by this class; it is only handed back in the callback.
     */
    private Bundle payload = null;


    /**
     * The fragment must implement DelieverResponse, or the cast below throws ClassCastException;
     * the fragment's activity serves as the dialog context.
     */
    public AsyncWebServiceCall(Fragment fragment, String url, int id, JSONArray jsonArray, boolean isProgressVisible, String progressMessage) {

        this.url = url;
        this.id = id;
        this.isProgressVisible = isProgressVisible;
        this.jsonArray = jsonArray;
        this.progressMessage = progressMessage;
        this.context = fragment.getActivity();
        if (deliverResult)
            wsRepsonse = (DelieverResponse) fragment;
    }

    public AsyncWebServiceCall(Fragment fragment, String url, int id, JSONObject jsonObject, boolean isProgressVisible, String progressMessage) {

        this.url = url;
        this.id = id;
        this.jsonObject = jsonObject;
        this.isProgressVisible = isProgressVisible;
        this.progressMessage = progressMessage;
        this.fragment = fragment;
        this.context = fragment.getActivity();
        if (deliverResult)
            wsRepsonse = (DelieverResponse) fragment;
    }

    public AsyncWebServiceCall(Fragment fragment, String url, int id, JSONObject jsonObject, boolean isProgressVisible, String progressMessage, Bundle payload) {

        this.url = url;
        this.id = id;
        this.jsonObject = jsonObject;
        this.isProgressVisible = isProgressVisible;
        this.progressMessage = progressMessage;
        this.fragment = fragment;
        this.payload = payload;
        this.context = fragment.getActivity();
        if (deliverResult)
            wsRepsonse = (DelieverResponse) fragment;
    }

    /**
     * With no JSON body, this request goes out as a GET.
     */
    public AsyncWebServiceCall(Fragment fragment, String url, int id, boolean isProgressVisible, String progressMessage) {

        this.url = url;
        this.id = id;
        this.isProgressVisible = isProgressVisible;
        this.progressMessage = progressMessage;
        this.fragment = fragment;
        this.context = fragment.getActivity();
        if (deliverResult)
            wsRepsonse = (DelieverResponse) fragment;
    }

    /**
     * Context-based variants: the context itself must implement DelieverResponse and also hosts
     * the progress dialog.
     */
    public AsyncWebServiceCall(Context context, String url, int id, JSONArray jsonArray, boolean isProgressVisible, String progressMessage) {

        this.url = url;
        this.id = id;
        this.isProgressVisible = isProgressVisible;
        this.jsonArray = jsonArray;
        this.progressMessage = progressMessage;
        this.context = context;
        if (deliverResult)
            wsRepsonse = (DelieverResponse) context;
    }

    public AsyncWebServiceCall(Context context, String url, int id, JSONObject jsonObject, boolean isProgressVisible, String progressMessage) {

        this.url = url;
        this.id = id;
        this.jsonObject = jsonObject;
        this.isProgressVisible = isProgressVisible;
        this.progressMessage = progressMessage;
        this.context = context;
        if (deliverResult)
            wsRepsonse = (DelieverResponse) context;
    }

    public AsyncWebServiceCall(Context context, String url, int id, JSONObject jsonObject, boolean isProgressVisible, String progressMessage, Bundle payload) {

        this.url = url;
        this.id = id;
        this.jsonObject = jsonObject;
        this.isProgressVisible = isProgressVisible;
        this.progressMessage = progressMessage;
        this.context = context;
        this.payload = payload;
        if (deliverResult)
            wsRepsonse = (DelieverResponse) context;
    }

    public AsyncWebServiceCall(Context context, String url, int id, boolean isProgressVisible, String progressMessage) {

        this.url = url;
        this.id = id;
        this.isProgressVisible = isProgressVisible;
        this.progressMessage = progressMessage;
        this.context = context;

        if (deliverResult)
            wsRepsonse = (DelieverResponse) context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The token is read on the UI thread before the background work starts, so doInBackground
        // sees it already set and can add the Authorization header.
        TinyDB db = new TinyDB(context);
        if(db.isKeyExist("token"))
            token = db.getString("token");

        if (isProgressVisible) {
            pd = new ProgressDialog(context);
            pd.setMessage(progressMessage == null ? "" : progressMessage);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.show();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            URL requestUrl = null;
            requestUrl = new URL(url);

            HttpURLConnection con = (HttpURLConnection) requestUrl.openConnection();
            con.setRequestProperty("Accept", "application/json");

            // Having a body selects POST with a JSON content type; otherwise the request is a
            // bodyless GET.
            if (jsonObject != null || jsonArray != null) {
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // The bearer header is added only when a token was stored; otherwise the request
                // goes out without credentials.
                if (token != null)
                    con.setRequestProperty("Authorization","Bearer " + token); //API Token

                con.connect();

                byte[] outputBytes = null;
                if (jsonObject != null) {
                    outputBytes = jsonObject.toString().getBytes("UTF-8");
                } else {
                    outputBytes = jsonArray.toString().getBytes("UTF-8");
                }

                OutputStream os = con.getOutputStream();
                os.write(outputBytes);
                os.close();
            } else {
                con.setRequestMethod("GET");
                if (token != null)
                    con.setRequestProperty("Authorization","Bearer " + token); //API Token

                con.connect();
            }

            try {
                statusCode = con.getResponseCode();
            } catch (IOException e) {
                statusCode = con.getResponseCode();
            }

            Log.e("status code", "" + statusCode);

            // For 200 and 202, the body is read from the normal input stream.
            if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_ACCEPTED) {
                BufferedInputStream bis = new BufferedInputStream(con.getInputStream());
                result = ConvertStreamToString(bis);
            } else if (statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                // A 204 has no body, so a fixed {"status":"1"} string is built to give callers
                // something to parse.
                JSONObject json = new JSONObject();
                json.put("status", "1");
                result = json.toString();
            } else {
                BufferedInputStream bis = new BufferedInputStream(con.getErrorStream());
                error = ConvertStreamToString(bis);
                Log.e("Error this", error);
                // Any other status reads the error stream and copies that text into both result
                // and error, so callers that only read the response still get the server's
                // message.
                result = error;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (isProgressVisible) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
        // Runs on the UI thread; result arrives typed as Object, but here it is always a String or
        // null.
        if (deliverResult)
            wsRepsonse.onDelieverResponse(id, statusCode, result, error, payload);
    }

    /**
     * Reads the stream line by line and appends "\n" after each line, so "a\r\nb" becomes "a\nb\n"
     * and an empty stream gives "". If a read fails, it returns whatever text was gathered before
     * the failure.
     */
    private static String ConvertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed in finally, so it is released even when reading fails.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
