/*
 * A Volley JSON request that carries a server key and supplies it, with JSON content headers,
 * whenever Volley asks for the request headers.
 */
package app.notify;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class FcmRequest extends JsonObjectRequest {

    final FcmMessageSender sender;
    final String key;

    /**
     * Method, url and body pass unchanged to JsonObjectRequest; key is kept only for the
     * Authorization header.
     */
    FcmRequest(FcmMessageSender sender, int method, String url, JSONObject jsonRequest, Response.Listener listener, Response.ErrorListener errorListener, String key) {
        super(method, url, jsonRequest, listener, errorListener);
        this.sender = sender;
        this.key = key;
    }

    @Override
    public Map getHeaders() {
        // A new map is built on every call. The key goes into the Authorization header as Key=
        // followed by its value.
        Map params = new HashMap();
        params.put("Content-Type", "application/json");
        params.put("charset", "utf-8");
        params.put("Authorization", "Key=" + key);
        return params;
    }
}
