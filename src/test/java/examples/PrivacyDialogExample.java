/*
 * Runs the privacy dialog inside a MainActivity built by Robolectric, so the dialog opens on a
 * real activity. Views are found by their resource names at run time through the view helper
 * instead of by generated R ids. The test prints the three texts, ticks the agreement before
 * pressing confirm, and then lets the main looper run so that work queued by the clicks can
 * finish.
 */
package examples;

import com.brivimex.nativebridge.MainActivity;
import com.pritatix.sdk.view.SeaPolicyProtocolsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's privacy dialog: opened on the launched MainActivity, the player ticks the agreement
 * and confirms; this prints the texts shown and what the callback received.
 * Run with: mvn -B test -Dtest=PrivacyDialogExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogExample {
    @Test
    public void agreeAndConfirm() {
        // setup() takes the activity through create, start, resume and visible before the dialog
        // is built on it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SeaPolicyProtocolsDialog dialog = new SeaPolicyProtocolsDialog(activity);
        dialog.showNormal(result -> System.out.println("callback received: " + result));
        dialog.show();
        // getIdentifier gives 0 for a name the package does not define. The cast or getText then
        // fails here, so nothing is printed for that name.
        for (String name : new String[]{"info_text", "protocol_text", "privacy_text"}) {
            System.out.println(name + ": " + ((TextView) view(dialog, name)).getText());
        }

        System.out.println("tick the agreement, then confirm");
        // The order is part of the scenario: the agreement is ticked first and confirm is pressed
        // after it.
        view(dialog, "iv_agreement_btn").performClick();
        view(dialog, "btn_right").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the confirm button's animation
    }

    /**
     * Resolves the id name against the package of the dialog's own context. This keeps the test
     * free of the SDK's generated R class.
     */
    private static View view(SeaPolicyProtocolsDialog dialog, String name) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(name, "id", dialog.getContext().getPackageName()));
    }
}
