// Stand-in for the JPush Android SDK (cn.jpush.android.*), which no registry here serves.
// It holds only the members the app calls; nothing is sent to a push service.
package cn.jpush.android.api;

/** A notification shown by the push service; notificationExtras is a JSON string. */
public class NotificationMessage {
    public String notificationTitle;
    public String notificationExtras;
}
