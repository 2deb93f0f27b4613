/*
 * Runs the launcher activity under Robolectric and waits in real time for it to finish. The loop
 * sleeps and idles the main looper so that work posted to it runs. The test then checks that the
 * started intent builds a PrincipalTabs with its two tabs.
 */
package es.meltaro.prestamos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher shows its splash, then opens PrincipalTabs with its two tabs and finishes. */
@RunWith(RobolectricTestRunner.class)
public class BienvenidaTest {

    @Test
    public void splashOpensPrincipalTabsAndFinishes() throws Exception {
        ActivityController<Bienvenida> controller = Robolectric.buildActivity(Bienvenida.class).setup();
        Bienvenida splash = controller.get();
        assertNotNull(((ImageView) splash.findViewById(R.id.imageViewI)).getDrawable());

        // Gives the splash up to ten seconds. The assert after the loop fails if it has not
        // finished by then.
        long end = System.currentTimeMillis() + 10000;
        while (!splash.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Only the target class is compared; extras on the intent are not checked.
        assertEquals(PrincipalTabs.class.getName(), next.getComponent().getClassName());

        // Starting PrincipalTabs from that same intent shows the splash hands over a working
        // screen.
        PrincipalTabs tabs = Robolectric.buildActivity(PrincipalTabs.class, next).setup().get();
        assertEquals(2, tabs.getSupportActionBar().getTabCount());
    }
}
