package app.core3;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Arrays;

import app.common.ScheduledTask;
import app.log.LoggerKt;

/**
 * Runs when a connection attempt ends, with or without a ping result.
 */
public final class ConnectionFinishedLambda extends fa.i_2 implements ea.l_2 {
    public final BleScanner scanner;
    public final String hostingId;

    public ConnectionFinishedLambda(BleScanner bleScanner, String str) {
        super(1);
        this.scanner = bleScanner;
        this.hostingId = str;
    }

    @Override
    public final Object invoke(Object obj) {
        PingResult pingResult = (PingResult) obj;
        BleScanner session = this.scanner;
        LoggerKt.log(session.logTag, "onConnectionFinished");
        String logTag = session.logTag;
        if (pingResult != null) {
            LoggerKt.log(logTag, "minPingResult != null");
            String localDeviceName = session.localDeviceName;

            fa.h_2.f(localDeviceName, "sessionId");
            String hostingIdValue = this.hostingId;
            fa.h_2.f(hostingIdValue, "hostingId");

            // The document is keyed by the local device name, and the hosting id is stored inside
            // the entry.
            com.google.firebase.firestore.a_2 doc = FirebaseFirestore.b().a("sessions").f(localDeviceName);

            // reverseSyncs gets a one-element list holding hostingId, both device times and the
            // ping.
            Object[] entries = new Object[1];
            t9.g_2[] pairs = new t9.g_2[4];
            pairs[0] = new t9.g_2<>("hostingId", hostingIdValue);
            pairs[1] = new t9.g_2<>("joiningDeviceTime", pingResult.joiningDeviceTime);
            pairs[2] = new t9.g_2<>("hostingDeviceTime", pingResult.hostingDeviceTime);
            pairs[3] = new t9.g_2<>("ping", pingResult.ping);
            entries[0] = u9.i_2.B0(pairs);

            doc.f(new t6.k_2.b_2(Arrays.asList(entries)), "reverseSyncs");
        }

        LoggerKt.log(logTag, "reconnectBle()");
        // Reconnects even without a result. Scanning stops, and ReconnectAction is scheduled 2000
        // ms later and kept in pendingTasks.
        session.stopScanning2();
        ReconnectAction reconnect = new ReconnectAction(session);
        ScheduledTask task = session.activity.scheduleDelayed(2000L, reconnect);
        session.pendingTasks.add(task);

        return t9.n_2.a;
    }
}
