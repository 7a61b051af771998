/*
 * A no-argument function object that, when invoked, finishes the shared PingGattCallback
 * connection only while it is still disconnecting, and returns Unit in either case.
 */
package app.core3;

import util.Logger;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DisconnectTimeoutTask extends Lambda implements Function0 {
    /**
     * Its connectionState is read when invoke runs, not at construction, so state changes made in
     * between decide the outcome.
     */
    public final PingGattCallback connection;

    public DisconnectTimeoutTask(PingGattCallback connection) {
        super(0);
        this.connection = connection;
    }

    @Override
    public final Object invoke() {
        PingGattCallback connection = this.connection;
        // Only a connection still DISCONNECTING is finished here. If the disconnect already
        // completed, this timeout does nothing.
        if (connection.connectionState == ConnectionState.DISCONNECTING) {
            Logger.debug(connection.logTag, "2 sec timeout for disconnecting, connectionState == ConnectionState.DISCONNECTING => connectionFinished()");
            connection.finishConnection();
        }

        return Unit.INSTANCE;
    }

}
