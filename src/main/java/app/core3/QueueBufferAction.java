/*
 * Puts its capture config on the audio loop thread's pendingRequests when invoked. The loop picks
 * the config up after its next buffer read and runs detection on it.
 */
package app.core3;

public final class QueueBufferAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {

	    public final AudioDelayLoopThread owner;

	    public final CaptureConfig config;

	    public QueueBufferAction(AudioDelayLoopThread owner, CaptureConfig config) {
	        super(0);
	        this.owner = owner;
	        this.config = config;
	    }

	    @Override
	    public kotlin.Unit invoke() {
	        this.owner.pendingRequests.add(this.config);
	        return kotlin.Unit.INSTANCE;
	    }
}
