/*
 * Stores the SNTP time difference in the owner's lastSyncTime and logs it with the ping; errors
 * are dropped, leaving lastSyncTime unchanged.
 */
package app.ble;

import android.util.Log;

import app.core3.SntpClient;

public final class SntpTimeListener implements SntpClient.SntpCallback
{
	public final MultiSessionActivity owner;

	public SntpTimeListener(MultiSessionActivity owner) { this.owner = owner; }

	@Override
	public final void onError(Exception e) { }

	@Override
	public final void onResult(Long timeDiff, Long ping)
	{
		// Unboxing throws NullPointerException if timeDiff or ping arrives null.
		long timeDiffValue = timeDiff;
		long pingValue = ping;
		Log.d("debugtmp", "SNTP timeDiff " + timeDiffValue);
		Log.d("debugtmp", "SNTP Ping " + pingValue);
		owner.lastSyncTime = timeDiffValue;
	}
}
