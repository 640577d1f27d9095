// Stand-in for the JPush Android SDK (cn.jpush.android.*), which no registry here serves.
// It holds only the members the app calls; nothing is sent to a push service.
package cn.jpush.android.api;

import java.util.Set;

/** Result of a tag or alias operation. */
public class JPushMessage {
    public int errorCode;
    public Set<String> tags;
}
