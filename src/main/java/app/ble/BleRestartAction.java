package app.ble;

import app.core3.BleHostService;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Runs once Bluetooth is back on: resets the session state and restarts the BLE host.
 */
public final class BleRestartAction extends Lambda implements Function0
{
	public final BleSyncActivity owner;

	@Override
	public final Object invoke()
	{
		// Clears joinedSessionId, so any SyncRunnable that runs after this fails its null check.
		owner.timeoutScheduled = false;
		owner.joinedSessionId = null;
		// Runs as the Bluetooth-on callback that SessionTimeoutAction registers, so at most once
		// per registration.
		owner.reconnect(owner.gatt);
		BleHostService bleHostService = owner.bleHostService;
		if (bleHostService == null) Intrinsics.throwUninitializedPropertyAccessException("bleHostService");
		bleHostService.start();
		owner.onConnectionLost();
		return Unit.INSTANCE;
	}

	public BleRestartAction(BleSyncActivity owner)
	{
		super(0);
		this.owner = owner;
	}
}
