package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.core3.LifecycleDispatcher;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * BroadcastReceiver that listens for Bluetooth state changes.
 * When Bluetooth is turned ON, invokes the callback once and unregisters itself.
 */
public final class BluetoothStateReceiver extends BroadcastReceiver
{
	/**
	 * Cleared after the first STATE_ON, which lets register accept a new callback.
	 */
	public Function0<Unit> onTurnedOn;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(intent, "intent");

		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()))
		{
			// ERROR is the default, so an intent without EXTRA_STATE never counts as STATE_ON.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			if (state == BluetoothAdapter.STATE_ON)
			{
				Function0<Unit> callback = onTurnedOn;
				// The receiver unregisters itself at the first STATE_ON, so each registration
				// fires the callback at most once, and before it, so the callback may register again.
				context.unregisterReceiver(this);
				onTurnedOn = null;
				if (callback != null) callback.invoke();
			}
		}
	}

	/**
	 * Registers this receiver with the given activity and a callback to invoke
	 * when Bluetooth is turned on, and hands a lifecycle observer for it to the
	 * activity. Does nothing while a callback is already pending.
	 */
	public final void register(MultiSessionActivity activity, Function0<Unit> onTurnedOnCallback)
	{
		Intrinsics.checkNotNullParameter(activity, "activity");
		// While a callback is pending, a second call keeps the first callback and registers
		// nothing.
		if (onTurnedOn != null) return;
		onTurnedOn = onTurnedOnCallback;
		activity.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		activity.getLifecycle().addObserver(new LifecycleDispatcher(3, activity, this));
	}
}
