/*
 * Starts a muted, looping background video once the MediaPlayer has prepared it. Kind 0 treats the
 * host as a JoinSessionActivity and starts its videoView; any other kind treats it as a
 * ConfigurationActivity and starts the view in its binding.
 */
package app.ble;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.bralator.photofinish.view.connection.JoinSessionActivity;
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity;

import app.databinding.ConfigurationBinding;
import kotlin.jvm.internal.Intrinsics;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener
{
	public final int kind;
	public final MultiSessionActivity host;

	public VideoPreparedListener(MultiSessionActivity host, int kind)
	{
		this.kind = kind;
		this.host = host;
	}

	@Override public void onPrepared(MediaPlayer mp)
	{
		switch (kind)
		{
		case 0:
			{
				// The cast throws ClassCastException if the host is not the activity type this
				// kind expects.
				JoinSessionActivity activity = (JoinSessionActivity) host;
				Intrinsics.checkNotNullParameter(activity, "this$0");
				// Looping and zero volume on both channels are set before start, so the clip
				// repeats without end and plays no sound.
				mp.setLooping(true);
				mp.setVolume(0.0F, 0.0F);
				VideoView videoView = activity.videoView;
				if (videoView == null) Intrinsics.throwUninitializedPropertyAccessException("videoView");
				videoView.start();
			}
			return;
		default:
			{
				ConfigurationActivity activity = (ConfigurationActivity) host;
				Intrinsics.checkNotNullParameter(activity, "this$0");
				mp.setLooping(true);
				mp.setVolume(0.0F, 0.0F);
				ConfigurationBinding binding = activity.binding;
				if (binding == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
				binding.videoView.start();
			}
			return;
		}
	}
}
