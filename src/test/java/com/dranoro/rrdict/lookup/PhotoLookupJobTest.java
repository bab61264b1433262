/*
 * Draws text into a PNG, points TuSdkContext.picturePath at it and presses the camera button on
 * MainActivity, so the crop and recognition steps run on a known image. shootAndCrop passes the
 * crop activity's result back into MainActivity and returns the look-up intent it starts, or null
 * when only a toast appears. The test covers a single word, a two-word phrase that
 * SeekWordActivity hands on as a sentence, a blank image, and the refusal when offline.
 */
package com.dranoro.rrdict.lookup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.activity.seekWord.SeekWordActivity;
import com.dranoro.rrdict.util.Constants;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lasque.tusdk.core.TuSdkContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J8 look up the text of a photo: camera stand-in, crop, OCR on the stand-in (tesseract). */
@RunWith(RobolectricTestRunner.class)
public class PhotoLookupJobTest {
    private MainActivity main;

    @Before
    public void setUp() {
        TestEnv.server();
        Constants.forceUpdate = false;
        main = Steps.coldStart();
    }

    @After
    public void tearDown() {
        // picturePath is static, so it is cleared after each test to keep the drawn file from
        // leaking into later tests.
        TuSdkContext.picturePath = null;
    }

    @Test
    public void photographedTextIsLookedUp() throws Exception {
        assertEquals("brave", shootAndCrop("brave").getStringExtra("word"));
        Intent sentence = shootAndCrop("Time flies");
        assertEquals(SeekWordActivity.class.getName(), sentence.getComponent().getClassName());
        assertEquals("Time flies", sentence.getStringExtra("word"));
        SeekWordActivity a = Robolectric.buildActivity(SeekWordActivity.class, sentence).setup().get();
        // "Time flies" has two words, so SeekWordActivity finishes and passes the text on under
        // the original extra.
        TestEnv.waitUntil(a::isFinishing);
        assertEquals("Time flies", shadowOf(a).getNextStartedActivity().getStringExtra("original"));

        // A photo without text: recognition fails.
        assertNull(shootAndCrop(""));
        assertEquals("识别失败，请放平拍照重试", ShadowToast.getTextOfLatestToast());

        TestEnv.offline();
        main.findViewById(R.id.img_camera).performClick();
        assertEquals(main.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Takes a photo of the text with the camera, crops it, and returns the look-up the word tab opens
     * with the recognised text (null when none opens).
     */
    private Intent shootAndCrop(String text) throws Exception {
        // A 600x160 white canvas with 72-point black sans-serif text at baseline y=110, which
        // leaves 38 pixels above the glyphs; anti-aliasing smooths the glyph edges for
        // recognition.
        BufferedImage img = new BufferedImage(600, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 600, 160);
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 72));
        g.drawString(text, 30, 110);
        g.dispose();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        ImageIO.write(img, "png", photo);
        TuSdkContext.picturePath = photo.getPath();

        // Counting toasts before the click lets the wait below end on either outcome: a started
        // look-up or a new toast.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.img_camera).performClick();
        TestEnv.idle();
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The cropper's result is delivered to MainActivity by hand, because separately built
        // activities under Robolectric do not pass results to each other.
        shadowOf(main).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        TestEnv.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
        // This is null when recognition failed and only a toast appeared.
        return shadowOf(main).getNextStartedActivity();
    }
}
