package app.core3;

import h9.Logger;

// Finishes the connection if it is still in its initial state when the timeout fires
public final class TimeoutHandler extends fa.i_2 implements ea.a_2 {
    public TimeoutHandler(PingGattCallback gc) {
        super(0);
        this.connection = gc;
    }

    public final PingGattCallback connection;

    @Override
    public final Object e() {
        // Acts only while connectionState is still 1, which the log calls the initial state; in
        // any other state the call just returns.
        if (this.connection.connectionState == 1) {
            Logger.debug(this.connection.logTag, "5 sec timeout, connectionState == ConnectionState.INITIAL => connectionFinished()");
            this.connection.finishConnection();
        }
       return t9.n_2.a;
    }
}
