// Stand-in for DroidPlugin's com.morgoo.droidplugin.pm.PluginManager (runs an APK without installing it); not the
// real library. It only checks that the plug-in file is there and readable.
package com.morgoo.droidplugin.pm;

import android.content.Context;
import android.os.RemoteException;

import java.io.File;

public class PluginManager {

    private static final PluginManager INSTANCE = new PluginManager();

    private Context context;
    private boolean connected;

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        this.context = context;
        connected = true;
        notifyAll();
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /** Blocks until init has been called. */
    public synchronized void waitForConnected() {
        while (!connected) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Returns 1 when the file at path exists and can be read, -1 otherwise. */
    public int installPackage(String path, int flags) throws RemoteException {
        if (path == null) {
            return -1;
        }
        File file = new File(path);
        return file.isFile() && file.canRead() ? 1 : -1;
    }
}
