package renrenix.com.wishesanddesires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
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
    }
}
