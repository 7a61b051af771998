package app.core3;

public final class QueueBufferAction extends fa.i_2 implements ea.a_2<t9.n_2> {

	    public final AudioDelayLoopThread owner;

	    public final CaptureConfig $config;

	    public QueueBufferAction(AudioDelayLoopThread owner, CaptureConfig config) {
	        super(0);
	        this.owner = owner;
	        this.$config = config;
	    }

	    @Override
	    public t9.n_2 e() {
	        this.owner.pendingRequests.add(this.$config);
	        return t9.n_2.a;
	    }
}
