/*
 * Tests the policy consent dialog over MainActivity: its texts and links, the agreement tick, the
 * confirm and refuse buttons, and the refusal report. showNormal registers answers::add, so
 * answers lists every value the dialog sends back; buttons answer only after an animation, which
 * clickAndAnimate lets finish by advancing the main looper one second. ShadowSettingsAssets
 * replaces the SDK settings asset when a test sets settings, so one test can switch on the options
 * that hide the tick and refuse button. Refusal reports are read from the SDK log, and their
 * follow-up would finish the activity and end the process, so those tests run the looper task by
 * task only up to the report.
 */
package com.pritatix.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivimex.nativebridge.MainActivity;
import com.pritatix.sdk.activity.SdkActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Installs ShadowSettingsAssets for every AssetManager in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SeaPolicyProtocolsDialogTest.ShadowSettingsAssets.class)
public class SeaPolicyProtocolsDialogTest {

    /** The application's assets, with other SDK settings when a test sets them (as another build would ship). */
    @Implements(AssetManager.class)
    public static class ShadowSettingsAssets extends ShadowArscAssetManager14 {
        /**
         * JSON served as pritatix_sdk_config.json when non-null; static, so resetSettings clears
         * it after each test.
         */
        static String settings;
        /**
         * The AssetManager this shadow belongs to, used to reach its real open.
         */
        @RealObject AssetManager assets;

        @Implementation
        protected InputStream open(String fileName, int accessMode) throws IOException {
            // Only the settings file is replaced; every other asset comes from the real open.
            if (settings != null && fileName.equals("pritatix_sdk_config.json")) {
                return new ByteArrayInputStream(settings.getBytes(StandardCharsets.UTF_8));
            }
            // The Direct reflector calls the behaviour beneath this shadow, so the call does not
            // loop back into this method.
            return reflector(AssetsReflector.class, assets).open(fileName, accessMode);
        }

        @ForType(AssetManager.class)
        interface AssetsReflector {
            @Direct
            InputStream open(String fileName, int accessMode) throws IOException;
        }
    }

    private final List<Object> answers = new ArrayList<>();
    private MainActivity activity;
    private SeaPolicyProtocolsDialog dialog;

    @After
    public void resetSettings() {
        ShadowSettingsAssets.settings = null;
    }

    private void show() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = new SeaPolicyProtocolsDialog(activity);
        // The callback is set before show displays the dialog.
        dialog.showNormal(answers::add);
        dialog.show();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(String name) {
        // Views are found by resource name, e.g. "btn_right" resolves to the id btn_right of the
        // app's package.
        return (T) dialog.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private int tickImage() {
        // Which mipmap the tick shows, by the resource id its drawable was created from.
        return shadowOf(((ImageView) view("iv_agreement_btn")).getDrawable()).getCreatedFromResId();
    }

    private int mipmap(String name) {
        return activity.getResources().getIdentifier(name, "mipmap", activity.getPackageName());
    }

    private void clickAndAnimate(String button) {
        view(button).performClick();
        // Buttons answer only once their animation ends, so an early answer fails with this
        // message.
        assertEquals("nothing before the animation ends", 0, answers.size());
        // One second of looper time lets the animation finish and its answer arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<String> refusals() {
        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PritatixSDK")) {
            // Only refusal reports match: their event name followed by the data JSON.
            if (item.msg.startsWith("clickReport event:首次弹窗不同意相关政策 data:")) {
                reports.add(item.msg);
            }
        }
        return reports;
    }

