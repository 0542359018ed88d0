/*
 * Checks the app's start-up under Robolectric. Building MainActivity runs the application and
 * activity lifecycles, and ApplicationContext is then the shared registry from which each service
 * is resolved by its interface. The test first prints the ServiceBundle start lines from the
 * com.brivimex.nativebridge log tag. It then calls each service once and reads back any activity
 * launched from the activity's shadow. The main looper is drained last, so work posted during the
 * calls has run before the Unity log lines are printed.
 */
package examples;

import com.brivimex.ApplicationContext;
import com.brivimex.album.IAlbumService;
import com.brivimex.leitingsdk.PritatixSdkService;
import com.brivimex.nativebridge.MainActivity;
import com.brivimex.nativetools.INativeToolsService;
import com.brivimex.replay.IReplayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Android launches TalosApplication and MainActivity from the project's manifest, then
 * this plays Unity's C# part, one call on each registered service, and prints what came back.
 * Run with: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApplicationContext context = ApplicationContext.getInstance();
        // Only lines starting with "ServiceBundle start:" are kept. Other lines under the same tag
        // are skipped.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("com.brivimex.nativebridge")) {
            if (item.msg.startsWith("ServiceBundle start:")) {
                System.out.println(item.msg);
            }
        }

        INativeToolsService tools = context.resolve(INativeToolsService.class);
        System.out.println("INativeToolsService.getLocale() -> " + tools.getLocale());

        context.resolve(IAlbumService.class).pickupPhoto();
        // getNextStartedActivity removes and returns the oldest intent still pending, or null if
        // there is none. Reading it right after each call ties the printed intent to that call.
        System.out.println("IAlbumService.pickupPhoto() -> started " + shadowOf(activity).getNextStartedActivity());

        PritatixSdkService sdk = context.resolve(PritatixSdkService.class);
        System.out.println("PritatixSdkService.getProperties(\"terminInfo\") -> " + sdk.getProperties("terminInfo"));
        sdk.quit();

        IReplayService replay = context.resolve(IReplayService.class);
        replay.startRecord();
        // Because the intent from pickupPhoto was already consumed above, this shows only what
        // startRecord launched, or null.
        System.out.println("IReplayService.startRecord() -> started " + shadowOf(activity).getNextStartedActivity());

        // Runs the tasks queued on the main looper during the calls above, so their log output
        // exists before the Unity tag is read.
        ShadowLooper.idleMainLooper();
        System.out.println("Unity received:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("  " + item.msg);
        }
    }
}
