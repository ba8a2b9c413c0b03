/*
 * Relays a service connection's connect and disconnect events with the component name and, on
 * connect, its binder.
 */
package app.callback;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * 服务状态监听回调
 */
public interface ServiceCallback {
    public void onServiceDisconnected(ComponentName name);
    public void onServiceConnected(ComponentName name, IBinder service);
}