    /** Runs the main looper one task at a time up to the refusal report, never on to its answer (finish and exit). */
    private void runUntilRefusals(int count) {
        // Stops at 1000 tasks; the assert after the loop fails the test if the report never came.
        for (int i = 0; i < 1000 && refusals().size() < count; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(count, refusals().size());
    }

    @Test
    public void showsTheTextsAndAnswersTrueOnceAgreed() {
        show();
        TextView protocol = view("protocol_text");
        TextView privacy = view("privacy_text");
        // Default settings show the full sentence, two underlined link texts and an unticked box.
        assertEquals("Before you play, please read and agree to the User Agreement and the Privacy Policy.",
                ((TextView) view("info_text")).getText().toString());
        assertEquals("User Agreement", protocol.getText().toString());
        assertEquals("Privacy Policy", privacy.getText().toString());
        assertTrue((protocol.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        assertTrue((privacy.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        assertEquals(mipmap("ic_sea_agreement_unchoose_round"), tickImage());

        // Ticking swaps the mipmap; confirming then answers true exactly once.
        view("iv_agreement_btn").performClick();
        assertEquals(mipmap("ic_sea_agreement_choose_round"), tickImage());
        clickAndAnimate("btn_right");
        assertEquals(List.of(true), answers);
    }

    @Test
    public void confirmWithoutAgreementOnlyShowsTheToast() {
        show();
        // Without settings both buttons show and the single-button row is hidden.
        assertEquals(View.VISIBLE, view("cl_two_btns").getVisibility());
        assertEquals(View.GONE, view("cl_one_btns").getVisibility());
        // Two clicks tick then untick, so confirm finds no agreement: a toast and no answer.
        view("iv_agreement_btn").performClick();
        view("iv_agreement_btn").performClick();
        assertEquals(mipmap("ic_sea_agreement_unchoose_round"), tickImage());
        clickAndAnimate("btn_right");
        assertEquals("Please read and agree to the User Agreement and the Privacy Policy first.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, answers.size());
    }

    @Test
    public void theLinksOpenSdkActivityWithTheirUrls() {
        show();
        view("protocol_text").performClick();
        // Each link opens SdkActivity with its own url extra.
        Intent protocol = shadowOf(activity).getNextStartedActivity();
        assertEquals(SdkActivity.class.getName(), protocol.getComponent().getClassName());
        assertEquals("https://example.com/user-agreement", protocol.getStringExtra("url"));
        view("privacy_text").performClick();
        assertEquals("https://example.com/privacy", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void theSettingsHideTheTickAndTheRefuseButtonAndSendLinksToTheBrowser() {
        // With these settings and the brand set below, the tick and refuse button are hidden, a
        // single OK button answers true, and the privacy link opens ACTION_VIEW instead of
        // SdkActivity.
        ShadowSettingsAssets.settings = "{\"needCheckPrivacy\": true, \"needCloseRefuseBtn\": true,"
                + " \"openYuenanCheck\": true, \"privacyUrl\": \"https://example.com/privacy\"}";
        ShadowBuild.setBrand("Xiaomi");
        show();
        assertEquals(View.GONE, view("iv_agreement_btn").getVisibility());
        assertEquals(View.GONE, view("cl_two_btns").getVisibility());
        assertEquals(View.VISIBLE, view("cl_one_btns").getVisibility());
        assertEquals("OK", ((TextView) view("btn_right_confirm")).getText().toString());
        clickAndAnimate("btn_right_confirm");
        assertEquals(List.of(true), answers);

        view("privacy_text").performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/privacy", browser.getDataString());
    }

    @Test
    public void closingReportsTheRefusal() {
        show();
        // Cancelling counts as a refusal; the report carries the dialog's text and language
        // version "1".
        dialog.cancel();
        runUntilRefusals(1);
        assertTrue(refusals().get(0), refusals().get(0).contains("\"protocolText\":\"Before you play,"));
        assertTrue(refusals().get(0), refusals().get(0).contains("\"languageVer\":\"1\""));
    }

    @Test
    public void theLeftButtonAfterItsAnimationAndBackReportTheRefusal() {
        show();
        view("btn_left").performClick();
        // The left button reports only after its animation, so nothing is logged right after the
        // click.
        assertEquals(0, refusals().size());
        runUntilRefusals(1);
        // The answer of each report would finish the activity and end the process: the looper stays still.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The back press, sent as a down and an up event, adds the second report.
        assertEquals(2, refusals().size());
    }
}
