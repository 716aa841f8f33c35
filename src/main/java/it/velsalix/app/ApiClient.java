/*
 * Holds one process-wide OkHttpClient and builds JSON POST calls against a carrier API. The base
 * URL comes from the carrier.api system property, with a fixed default. requestToken sends the
 * ICCID as the password, and the tkid from its reply is what fetchSimInfo sends, along with the
 * MSISDN. Both return an unstarted Call that the caller must enqueue or execute.
 */
package it.velsalix.app;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Built eagerly when the class loads, so every caller shares one client and its connection
     * pool.
     */
    private static final ApiClient instance = new ApiClient();
    private OkHttpClient httpClient;

    private ApiClient() {
        httpClient = new OkHttpClient();
    }

    public static ApiClient getInstance() {
        return instance;
    }

    public Call requestToken(String iccid) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("usr", "usrmob");
        json.put("scope", "mob");
        json.put("pwd", iccid);
        RequestBody requestBody = RequestBody.create(jsonMediaType, json.toString());
        Request request = new Request.Builder()
                .url(System.getProperty("carrier.api", "https://genapi.carrier.example") + "/api/Auth/GetTokenID")
                .post(requestBody)
                .build();
        // Nothing is sent yet, and the caller can still cancel this Call before or after
        // enqueueing it.
        return httpClient.newCall(request);
    }

    public Call fetchSimInfo(String tokenId, String msisdn, String iccid) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("usr", "usrmob");
        json.put("tkid", tokenId);
        json.put("msisdn", msisdn);
        json.put("iccid", iccid);
        RequestBody requestBody = RequestBody.create(jsonMediaType, json.toString());
        Request request = new Request.Builder()
                .url(System.getProperty("carrier.api", "https://genapi.carrier.example") + "/api/InfoSIM/getInfoBAG")
                .post(requestBody)
                .build();
        return httpClient.newCall(request);
    }
}
