// The OneStore IAP sample's Response (kept by the billing SDK under its own package): the plug-in's answer to a
// request, whose result holds the code ("0000" = success), the message and, for a purchase, the txid and receipt.
package com.cyrorel.onestore.helper;

public class Response {

    public String api_version;
    public String identifier;
    public String method;
    public Result result;

    public static class Result {
        public String code;
        public String message;
        public String txid;
        public String receipt;
    }
}
