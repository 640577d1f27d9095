// Stand-in for the JPush Android SDK (cn.jpush.android.*), which no registry here serves.
// It holds only the members the app calls; nothing is sent to a push service.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The SDK's common service, which the app subclasses; it does nothing here. */
public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) { return null; }
}
