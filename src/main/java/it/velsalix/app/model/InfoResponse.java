/*
 * Turns a usage reply, in which every top-level key maps to a plan object, into a map of PlanInfo.
 * It then answers which promotion applies, falling back to the plan of the TOTALE entry.
 */
package it.velsalix.app.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoResponse {

    private Map<String, PlanInfo> plans;

    public static InfoResponse fromJson(JSONObject usageJson) throws JSONException {
        InfoResponse infoResponse = new InfoResponse();

        Iterator<String> iterator = usageJson.keys();

        infoResponse.plans = new HashMap<>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // getJSONObject throws if any value is not an object, so one odd key fails the whole
            // parse.
            JSONObject planJson = usageJson.getJSONObject(key);
            PlanInfo plan = PlanInfo.fromJson(planJson);
            infoResponse.plans.put(key, plan);
        }

        return infoResponse;
    }

    public PlanInfo getTotal() {
        return plans.get("TOTALE");
    }

    public String getPromo() {
        PlanInfo plan = null;
        // HashMap order is unspecified, so with several PROMO plans the one chosen can vary.
        for (Map.Entry<String, PlanInfo> entry : plans.entrySet()) {
            if (entry.getValue().getPlan().equals("PROMO")) {
                plan = entry.getValue();
                break;
            }
        }
        if (plan != null) {
            return plan.getPromo();
        }
        return getTotal().getPlan();
    }
}
