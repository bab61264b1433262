/*
 * Plays the clips of a word's examples end to end. SeekWordActivity looks up "storm", and a tap on
 * the first example's image starts VideoPlayActivity. The test then steps through that clip's cue
 * lines, subtitle settings, the previous and next buttons, and the end of the last clip. Cues are
 * reached by moving the clock with TestEnv.idleFor to their start times, read from the cue list's
 * OutsideSubtitleBean items.
 */
package com.dranoro.rrdict.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.mode.OutsideSubtitleBean;
import com.dranoro.rrdict.ui.activity.VideoPlayActivity;
import com.dranoro.rrdict.ui.activity.seekWord.SeekWordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** J17: the clip of a look-up example plays, then the examples after it. */
@RunWith(RobolectricTestRunner.class)
public class ClipPlayTest {

    /**
     * IjkMediaPlayer's settings are static, so they are reset before every test: 10000 ms clips,
     * no prepare delay, no failing sources.
     */
    @Before
    public void setUp() {
        TestEnv.server();
        IjkMediaPlayer.durationMs = 10000;
        IjkMediaPlayer.prepareDelayMs = 0;
        IjkMediaPlayer.failingSources.clear();
    }

    @Test
    public void playsTheChosenExampleThenTheNextWithCueLines() {
        // "storm" has two examples: one in Harbor Lights, one in Storm Island.
        Intent look = new Intent(RuntimeEnvironment.getApplication(), SeekWordActivity.class).putExtra("word", "storm");
        SeekWordActivity seek = Robolectric.buildActivity(SeekWordActivity.class, look).setup().get();
        ListView examples = seek.findViewById(R.id.seek_sub_lv);
        // Both example rows must be laid out before getChildAt can reach the first row's image.
        TestEnv.waitUntil(() -> examples.getAdapter() != null && examples.getChildCount() == 2);
        examples.getChildAt(0).findViewById(R.id.sub_img).performClick();
        // The started intent carries the chosen example to the player screen.
        Intent start = shadowOf(seek).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), start.getComponent().getClassName());

        // Kept as a controller so the screen can be torn down at the end.
        ActivityController<VideoPlayActivity> screen = Robolectric.buildActivity(VideoPlayActivity.class, start).setup();
        VideoPlayActivity play = screen.get();
        TextView en = play.findViewById(R.id.video_subtitle_en_tv);
        TextView cn = play.findViewById(R.id.video_subtitle_ch_tv);
        assertEquals("storm", Vid.text(play, R.id.video_play_word_tv));
        assertEquals("港湾之光 Harbor Lights", Vid.text(play, R.id.video_title));
        // The test waits until Vid.confirmDialog holds and taps guide_know, and only then waits
        // for the load image to hide.
        TestEnv.waitUntil(Vid::confirmDialog);
        play.findViewById(R.id.guide_know).performClick();
        TestEnv.waitUntil(() -> !Vid.shown(play.findViewById(R.id.video_load_img)));
        ListView cues = play.findViewById(R.id.subtitle_lv);
        // This clip has two cue lines, and item 0 is the example's own line.
        assertEquals(2, cues.getAdapter().getCount());
        OutsideSubtitleBean line = (OutsideSubtitleBean) cues.getAdapter().getItem(0);
        assertEquals("I promise I will come back before the storm.", line.getEn());

        // The example's line shows while it plays; CN can be switched off, colour and size set.
        TestEnv.idleFor(line.getSt() + 200);
        // Moving the clock 200 ms past the line's start time puts playback inside the first cue.
        TestEnv.waitUntil(() -> Vid.shown(en) && en.getText().toString().equals(line.getEn()));
        assertEquals("我保证会在暴风雨来临前回来。", cn.getText().toString());
        assertEquals(Color.WHITE, en.getCurrentTextColor());
        // Switching Chinese off hides the Chinese line, and it stays hidden on the next cue.
        play.findViewById(R.id.cn_switch_layout).performClick();
        assertFalse(Vid.shown(cn));
        play.findViewById(R.id.color_set_img).performClick();
        // Each settings icon opens a popup, and popupButton presses big_size_btn in the latest
        // one; the checks below expect colour 0x4FB8FF and a 20 sp size from these choices.
        popupButton(R.id.big_size_btn).performClick();
        play.findViewById(R.id.font_set_img).performClick();
        popupButton(R.id.big_size_btn).performClick();
        OutsideSubtitleBean next = (OutsideSubtitleBean) cues.getAdapter().getItem(1);
        // Advancing by the gap between the two start times reaches the next cue: starts of 1000
        // and 4000 ms would mean a step of 3000 ms.
        TestEnv.idleFor(next.getSt() - line.getSt());
        TestEnv.waitUntil(() -> Vid.shown(en) && en.getText().toString().equals(next.getEn()));
        assertFalse(Vid.shown(cn));
        assertEquals(Color.rgb(0x4F, 0xB8, 0xFF), en.getCurrentTextColor());
        // getTextSize is in pixels; dividing by scaledDensity turns it back into sp for the
        // comparison.
        assertEquals(20f, en.getTextSize() / en.getResources().getDisplayMetrics().scaledDensity, 0.01f);

        // Nothing before the first example; next goes to the Storm Island clip, the last one.
        play.findViewById(R.id.video_previous_img).performClick();
        // On the first example, the previous button only raises a toast.
        assertEquals("没有更多视频了！", TestEnv.lastToast());
        play.findViewById(R.id.video_next_img).performClick();
        TestEnv.waitUntil(() -> Vid.text(play, R.id.video_title).equals("风暴岛 Storm Island"));
        // The next clip's cues replace the list once loaded; waiting on its first line avoids
        // reading the old clip's cues.
        TestEnv.waitUntil(() -> cues.getAdapter().getCount() > 0
                && ((OutsideSubtitleBean) cues.getAdapter().getItem(0)).getEn().startsWith("The storm is coming."));
        play.findViewById(R.id.video_next_img).performClick();
        assertEquals("没有更多视频了！", TestEnv.lastToast());

        // When the last clip ends the screen closes.
        TestEnv.waitUntil(() -> !Vid.shown(play.findViewById(R.id.video_load_img)));
        // Running the clock through a whole clip length ends the last clip, which finishes the
        // screen.
        TestEnv.idleFor(IjkMediaPlayer.durationMs);
        assertTrue(play.isFinishing());
        // Tearing the controller down stops the screen's work before the next test.
        screen.pause().stop().destroy();
    }

    /**
     * Finds a view in the most recent popup window the application showed, used for the subtitle
     * settings popups.
     */
    private static View popupButton(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

}
