// Stand-in for the JPush Android SDK (cn.jpush.android.*), which no registry here serves.
// It holds only the members the app calls; nothing is sent to a push service.
package cn.jpush.android.api;

/** A pass-through (custom) message; extra is a JSON string. */
public class CustomMessage {
    public String message;
    public String extra;
}
