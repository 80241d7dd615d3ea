/*
 * Finds the running Unity activity by reflection and uses it to copy text to the system clipboard
 * and to steer the display refresh rate toward 60 Hz. getActivity caches the activity on first
 * success, and every other method reaches system services and the window through it.
 * AdjustRefreshRate picks a path by API level. On Android R and later it calls
 * SurfaceSetFrameRate, which registers a display listener once and asks the focused SurfaceView's
 * surface for 60 fps. On M through Q it instead chooses a display mode of the same physical width
 * whose rate is nearest 60 Hz.
 */
package toolkit.unity.com;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class Utility{

	 /**
	  * Filled lazily by getActivity and reused afterwards; while it is null, each call repeats the
	  * reflective lookup.
	  */
	 private Activity _unityActivity;
	 private DisplayManager.DisplayListener _displayListener;
	 
	 /**
	  * Tries UnityPlayer first. The second class is tried only when the first class is not found,
	  * not when its field is missing or unreadable. If no lookup succeeds, null is returned, and
	  * callers use the result without a check.
	  */
	 Activity getActivity(){
        if(_unityActivity  == null){
            Class<?> playerClass = null;
            try {
                playerClass = Class.forName("com.unity3d.player.UnityPlayer");
                Field activityField = playerClass.getDeclaredField("currentActivity");
                _unityActivity =  (Activity) activityField.get(playerClass);
            }
            catch (ClassNotFoundException e ) {
                try {
                    playerClass = Class.forName("com.unity3d.player.UnityPlayerNativeActivity");
                    Field activityField = playerClass.getDeclaredField("currentActivity");
                    _unityActivity =  (Activity) activityField.get(playerClass);
                }
                catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException p ) {
                }
            } catch (IllegalAccessException e) {
                
            } catch (NoSuchFieldException e) {
             
            }

        }
        return _unityActivity;
    }

	public void SetClipboardText(String text)
	{
		ClipboardManager clips = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip has a null label and carries only the given text.
		ClipData clipData = ClipData.newPlainText(null, text);
		clips.setPrimaryClip(clipData);
	}

	/**
	 * The annotation only marks the API level. AdjustRefreshRate calls this only when the SDK is
	 * at least R.
	 */
	@TargetApi(Build.VERSION_CODES.R)
	public void SurfaceSetFrameRate()
	{
		System.out.println("In SurfaceSetFrameRate");
		final DisplayManager displayManager = (DisplayManager)getActivity().getSystemService(Context.DISPLAY_SERVICE);
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one.
		// The listener is registered once, so repeated calls don't add more.
		if (_displayListener == null) {
			_displayListener = new DisplayManager.DisplayListener() {
				@Override
				public void onDisplayAdded(int displayId) {}

				@Override
				public void onDisplayRemoved(int displayId) {}

				@Override
				public void onDisplayChanged(int displayId) { Display display = displayManager.getDisplay(displayId); int state = display.getState(); }
			};
			displayManager.registerDisplayListener(_displayListener, new Handler());
		}

		// The focus may be null or some other view; instanceof is false for null, so in those
		// cases nothing is requested.
		View focus = getActivity().getWindow().getCurrentFocus();
		SurfaceView sv = focus instanceof SurfaceView ? (SurfaceView) focus : null;
		if (sv != null) {
			System.out.println("Surface.SetFrameRate 60");
    			// The frame rate is a request to the system, with default compatibility, for 60
    			// fps on this surface only.
    			sv.getHolder().getSurface().setFrameRate(60, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
		}	
	}


	public void AdjustRefreshRate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            System.out.println("Call SurfaceSetFrameRate");
		SurfaceSetFrameRate();
        }
        else{
            // Display modes and preferredDisplayModeId need API M, so older devices take neither
            // branch and nothing changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int RefreshRate60 = 60;
                WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                Window window = getActivity().getWindow();
                Display.Mode[] SupportedModes = display.getSupportedModes();
                for(int i =0;i<SupportedModes.length;i++)
                {
                    System.out.println("SupportedMode[ " + SupportedModes[i].getModeId() + " ]:RefreshRate  = " +  SupportedModes[i].getRefreshRate() + ",PhysicalWidth = " + SupportedModes[i].getPhysicalWidth());
                }
                
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // A preferred id of 0 means that none is set, so the display's current mode is used.
                // If no supported mode has this id, the rate stays at the default 60 below and no
                // mode is changed.
                int CurDisplayModeId = layoutParams.preferredDisplayModeId != 0 ? layoutParams.preferredDisplayModeId : display.getMode().getModeId();
                System.out.println("CurDisplayModeId  = " + CurDisplayModeId  );
    
                int PhysicalWidth = 0;
                float CurRefreshRate = RefreshRate60;
                for(int i =0;i<SupportedModes.length;i++)
                {
                    if(SupportedModes[i].getModeId() == CurDisplayModeId)
                    {
                        CurRefreshRate = SupportedModes[i].getRefreshRate();
                        PhysicalWidth =  SupportedModes[i].getPhysicalWidth();
                        break;
                    }
                }
    
                float Distance = 0;
                // Only rates above 60 are lowered; a mode at or below 60 Hz leaves the window as
                // it is.
                if(CurRefreshRate > RefreshRate60)
                {
                    Distance = Math.abs(CurRefreshRate  - RefreshRate60);
                    int ModeId = CurDisplayModeId;
                    
                    // Pick the mode of the same width whose refresh rate is closest to 60 Hz
                    for(int i =0;i<SupportedModes.length;i++)
                    {
                        // Matching the physical width keeps the resolution and changes only the
                        // refresh rate.
                        if(SupportedModes[i].getPhysicalWidth() == PhysicalWidth)
                        {
                            float TargetDistance = Math.abs(SupportedModes[i].getRefreshRate()  - RefreshRate60);
                            // Distance starts at the current mode's gap, so a mode wins only if it
                            // is strictly closer, and ties keep the earlier mode. For example,
                            // with the current mode 2 at 120 Hz and width 1080, and modes 1 at 60
                            // Hz and 3 at 90 Hz of the same width: the start gap is 60, mode 1
                            // gives 0 and is picked, and mode 3 gives 30 and is rejected.
                            if(TargetDistance < Distance)
                            {
                                Distance = TargetDistance;
                                ModeId = SupportedModes[i].getModeId();
                            }
                        }   
                    }
    
    
                    // The id can still equal the current mode when nothing is closer;
                    // setAttributes is needed for the window to apply the edited params.
                    layoutParams.preferredDisplayModeId = ModeId;
                    window.setAttributes(layoutParams);
                    System.out.println("Chang preferredDisplayModeId = " + ModeId);
                }              
            }
        }




	}
}
