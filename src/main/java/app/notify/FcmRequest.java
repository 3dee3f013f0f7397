package app.notify;

import app.http.HttpResponse;
import app.httptoolbox.JsonBodyRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class FcmRequest extends JsonBodyRequest {

    final FcmMessageSender sender;
    final String key;

    /**
     * Method, url and body pass unchanged to JsonBodyRequest; key is kept only for the
     * Authorization header.
     */
    FcmRequest(FcmMessageSender sender, int method, String url, JSONObject jsonRequest, HttpResponse.ResultListener listener, HttpResponse.ErrorListener errorListener, String key) {
        super(method, url, jsonRequest, listener, errorListener);
        this.sender = sender;
        this.key = key;
    }

    @Override
    public Map getHeaders() {
        Map params = new HashMap();
        params.put("Content-Type", "application/json");
        params.put("charset", "utf-8");
        // The header value is "Key=" followed by the key read from the database in
        // FcmMessageSender.
        params.put("Authorization", "Key=" + key);
        return params;
    }
}
