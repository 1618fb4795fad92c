/*
 * Checks a first launch with no stored preferences: 5 gems, the wish button label, the visible
 * start tip, a generated user_id and a clickable wish area. It also checks that the banner leaves
 * the gem counter, and the screen opened from it, inside the window.
 */
package renrenix.com.wishesanddesires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchShowsFiveGemsWishButtonAndTip() throws Exception {
        MainActivity a = Launch.start();
        assertEquals("5", ((TextView) a.findViewById(R.id.tv_gems)).getText().toString());
        assertEquals(a.getString(R.string.IwishI), ((TextView) a.findViewById(R.id.button1)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tip_start).getVisibility());
        assertFalse(a.sp.getString("user_id", "").isEmpty());
        assertTrue(a.findViewById(R.id.linearCenterButtons).isClickable());
        // The banner takes only its own height: the gem counter and the screens opened below it stay in the window.
        assertInWindow(a.findViewById(R.id.linear_gem));
        // Tapping the gem counter opens a screen under layout_dialog, and 200 ms of settling lets
        // it appear.
        a.findViewById(R.id.linear_gem).performClick();
        Launch.settle(200);
        assertInWindow(((ViewGroup) a.findViewById(R.id.layout_dialog)).getChildAt(0));
    }

    /**
     * Fails when the view has no height or when any edge lies outside its root view. The failure
     * message includes the view's window coordinates.
     */
    private static void assertInWindow(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View window = v.getRootView();
        assertTrue(v + " at " + at[0] + "," + at[1], v.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= window.getWidth() && at[1] + v.getHeight() <= window.getHeight());
    }
}
