package app.core3;

public final class ScanStartAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {

	    public final BleScanner this$0;

	    public ScanStartAction(BleScanner bleScanner) {
	        super(0);
	        this.this$0 = bleScanner;
	    }

	    @Override
	    public kotlin.Unit invoke() {
	        this.this$0.startBleScan();
	        return kotlin.Unit.INSTANCE;
	    }
}
