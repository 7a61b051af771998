package app.core3;

import util.Logger;

// Finishes the connection if it is still in its initial state when the timeout fires
public final class TimeoutHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public TimeoutHandler(PingGattCallback gc) {
        super(0);
        this.connection = gc;
    }

    public final PingGattCallback connection;

    @Override
    public final Object invoke() {
        // Acts only while the connection is still in its initial state; in any other state the
        // call just returns.
        if (this.connection.connectionState == ConnectionState.INITIAL) {
            Logger.debug(this.connection.logTag, "5 sec timeout, connectionState == ConnectionState.INITIAL => connectionFinished()");
            this.connection.finishConnection();
        }
       return kotlin.Unit.INSTANCE;
    }
}
