package app.ble;

import com.google.firebase.firestore.FirebaseFirestore;

import app.core3.BleHostService;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Runs when the synchronization time is up. If the session is still not synced,
 * flags a Bluetooth problem on it in Firestore, stops the BLE host and waits for
 * Bluetooth to be turned on again.
 */
public final class SessionTimeoutAction extends Lambda implements Function0
{
	public final BleSyncActivity owner;
	public final String sessionId;

	@Override
	public final Object invoke()
	{
		boolean btMode = owner.autoStart;
		// This runs on every timeout, before the synced check, with 70_000_000 when autoStart is
		// set and 100_000_000 otherwise.
		owner.submitBestPing(false, btMode ? 70_000_000L : 100_000_000L);
		if (!owner.synced && owner.autoStart)
		{
			// autoStart is cleared first, so later timeouts for this owner only submit the ping.
			owner.autoStart = false;
			String sessionId = this.sessionId;
			Intrinsics.checkNotNullParameter(sessionId, "sessionId");
			FirebaseFirestore.getInstance().collection("sessions").document(sessionId).update("bluetoothProblem", Boolean.TRUE);
			owner.stopScanning();
			BleHostService bleHostService = owner.bleHostService;
			if (bleHostService == null) Intrinsics.throwUninitializedPropertyAccessException("bleHostService");
			bleHostService.stop();
			owner.onReadyToSync();
			BluetoothStateReceiver bluetoothStateReceiver = owner.bluetoothStateReceiver;
			if (bluetoothStateReceiver == null) Intrinsics.throwUninitializedPropertyAccessException("bluetoothStateReceiver");
			// Ignored if a callback is already pending, so only one BleRestartAction waits for
			// Bluetooth.
			bluetoothStateReceiver.register(owner, new BleRestartAction(owner));
		}
		return Unit.INSTANCE;
	}

	public SessionTimeoutAction(BleSyncActivity owner, String sessionId)
	{
		super(0);
		this.owner = owner;
		this.sessionId = sessionId;
	}
}
