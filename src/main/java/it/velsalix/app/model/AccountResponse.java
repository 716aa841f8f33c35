/*
 * Parses the token reply into its status text, its token id and the MSISDN read from the msg
 * field.
 */
package it.velsalix.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountResponse {

    private String response;
    private String msisdn;
    private String tokenId;

    /**
     * Each getString throws JSONException when its key is missing, so a partial reply yields no
     * object rather than one with null fields.
     */
    public static AccountResponse fromJson(JSONObject accountJson) throws JSONException {
        AccountResponse account = new AccountResponse();
        account.response = accountJson.getString("response");
        account.tokenId = accountJson.getString("tkid");
        // Keeps only the text before the first '#'; a value without '#' is kept whole.
        account.msisdn = accountJson.getString("msg").split("#")[0];
        return account;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getResponse() {
        return response;
    }
}
