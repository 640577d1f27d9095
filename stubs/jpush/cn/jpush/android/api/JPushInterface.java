// Stand-in for the JPush Android SDK (cn.jpush.android.*), which no registry here serves.
// It holds only the members the app calls; nothing is sent to a push service.
package cn.jpush.android.api;

import android.content.Context;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Keeps what the app set (alias, tags, init and resume state) so it can be read back. */
public class JPushInterface {
    public static volatile boolean debugMode;
    public static volatile boolean initialized;
    public static volatile boolean resumed;
    public static volatile String alias;
    public static final Set<String> tags = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static void setDebugMode(boolean debug) { debugMode = debug; }

    public static void init(Context context) { initialized = true; }

    public static void resumePush(Context context) { resumed = true; }

    public static String getRegistrationID(Context context) { return initialized ? "stand-in" : ""; }

    /** A null alias clears it, as in the SDK. */
    public static void setAlias(Context context, int sequence, String alias) { JPushInterface.alias = alias; }

    /** Replaces all tags, as in the SDK. */
    public static void setTags(Context context, int sequence, Set<String> newTags) {
        synchronized (tags) { tags.clear(); tags.addAll(newTags); }
    }

    public static void deleteTags(Context context, int sequence, Set<String> oldTags) { tags.removeAll(oldTags); }

    public static String getAlias() { return alias; }

    public static Set<String> getTags() {
        synchronized (tags) { return new LinkedHashSet<>(tags); }
    }
}
