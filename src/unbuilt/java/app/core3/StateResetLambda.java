package app.core3;

public final class StateResetLambda extends fa.i_2 implements ea.a_2 {
    public final BleScanner scanner;

    public StateResetLambda(BleScanner bleScanner) {
        super(0);
        this.scanner = bleScanner;
    }

    /**
     * Stops scanning, clears deviceConnection, then starts a fresh scan.
     */
    @Override
    public final Object e() {
        BleScanner bleScanner = this.scanner;
        bleScanner.stopScanning2();

        bleScanner.deviceConnection = null;
        bleScanner.startBleScan2();

        return t9.n_2.a;
    }
}
