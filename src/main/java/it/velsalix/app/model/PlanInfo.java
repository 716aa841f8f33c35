/*
 * Holds one plan's usage figures read from fixed JSON keys, with getters that turn an empty credit
 * into null and a data amount into a value and unit pair.
 */
package it.velsalix.app.model;

import android.text.TextUtils;
import android.util.Pair;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanInfo {

    private String response;
    private String promo;
    private String plan;
    private String type;
    private String credit;
    private int remainingData;
    private int remainingVoice;
    private int remainingSms;

    public static PlanInfo fromJson(JSONObject planJson) throws JSONException {
        PlanInfo planInfo = new PlanInfo();
        planInfo.response = planJson.getString("response");
        planInfo.plan = planJson.getString("piano");
        planInfo.promo = planJson.getString("promo");
        planInfo.type = planJson.getString("tipo");
        planInfo.credit = planJson.getString("credito");
        // getInt throws JSONException on a missing or non-numeric value, which stops the whole
        // parse.
        planInfo.remainingData = planJson.getInt("remain_dati");
        planInfo.remainingVoice = planJson.getInt("remain_voce_out");
        planInfo.remainingSms = planJson.getInt("remain_sms");

        return planInfo;
    }

    public String getPromo() {
        return promo;
    }

    public String getResponse() {
        return response;
    }

    public String getPlan() {
        return plan;
    }

    public String getCredit() {
        if (TextUtils.isEmpty(credit)) {
            return null;
        }
        return credit;
    }
    //Pair(value, label)
    public Pair<String, String> getRemainingData() {
        // The switch to GB happens at 1000 but the divisor is 1024: 1500 gives 1.46 GB, 1000 gives
        // 0.98 GB, and 999 stays 999 MB.
        if (remainingData >= 1000) {
            // This pattern uses the default locale's symbols, so the decimal separator may be a
            // comma.
            DecimalFormat df = new DecimalFormat("0.##");
            return new Pair<>(df.format(remainingData / 1024.0), "GB");
        }
        return new Pair<>(String.valueOf(remainingData), "MB");
    }

    public int getRemainingSms() {
        return remainingSms;
    }

    public int getRemainingVoice() {
        return remainingVoice;
    }
}
