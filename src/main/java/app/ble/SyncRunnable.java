package app.ble;

import kotlin.jvm.internal.Intrinsics;

/**
 * Reports the synchronization result to the activity.
 */
public final class SyncRunnable implements Runnable
{
	public final BleSyncActivity owner;
	public final long startMillis;
	public final long endMillis;
	public final String deviceName;
	public final BleSyncActivity.SyncEntry syncData;

	@Override public void run()
	{
		// The session id and protocolCode are read when the runnable runs, not when it is built,
		// and joinedSessionId must be non-null by then.
		String sessionId = owner.joinedSessionId;
		Intrinsics.checkNotNull(sessionId);
		owner.onSyncComplete(deviceName, startMillis, endMillis, owner.protocolCode, sessionId, syncData.isFallback());
	}

	public SyncRunnable(BleSyncActivity owner, long startMillis, long endMillis, String deviceName, BleSyncActivity.SyncEntry syncData)
	{
		this.owner = owner;
		this.startMillis = startMillis;
		this.endMillis = endMillis;
		this.deviceName = deviceName;
		this.syncData = syncData;
	}
}
