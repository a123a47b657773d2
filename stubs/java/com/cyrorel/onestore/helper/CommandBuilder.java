// The OneStore IAP sample's CommandBuilder (kept by the billing SDK under its own package), doing its real work: the
// JSON of a command request to the OneStore plug-in.
package com.cyrorel.onestore.helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandBuilder {

    /** "item_use": consumes the products the application bought. */
    public String itemUse(String appId, String[] productIds) {
        try {
            JSONObject param = new JSONObject().put("appid", appId).put("product_id", new JSONArray(productIds));
            return new JSONObject().put("method", "item_use").put("param", param).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
