/*
 * Drives the photo pick flow end to end under Robolectric. MainActivity is set up so the album
 * service exists, and pickupPhoto starts AlbumActivity. AlbumActivity asks for an image pick and
 * then a crop. The outcome reaches Unity as a UnitySendMessage log line under the "Unity" tag. The
 * helpers chain in that order: pickup, then pick, then received, which reads every message sent so
 * far.
 */
package com.brivimex.album;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.brivimex.ApplicationContext;
import com.brivimex.nativebridge.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    private static final Uri PHOTO = Uri.parse("content://media/external/images/media/7");

    /** MainActivity launched, Unity's pickupPhoto, and the AlbumActivity it starts. */
    private AlbumActivity pickup() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The service starts AlbumActivity from the launched MainActivity, which is why the
        // started intent is read from shadowOf(main).
        ApplicationContext.getInstance().resolve(IAlbumService.class).pickupPhoto();
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AlbumActivity.class, started).setup().get();
    }

    /** Answers the pick with PHOTO and returns the crop it starts. */
    private Intent pick(ShadowActivity album) {
        Intent pick = album.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        album.receiveResult(pick, RESULT_OK, new Intent().setData(PHOTO));
        Intent crop = album.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(PHOTO, crop.getData());
        return crop;
    }

    private String received() {
        String prefix = "UnitySendMessage AlbumCallbackObject.AlbumPickPhotoCallback: ";
        // Each message gets a trailing semicolon so several results join into one string, and an
        // empty message still leaves its separator: three empty replies give ";;;".
        return ShadowLog.getLogsForTag("Unity").stream().filter(item -> item.msg.startsWith(prefix))
                .map(item -> item.msg.substring(prefix.length()) + ";").collect(Collectors.joining());
    }

    @Test
    public void pickupPhotoPicksCropsAndSendsTheBase64Png() {
        AlbumActivity activity = pickup();
        Intent crop = pick(shadowOf(activity));
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(crop, RESULT_OK, new Intent().putExtra("data", bitmap));
        byte[] png = Base64.decode(received().split(";")[0], Base64.DEFAULT);
        // Bytes 1 to 3 of a PNG signature are the letters PNG, so this proves the Base64 text
        // decodes to PNG data.
        assertEquals("PNG", new String(png, 1, 3));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCancelledPickOrCropOrAnEmptyCropSendsEmptyText() {
        AlbumActivity activity = pickup();
        ShadowActivity album = shadowOf(activity);
        album.receiveResult(album.getNextStartedActivityForResult().intent, RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());

        album = shadowOf(pickup());
        album.receiveResult(pick(album), RESULT_CANCELED, null);
        // neither a bitmap in the result nor a file at the crop's output
        album = shadowOf(pickup());
        album.receiveResult(pick(album), RESULT_OK, new Intent());
        // The three semicolons come from the cancelled pick, the cancelled crop and the empty
        // crop, each of which sends empty text.
        assertEquals(";;;", received());
    }
}
