/*
 * Restarts Bluetooth LE scanning on its scanner when invoked. The scanner's scanning flag is set
 * only if the start succeeds.
 */
package app.core3;

public final class ScanStartAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {

	    public final BleScanner scanner;

	    public ScanStartAction(BleScanner bleScanner) {
	        super(0);
	        this.scanner = bleScanner;
	    }

	    @Override
	    public kotlin.Unit invoke() {
	        this.scanner.startBleScan();
	        return kotlin.Unit.INSTANCE;
	    }
}
