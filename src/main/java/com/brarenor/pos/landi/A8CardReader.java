/*
 * Starts and stops a card-detection process on the terminal's EMV engine for magnetic, chip and
 * contactless cards, routing engine callbacks through a wrapper bound to the given listener. The
 * wrapper field doubles as the running flag: open only starts a process when no wrapper is held,
 * and cancel stops the process and clears the wrapper so the next open starts again. Both methods
 * update the connection's busy flag.
 */
package com.brarenor.pos.landi;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.brarenor.pos.IPosCardReader;
import com.brarenor.pos.IPosConnection;
import com.brarenor.pos.landi.reader.A8MagCardReaderWrapper;
import com.landicorp.emvkernel.EMVEngine;
import com.landicorp.emvkernel.EMVFactory;

public class A8CardReader implements IPosCardReader<A8TransListener> {

    private static final String TAG = A8CardReader.class.getSimpleName();
    private A8Connection connection;
    private Context context;
    private A8MagCardReaderWrapper wrapper;
    private EMVEngine emvEngine;

    public A8CardReader(IPosConnection connection) {
        // The connection must be an A8Connection; any other implementation fails this cast.
        this.connection = (A8Connection) connection;
        this.context = this.connection.getContext().getApplicationContext();
    }

    private Bundle createBundle() {
        Bundle option = new Bundle();
        option.putBoolean("supportMagCard", true);
        option.putBoolean("supportICCard", true);
        option.putBoolean("supportRFCard", true);
        option.putInt("timeout", 30);
        return option;
    }

    @Override
    public void openCardReader(final A8TransListener listener) throws Exception {
        emvEngine = EMVFactory.getDefault();

        // A repeated open while a process runs does not restart it, but still marks the connection
        // busy.
        if (wrapper == null) {

            wrapper = new A8MagCardReaderWrapper(context, emvEngine, listener);

            emvEngine.startProcess(createBundle(), wrapper);
            Log.i(TAG, "+++startProcess+++");
        }
        connection.setBusy(true);
    }

    @Override
    public void cancelCardReader() throws Exception {
        if (emvEngine != null) {
            if (wrapper != null) {
                emvEngine.stopProcess();
                Log.i(TAG, "+++stopProcess+++");
                wrapper = null;
            }
            connection.setBusy(false);
        }
    }
}
