package sdkcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.welrevel.app.TestSupport;

import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * An example of the payment SDK, doing the host's part: with the server stand-in running, it
 * starts MpActivity from an intent that carries a payment text, clicks Pay in dialog 4, then ends
 * the activity, whose statistics session is uploaded to the stand-in. Prints the dialogs shown and
 * the stand-in's line on what it received. Run alone with: mvn -B test -Dtest=PaymentExample
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {

    @Test
    public void payThenEndTheSessionWhichIsUploaded() throws Exception {
        TestSupport.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MpActivity.class)
            .putExtra(MpActivity.EXTRA_PRIMARY_TEXT, "1 EUR per week");
        ActivityController<MpActivity> controller = Robolectric.buildActivity(MpActivity.class, intent).setup();
        MpActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Dialog shown: " + shadowOf(activity).getLastShownDialogId());

        shadowOf(activity).getDialogById(4).findViewById(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog shown = (AlertDialog) shadowOf(activity).getDialogById(7);
        assertEquals(Integer.valueOf(7), shadowOf(activity).getLastShownDialogId());
        System.out.println("Dialog shown: 7, \"" + shadowOf(shown).getMessage() + "\"");

        // The stand-in prints its line from its own thread; wait for it.
        final StringBuffer printed = new StringBuffer();
        PrintStream console = System.out;
        System.setOut(new PrintStream(console, true) {
            @Override
            public void println(String line) {
                super.println(line);
                printed.append(line);
            }
        });
        try {
            controller.pause().stop().destroy();
            long deadline = System.currentTimeMillis() + 10000;
            while (printed.indexOf("Statistics stand-in received") < 0) {
                assertTrue("the stand-in received no session", System.currentTimeMillis() < deadline);
                Thread.sleep(20);
            }
        } finally {
            System.setOut(console);
        }
    }
}
