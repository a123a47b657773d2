// The OneStore IAP sample's ParamsBuilder (kept by the billing SDK under its own package), doing its real work: the
// payment request's parameters as "key=value&key=value", in the order they were put.
package com.cyrorel.onestore.helper;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamsBuilder {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public ParamsBuilder put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public String build() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(param.getKey()).append('=').append(param.getValue());
        }
        return builder.toString();
    }
}
