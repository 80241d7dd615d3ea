// Stand-in for the Unity app that loads the plug-in, run under Robolectric as the Android host:
// mvn test -Dtest=UnityHost -Dtext="some text"
package com.unity3d.player;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import toolkit.unity.com.Utility;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	// Stands in for the renderer's surface: keeps the frame rate that it is given.
	public static class PlayerSurface extends Surface {
		public float frameRate;

		PlayerSurface() { super(new SurfaceTexture(0)); }

		@Override
		public void setFrameRate(float frameRate, int compatibility) { this.frameRate = frameRate; }
	}

	// The player's view, as Unity makes it the activity's content with focus.
	public static class PlayerView extends SurfaceView {
		public final PlayerSurface surface = new PlayerSurface();
		private final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Surface getSurface() { return surface; }
		};

		public PlayerView(Context context) { super(context); }

		@Override
		public SurfaceHolder getHolder() { return holder; }
	}

	public static PlayerView start() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PlayerView view = new PlayerView(activity);
		view.setFocusableInTouchMode(true);
		activity.setContentView(view);
		view.requestFocus();
		UnityPlayer.currentActivity = activity;
		return view;
	}

	@Test
	public void run() {
		PlayerView view = start();
		Utility utility = new Utility();
		utility.SetClipboardText(System.getProperty("text"));
		ClipboardManager clips = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		System.out.println("Clipboard: " + clips.getPrimaryClip().getItemAt(0).getText());
		utility.AdjustRefreshRate();
		System.out.println("Frame rate: " + view.surface.frameRate);
	}
}
