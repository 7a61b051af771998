/*
 * Scans for Bluetooth LE advertisements from other devices in the same session protocol and opens
 * a GATT connection to the first compatible one. The scan callback passes each result to
 * handleScanResult. That method finds a marker, an 8-character session id and a version in the raw
 * advertising bytes, requires the same major and minor version, and skips ids already in
 * connectedHostingIds. It then creates a PingGattCallback, connects it and schedules timeout
 * checks at 5 and 12 seconds. The scanning flag gates both callbacks; stopScanning clears it,
 * stops the platform scan and cancels the pending retries.
 */
package app.core3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import app.ble.MultiSessionActivity;
import camera.CameraActivity;
import util.Logger;
import util.CancellableTask;
import app.util.DelayUtils;
import tasks.CancelableTask;
import app.version.SemanticVersion;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BleScanner {

	    /**
	     * Not used by the scanner itself; it is handed to each PingGattCallback.
	     */
	    public final int clockType;

	    public final BluetoothAdapter bluetoothAdapter;

	    public final String localDeviceName;

	    public final MultiSessionActivity activity;

	    public boolean scanning;

	    public final String logTag;

	    public final LinkedList<CancellableTask<?>> pendingTasks;

	    public final LinkedHashSet<String> connectedHostingIds;

	    public final ScanSettings scanSettings;

	    public final ScanCallback scanCallback;

	    /**
	     * While this is non-null, handleScanResult starts no further connection, so at most one
	     * connection is set up at a time.
	     */
	    public PingGattCallback deviceConnection;

	    public static final void handleScanResult(BleScanner scanner, ScanResult result) {
	        // Stays empty when the record is missing or decoding throws, so the pattern cannot
	        // match and the result is ignored.
	        String advertisement = "";
	        try {
	            ScanRecord scanRecord = result.getScanRecord();
	            kotlin.jvm.internal.Intrinsics.checkNotNull(scanRecord);
	            byte[] bytes = scanRecord.getBytes();
	            Charset charset = kotlin.text.Charsets.UTF_8;
	            // Decodes all raw advertising bytes as UTF-8. Non-text bytes turn into replacement
	            // characters, but an ASCII marker run stays intact.
	            advertisement = new String(bytes, charset);
	        } catch (Exception ignored) {
	        }
	        // "pFsE" marker, an 8-character session id, then a version number
	        Pattern pattern = Pattern.compile("(pFsE)[a-zA-Z0-9]{8}[0-9]+\\.[0-9]+\\.[0-9]+");
	        if (pattern.matcher(advertisement).find()) {
	            Matcher matcher = pattern.matcher(advertisement);
	            // A fresh matcher with find(0) searches from the start, so the group is the first
	            // match in the advertisement.
	            matcher.find(0);
	            String matched = matcher.group();
	            // The session id is the 8 characters after the 4-character marker, and the rest is
	            // the version. For example, pFsEab12CD341.4.0 gives session ab12CD34 and version
	            // 1.4.0.
	            String otherDeviceSession = matched.substring(4, 12);
	            String otherVersion = matched.substring(12);
	            String localVersion = DelayUtils.getAppVersion(scanner.activity);
	            if (scanner.deviceConnection == null) {
	                SemanticVersion local;
	                SemanticVersion other;
	                try {
	                    local = SemanticVersion.parse(localVersion);
	                    other = SemanticVersion.parse(otherVersion);
	                } catch (Exception e) {
	                    // An unparsable local or remote version drops this result without
	                    // connecting.
	                    return;
	                }
	                // only connect to devices with the same major and minor version
	                if (local.major == other.major && local.minor == other.minor) {
	                    Set<String> hostingIds = scanner.connectedHostingIds;
	                    if (!hostingIds.contains(otherDeviceSession)) {
	                        boolean contains = hostingIds.contains(otherDeviceSession);
	                        String tag = scanner.logTag;
	                        if (contains) {
	                            Logger.log(tag, "connectedHostingIds.contains(otherDeviceSession)");
	                        } else {
	                            // Only ids absent from connectedHostingIds reach this point.
	                            Logger.log(tag, "setting up deviceConnectionService");
	                            MultiSessionActivity sessionActivity = scanner.activity;
	                            BluetoothDevice device = result.getDevice();
	                            ConnectionFinishedLambda connectionListener = new ConnectionFinishedLambda(scanner, otherDeviceSession);
	                            PingGattCallback connection = new PingGattCallback(sessionActivity, device, otherDeviceSession, scanner.clockType, connectionListener);
	                            scanner.deviceConnection = connection;
	                            Logger.log(connection.logTag, "connect()");
	                            BluetoothDevice remoteDevice = connection.device;
	                            CameraActivity context = connection.activity;
	                            // connectGatt with autoConnect false makes a direct connection
	                            // attempt, and the connection object receives its own GATT
	                            // callbacks.
	                            connection.myGatt = remoteDevice.connectGatt(context, false, connection);
	                            // Both timeout tasks go into the connection's pendingTasks so it
	                            // can cancel them later.
	                            CancelableTask connectionCheck = context.scheduleDelayed(5000L, new TimeoutHandler(connection));
	                            LinkedList scheduledTasks = connection.pendingTasks;
	                            scheduledTasks.add(connectionCheck);
	                            scheduledTasks.add(context.scheduleDelayed(12000L, new ConnectionTimeoutTask(connection)));
	                        }
	                    }
	                }
	            }
	        }
	    }

	    public BleScanner(int clockType, BluetoothAdapter bluetoothAdapter, String localDeviceName, MultiSessionActivity activity) {
	        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "activity");
	        this.clockType = clockType;
	        this.bluetoothAdapter = bluetoothAdapter;
	        this.localDeviceName = localDeviceName;
	        this.activity = activity;
	        this.logTag = "bluetypJS";
	        this.pendingTasks = new LinkedList<>();
	        this.connectedHostingIds = new LinkedHashSet<>();
	        // Low-latency mode scans continuously, trading battery use for faster discovery.
	        ScanSettings build = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
	        this.scanSettings = build;
	        this.scanCallback = new ScanCallback() {
	            @Override
	            public void onScanFailed(int errorCode) {
	                // Failures that arrive after stopScanning do not restart the scan.
	                if (!scanning) {
	                    return;
	                }
	                // Retries after 2 s while scanning is still set, so a failure that repeats does not
	                // keep the main thread busy. stopScanning cancels the retry.
	                pendingTasks.add(activity.scheduleDelayed(2000L, () -> {
	                    startBleScan();
	                    return null;
	                }));
	                Logger.log(logTag, "onScanFailed()");
	            }

	            @Override
	            public void onScanResult(int callbackType, ScanResult result) {
	                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "result");
	                // Results that arrive after stopScanning are dropped.
	                if (!scanning) {
	                    return;
	                }
	                ScanRecord scanRecord = result.getScanRecord();
	                if (scanRecord != null) {
	                    try {
	                        // Exceptions are swallowed so a malformed advertisement cannot escape
	                        // into the Bluetooth callback.
	                        handleScanResult(BleScanner.this, result);
	                    } catch (Exception ignored) {
	                    }
	                }
	            }
	        };
	    }

	    public final void startBleScan() {
	        Logger.log(this.logTag, "startBleScan()");
	        try {
	            // Null filters report every advertisement. scanning becomes true only if startScan
	            // returns without throwing, so a failed start leaves callbacks ignored.
	            this.bluetoothAdapter.getBluetoothLeScanner().startScan(null, this.scanSettings, this.scanCallback);
	            this.scanning = true;
	        } catch (Exception ignored) {
	        }
	    }

	    public final void stopScanning() {
	        Logger.log(this.logTag, "stopScanning()");
	        // The flag is cleared before stopScan so callbacks racing with the stop are already
	        // ignored.
	        this.scanning = false;
	        try {
	            this.bluetoothAdapter.getBluetoothLeScanner().stopScan(this.scanCallback);
	        } catch (Exception ignored) {
	        }
	        LinkedList<CancellableTask<?>> tasks = this.pendingTasks;
	        Iterator<CancellableTask<?>> iterator = tasks.iterator();
	        while (iterator.hasNext()) {
	            // Tasks are marked cancelled rather than removed from the scheduler, then the list
	            // is emptied.
	            iterator.next().cancelled = true;
	        }
	        tasks.clear();
	    }
}
