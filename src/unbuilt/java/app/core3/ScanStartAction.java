package app.core3;

public final class ScanStartAction extends fa.i_2 implements ea.a_2<t9.n_2> {

	    public final BleScanner this$0;

	    public ScanStartAction(BleScanner bleScanner) {
	        super(0);
	        this.this$0 = bleScanner;
	    }

	    @Override
	    public t9.n_2 e() {
	        this.this$0.startBleScan2();
	        return t9.n_2.a;
	    }
}
