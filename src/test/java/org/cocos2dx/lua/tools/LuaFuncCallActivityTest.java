/*
 * Tests the base activity's Lua bridge: the soft-keyboard watcher on the decor view, the listener
 * registry behind dispatchLuaEvent, the hiding of the system bars, and numbered Lua callbacks. The
 * keyboard is simulated by swapping the activity's private wm field for a window manager whose
 * display is taller, then firing a global layout so the watcher measures again.
 */
package org.cocos2dx.lua.tools;

import static org.junit.Assert.assertEquals;

import android.hardware.display.DisplayManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.pririfen.third.Game;
import com.pririfen.third.ThirdActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;

public class LuaFuncCallActivityTest extends Game {
    /**
     * The system UI visibility flags the activity sets, compared whole, so any extra or missing
     * flag fails.
     */
    private static final int HIDDEN_BARS = 5894;

    /**
     * Robolectric's views see the whole screen as their visible frame, and the listener measures
     * that frame against the display of its window manager: a display taller by the keyboard's
     * height is what it sees when the keyboard takes that much of the screen.
     */
    private void keyboard(int height) {
        WindowManager wm = activity.getWindowManager();
        if (height > 0) {
            // The display height is the default height plus the keyboard height, e.g. 640 plus 426
            // gives "h1066dp".
            int display = ShadowDisplayManager.addDisplay("h" + (wm.getDefaultDisplay().getHeight() + height) + "dp");
            wm = activity.createDisplayContext(activity.getSystemService(DisplayManager.class).getDisplay(display)).getSystemService(WindowManager.class);
        }
        // The watcher measures against this private field; passing a height of 0 restores the
        // activity's own window manager.
        ReflectionHelpers.setField(activity, "wm", wm);
        // Forces the watcher's check at once instead of waiting for a real layout.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void keyboardFlipsNotify() {
        launch(true);
        LuaFuncCallActivity.setEditCallback(7);
        List<String> seen = new ArrayList<>();
        LuaFuncCallActivity.OnSoftKeyboardStateChangedListener listener = (visible, height) -> seen.add(visible + " " + height);
        activity.addSoftKeyboardChangedListener(listener);
        // Two thirds of the screen, large enough to count as a shown keyboard.
        int height = activity.getWindowManager().getDefaultDisplay().getHeight() * 2 / 3;
        keyboard(height);
        // A repeated state reports nothing; only changes are reported.
        keyboard(height);
        // Showing the keyboard sends nothing to Lua; only hiding calls the edit callback, with
        // false.
        assertEquals(Arrays.asList(), lua());
        keyboard(0);
        keyboard(0);
        assertEquals(Arrays.asList("function 7: false"), lua());
        activity.removeSoftKeyboardChangedListener(listener);
        keyboard(height);
        // After removal, the listener misses the last change.
        assertEquals(Arrays.asList("true " + height, "false 0"), seen);
    }

    @Test
    public void luaEventsReachTheirListener() {
        // Listeners are looked up by event name, and the listener's return value is the reply.
        LuaFuncCallActivity.addLuaEventListener("buy", (event, msg) -> event + ":" + msg);
        assertEquals("buy:gems", LuaFuncCallActivity.dispatchLuaEvent("{\"event\":\"buy\",\"msg\":\"gems\"}"));
        // An unknown event, a missing msg or text that is not JSON all get "{}".
        assertEquals("{}", LuaFuncCallActivity.dispatchLuaEvent("{\"event\":\"sell\",\"msg\":\"gems\"}"));
        assertEquals("{}", LuaFuncCallActivity.dispatchLuaEvent("{\"event\":\"buy\"}"));
        assertEquals("{}", LuaFuncCallActivity.dispatchLuaEvent("not json"));
        LuaFuncCallActivity.removeLuaEventListener("buy");
        assertEquals("{}", LuaFuncCallActivity.dispatchLuaEvent("{\"event\":\"buy\",\"msg\":\"gems\"}"));
    }

    @Test
    public void navigationBarStaysHidden() {
        // The flags are already set by onCreate, before the window gains focus.
        assertEquals(HIDDEN_BARS, Robolectric.buildActivity(ThirdActivity.class).create().get().getWindow().getDecorView().getSystemUiVisibility());
        View decor = launch(true).getWindow().getDecorView();
        decor.setSystemUiVisibility(0);
        // Losing focus leaves the flags alone; gaining focus or resuming sets them again.
        activity.onWindowFocusChanged(false);
        assertEquals(0, decor.getSystemUiVisibility());
        activity.onWindowFocusChanged(true);
        assertEquals(HIDDEN_BARS, decor.getSystemUiVisibility());
        decor.setSystemUiVisibility(0);
        controller.pause().resume();
        assertEquals(HIDDEN_BARS, decor.getSystemUiVisibility());
    }

    @Test
    public void callbackReachesLuaForPositiveIds() {
        LuaFuncCallActivity.callbackLuaFunc(3, "x");
        LuaFuncCallActivity.callbackLuaFunc(0, "y");
        LuaFuncCallActivity.callbackLuaFunc(-1, "z");
        // Only ids above zero reach Lua; 0 and negative ids are dropped.
        assertEquals(Arrays.asList("function 3: x"), lua());
    }

    @Test
    public void destroyStopsWatchingTheKeyboard() {
        launch(true);
        LuaFuncCallActivity.setEditCallback(7);
        keyboard(activity.getWindowManager().getDefaultDisplay().getHeight() * 2 / 3);
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        controller.pause().stop().destroy();
        ReflectionHelpers.setField(activity, "wm", activity.getWindowManager());
        // With the keyboard shown earlier, this layout at the normal size would report it hidden,
        // so silence shows that destroy removed the watcher.
        observer.dispatchOnGlobalLayout();
        assertEquals(Arrays.asList(), lua());
    }
}
