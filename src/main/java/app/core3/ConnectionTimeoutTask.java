/*
 * A no-argument function object that, when invoked, logs a timeout and calls finishConnection() on
 * the PingGattCallback it holds, then returns Unit.
 */
package app.core3;

import util.Logger;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ConnectionTimeoutTask extends Lambda implements Function0 {
    public final PingGattCallback connection;

    public ConnectionTimeoutTask(PingGattCallback connection) {
        super(0);
        this.connection = connection;
    }

    @Override
    public final Object invoke() {
        PingGattCallback connection = this.connection;
        Logger.debug(connection.logTag, "12 sec timeout => connectionFinished()");
        // No connection state is checked first, unlike DisconnectTimeoutTask.
        connection.finishConnection();
        return Unit.INSTANCE;
    }
}
