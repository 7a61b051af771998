/*
 * A no-argument callback bound to one BleScanner. Invoking it restarts that scanner's BLE scan and
 * returns Unit.
 */
package app.core3;

public final class ReconnectAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final BleScanner scanner;

    public ReconnectAction(BleScanner bleScanner) {
        super(0);
        this.scanner = bleScanner;
    }

    /**
     * Stops scanning, clears deviceConnection, then starts a fresh scan.
     */
    @Override
    public final Object invoke() {
        BleScanner bleScanner = this.scanner;
        bleScanner.stopScanning();

        // The connection is nulled between the stop and the start, so startBleScan runs with no
        // connection set.
        bleScanner.deviceConnection = null;
        bleScanner.startBleScan();

        return kotlin.Unit.INSTANCE;
    }
}
