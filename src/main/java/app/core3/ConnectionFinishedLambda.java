/*
 * Runs when a BLE connection attempt finishes. With a ping result, it appends the timing to the
 * session document in Firestore and records the hosting id. In every case it then stops scanning
 * and schedules a reconnect two seconds later, adding that task to the scanner's pendingTasks
 * list.
 */
package app.core3;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Arrays;

import tasks.CancelableTask;
import util.LoggerKt;

public final class ConnectionFinishedLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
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
        BleScanner scanner = this.scanner;
        LoggerKt.log(scanner.logTag, "onConnectionFinished");
        String logTag = scanner.logTag;
        // A null result skips both the upload and the hosting-id record, but the reconnect below
        // still runs.
        if (pingResult != null) {
            LoggerKt.log(logTag, "minPingResult != null");
            String localDeviceName = scanner.localDeviceName;

            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(localDeviceName, "sessionId");
            String hostingIdValue = this.hostingId;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hostingIdValue, "hostingId");

            com.google.firebase.firestore.DocumentReference doc = FirebaseFirestore.getInstance().collection("sessions").document(localDeviceName);

            Object[] entries = new Object[1];
            kotlin.Pair[] pairs = new kotlin.Pair[4];
            pairs[0] = new kotlin.Pair<>("hostingId", hostingIdValue);
            pairs[1] = new kotlin.Pair<>("joiningDeviceTime", pingResult.joiningDeviceTime);
            pairs[2] = new kotlin.Pair<>("hostingDeviceTime", pingResult.hostingDeviceTime);
            pairs[3] = new kotlin.Pair<>("ping", pingResult.ping);
            entries[0] = kotlin.collections.MapsKt.mapOf(pairs);

            // arrayUnion adds the map to reverseSyncs only if an equal map is not already present.
            // The document is keyed by the scanner's local device name, and the update is not
            // awaited.
            doc.update("reverseSyncs", com.google.firebase.firestore.FieldValue.arrayUnion(entries));
            scanner.connectedHostingIds.add(hostingIdValue);
        }

        LoggerKt.log(logTag, "reconnectBle()");
        scanner.stopScanning();
        ReconnectAction reconnect = new ReconnectAction(scanner);
        // ReconnectAction runs after a 2000 ms delay, by which time scanning has already been
        // stopped above.
        CancelableTask task = scanner.activity.scheduleDelayed(2000L, reconnect);
        scanner.pendingTasks.add(task);

        return kotlin.Unit.INSTANCE;
    }
}
