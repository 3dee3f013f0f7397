// Stand-in for Firebase Realtime Database: placeholder values the tree fills in on write.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    // Replaced by the write time in milliseconds when it is written.
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
