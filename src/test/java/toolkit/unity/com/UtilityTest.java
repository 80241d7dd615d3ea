package toolkit.unity.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.unity3d.player.UnityHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.internal.DisplayConfig;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
	@Test
	public void setClipboardTextMakesItThePrimaryClip() {
		UnityHost.start();
		new Utility().SetClipboardText("copied");
		ClipboardManager clips = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copied", clips.getPrimaryClip().getItemAt(0).getText());
	}

	@Test
	public void adjustRefreshRateSetsTheFocusedSurfaceTo60() {
		UnityHost.PlayerView view = UnityHost.start();
		new Utility().AdjustRefreshRate();
		assertEquals(60f, view.surface.frameRate, 0f);

		// With the player view unfocused, the surface's rate stays at its default of 0, so no rate
		// was applied.
		view = UnityHost.start();
		view.setFocusable(false);
		view.clearFocus();
		new Utility().AdjustRefreshRate();
		assertEquals(0f, view.surface.frameRate, 0f);

		// When another view takes focus, the player surface is left at 0 as well.
		view = UnityHost.start();
		FrameLayout layout = new FrameLayout(view.getContext());
		layout.setFocusableInTouchMode(true);
		UnityPlayer.currentActivity.setContentView(layout);
		layout.requestFocus();
		new Utility().AdjustRefreshRate();
		assertEquals(0f, view.surface.frameRate, 0f);
	}

	/**
	 * Every mode has height 1920, so only the width and the rate tell the modes apart.
	 */
	private static Display.Mode mode(int id, int width, float rate) {
		return ShadowDisplayManager.ModeBuilder.modeBuilder(id).setWidth(width).setHeight(1920).setRefreshRate(rate).build();
	}

	/**
	 * Stores modeId as the window's preference, runs AdjustRefreshRate on a fresh host and returns
	 * the preference it leaves.
	 */
	private static int adjustFromMode(int modeId) {
		UnityHost.start();
		Window window = UnityPlayer.currentActivity.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.preferredDisplayModeId = modeId;
		window.setAttributes(params);
		new Utility().AdjustRefreshRate();
		return window.getAttributes().preferredDisplayModeId;
	}

	@Test
	public void adjustRefreshRateBeforeApi30PicksTheSameWidthModeNearest60() {
		// Faking SDK 29 makes Utility take its pre-API-30 branch.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
		Display.Mode[] modes = {mode(1, 720, 60), mode(2, 1080, 120), mode(3, 1080, 90), mode(4, 1080, 60)};
		ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, modes);
		// The display runs at mode 2, and the window has no preferred mode yet.
		Consumer<DisplayConfig> current = config -> { config.modeId = 2; config.supportedModes = modes; };
		ReflectionHelpers.callStaticMethod(ShadowDisplayManager.class, "changeDisplay",
				ClassParameter.from(int.class, Display.DEFAULT_DISPLAY), ClassParameter.from(Consumer.class, current));
		// The current mode 2 is 1080 wide, so the candidates are modes 2, 3 and 4, at 120, 90 and
		// 60. Mode 4 is nearest 60. Mode 1 runs at 60 but is 720 wide, so it is never picked.
		assertEquals(4, adjustFromMode(0));
		assertEquals(4, adjustFromMode(2));
		assertEquals(4, adjustFromMode(4));
		// An id matching no supported mode is left as 9.
		assertEquals(9, adjustFromMode(9));
	}

	@Test
	public void getActivityKeepsOnlyAFoundActivity() {
		UnityPlayer.currentActivity = null;
		Utility utility = new Utility();
		assertNull(utility.getActivity());
		UnityHost.start();
		Activity found = UnityPlayer.currentActivity;
		assertSame(found, utility.getActivity());
		// Clearing the field after a successful lookup still returns the first activity, so
		// Utility keeps it.
		UnityPlayer.currentActivity = null;
		assertSame(found, utility.getActivity());
	}
}
