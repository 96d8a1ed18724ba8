/*
 * Opens and closes the terminal session for a context held by weak reference, and tracks a busy
 * flag that the card reader sets. connect logs in to the device service for an Activity or
 * Service, initialises the EMV factory for an Application, and does nothing for other context
 * types.
 */
package com.brarenor.pos.landi;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import com.brarenor.pos.IPosConnection;
import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.emvkernel.EMVFactory;

import java.lang.ref.WeakReference;

public class A8Connection implements IPosConnection {

    private boolean isBusy = false;

    private WeakReference<Context> context;

    public A8Connection(Context context) {
        this.context = new WeakReference<>(context);
    }

    @Override
    public void connect() throws Exception {
        Context ctx = context.get();
        if(ctx instanceof Activity
                || ctx instanceof Service) {
            DeviceService.login(ctx);
        } else if(ctx instanceof Application) {
            EMVFactory.init(ctx);
        }
    }

    @Override
    public void disconnect() throws Exception {
        DeviceService.logout();
        isBusy = false;
        // After this the context reference is gone, so getContext and connect cannot be used until
        // a new connection is built.
        context = null;
    }

    @Override
    public boolean isBusy() {
        return isBusy;
    }

    public void setBusy(boolean busy) {
        isBusy = busy;
    }

    @Override
    public String getSN() {
        return Build.SERIAL;
    }

    public Context getContext() {
        return context.get();
    }
}
