/*
 * Checks that PopupLayoutBuilder wraps a popup in a RelativeLayout. The first child is a corner
 * ImageView scaled to the screen width and the second is the popup itself. The combined layout is
 * sized from both and placed horizontally within the screen.
 */
package app.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-mdpi")
public class PopupLayoutBuilderTest {
    @Test
    public void combinesCornerImageAndPopupScaledToTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The context comes from the default display, so the builder sees the 1024 dp wide screen
        // set by the qualifiers, which is 1024 px at mdpi.
        Display display = app.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
        Context context = app.createDisplayContext(display);
        View popup = new View(context);
        popup.setLayoutParams(new RelativeLayout.LayoutParams(600, 400));

        RelativeLayout combined = (RelativeLayout) new PopupLayoutBuilder(context).createPopupView(popup);

        ImageView corner = (ImageView) combined.getChildAt(0);
        assertNotNull(corner.getDrawable());
        assertSame(popup, combined.getChildAt(1));
        // popup_r_us is 96 px; the screen is 1024 px wide, half the 2048 artwork width
        int cornerWidth = corner.getLayoutParams().width;
        // The corner scales to 96 × 1024 / 2048 = 48 px.
        assertEquals(48, cornerWidth);
        // The popup overlaps the corner by 45 px, so its left margin is 48 − 45 = 3.
        assertEquals(cornerWidth - 45, ((RelativeLayout.LayoutParams) popup.getLayoutParams()).leftMargin);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) combined.getLayoutParams();
        // The combined width is the popup's 600 plus the corner's 48, and the height follows the
        // popup's 400.
        assertEquals(648, params.width);
        assertEquals(400, params.height);
        // The spare width 1024 − 648 = 376 is taken at 35%: 376 × 0.35 = 131.6, truncated to 131.
        assertEquals((int) ((1024 - 648) * 0.35f), params.leftMargin);
    }
}
