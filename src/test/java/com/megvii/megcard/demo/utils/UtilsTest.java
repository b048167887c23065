/*
 * Checks the demo's image helpers under Robolectric. It rotates a tiny hand-built NV21 frame by
 * fixed angles, then tests the bitmap conversions, file saves and dp conversion. One converted
 * NV21 frame also goes through the card detector, to show the detector accepts the conversion's
 * output.
 */
package com.megvii.megcard.demo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.megvii.megcard.demo.R;
import com.megvii.megcardquality.MegCardDetectManager;
import com.megvii.megcardquality.bean.CardDetectConfig;
import com.megvii.megcardquality.bean.CardResultType;
import com.megvii.megcardquality.bean.ImageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void rotatesNv21Clockwise() {
        // 4x2 frame: luma 0..7, then the VU pairs (8, 9) and (10, 11).
        byte[] f = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        // At 90 degrees the 4x2 luma becomes 2x4, each output row reading a source column from
        // bottom to top (column 0 gives 4 then 0). The single row of two VU pairs stays in place.
        assertArrayEquals(new byte[]{4, 0, 5, 1, 6, 2, 7, 3, 8, 9, 10, 11}, RotaterUtil.rotate(f, 4, 2, 90));
        // At 180 both planes reverse, but VU pairs move as units, so (10, 11) comes before (8, 9)
        // with V and U not swapped.
        assertArrayEquals(new byte[]{7, 6, 5, 4, 3, 2, 1, 0, 10, 11, 8, 9}, RotaterUtil.rotate(f, 4, 2, 180));
        // At 270 each output row reads a source column from top to bottom, starting from the
        // rightmost column, so 3 then 7.
        assertArrayEquals(new byte[]{3, 7, 2, 6, 1, 5, 0, 4, 10, 11, 8, 9}, RotaterUtil.rotate(f, 4, 2, 270));
        assertArrayEquals(f, RotaterUtil.rotate(f, 4, 2, 0));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void commonUtilsHelpers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.GRAY);

        byte[] nv21 = CommonUtils.bitmap2NV21(bmp, 64, 48);
        // NV21 is a full luma plane plus half as many interleaved VU bytes: 3072 + 1536 = 4608 for
        // 64x48.
        assertEquals(64 * 48 * 3 / 2, nv21.length);
        MegCardDetectManager manager = MegCardDetectManager.getInstance();
        manager.init(app, new CardDetectConfig(), ModelUtil.readModel(app, R.raw.meg_idcard));
        CardResultType type = manager.cardDetect(nv21, 64, 48, ImageType.MegCard_ImageType_NV21,
                new Rect(0, 0, 64, 48)).cardResultType;
        manager.release();
        assertEquals(CardResultType.CardQualityFailedNONE, type);

        byte[] jpeg = CommonUtils.bmp2byteArr(bmp);
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));

        String path = CommonUtils.saveBitmap(app, bmp, "card.jpg");
        assertEquals(new File(app.getExternalFilesDir("card"), "card.jpg").getAbsolutePath(), path);
        assertTrue(new File(path).length() > 0);

        File dir = new File(CommonUtils.saveBytw(app, jpeg, "raw"));
        // The returned path is the directory, not the file, so the check reads the first file
        // listed there.
        assertEquals(app.getExternalFilesDir("megvii"), dir);
        assertArrayEquals(jpeg, Files.readAllBytes(dir.listFiles()[0].toPath()));

        // hdpi density is 1.5, so 3 dp is 4.5 px, and the expected 5 shows it is rounded up, not
        // truncated.
        assertEquals(5, CommonUtils.dip2px(app, 3));
    }
}
