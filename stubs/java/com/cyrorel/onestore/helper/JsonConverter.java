// The OneStore IAP sample's JsonConverter (kept by the billing SDK under its own package), doing its real work: reads
// the plug-in's JSON answer into a Response, or null when it is not one.
package com.cyrorel.onestore.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverter {

    public Response fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            JSONObject result = object.getJSONObject("result");
            Response response = new Response();
            response.api_version = object.optString("api_version", null);
            response.identifier = object.optString("identifier", null);
            response.method = object.optString("method", null);
            response.result = new Response.Result();
            response.result.code = result.getString("code");
            response.result.message = result.optString("message", null);
            response.result.txid = result.optString("txid", null);
            response.result.receipt = result.optString("receipt", null);
            return response;
        } catch (JSONException e) {
            return null;
        }
    }
}
