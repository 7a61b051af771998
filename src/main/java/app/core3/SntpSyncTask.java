/*
 * Obtains a clock base from SNTP and reports it, with the round-trip delay, through the callback's
 * onResult. The base is the local clock minus the SNTP offset. It is read from
 * elapsedRealtimeNanos when clockMode is 1 and from System.nanoTime for any other mode.
 */
package app.core3;

import android.os.SystemClock;
import android.util.Log;

import app.ble.SntpTimeListener;

public final class SntpSyncTask implements Runnable {
    public final SntpClient.SntpCallback callback;
    public final int clockMode;

    public SntpSyncTask(SntpTimeListener listener, int clockMode) {
        this.callback = listener;
        this.clockMode = clockMode;
    }

    @Override
    public final void run() {
        SntpClient client = new SntpClient(callback);

        if (!client.syncClock()) {
            Log.d("debugtmp", "SNTP TIMEOUT");
            // When the first request fails, the client has already called onError, and no result
            // is reported.
            return;
        }

        long delayNs = client.delayNanos;

        long utcBase =  System.nanoTime() - client.offsetNanos;
        if (clockMode == 1) {
            utcBase =  SystemClock.elapsedRealtimeNanos() - client.offsetNanos;
        }

        // repeat the request, keeping the result with the smallest delay, until the delay is at most 90 ms
        for (int i = 0; i < 1000; i++) {
            // At most 1000 retries. If the delay never drops to 90 ms or less, or a retry fails,
            // the task ends without calling onResult. Example: a first delay of 150 ms and a retry
            // of 80 ms replace the base, and the next pass reports it.
            if (delayNs > 90_000_000) {
                SntpClient retry =new SntpClient(callback);

                if (!retry.syncClock()) {
                    return;
                } else {
                    if (retry.delayNanos < delayNs) {
                        utcBase =  System.nanoTime() - retry.offsetNanos;
                        if (clockMode == 1) {
                            utcBase =  SystemClock.elapsedRealtimeNanos() - retry.offsetNanos;
                        }
                        delayNs = retry.delayNanos;
                    }
                }

            } else {
                callback.onResult(utcBase, delayNs);
                return;
            }
        }
    }
}
