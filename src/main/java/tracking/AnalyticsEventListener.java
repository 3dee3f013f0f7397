package tracking;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * Receives billing events: an analytics event with its parameters, and the same event as JSON.
 */
public interface AnalyticsEventListener {
    void logEvent(String event, Bundle params);

    void logJsonEvent(JSONObject event);
}
