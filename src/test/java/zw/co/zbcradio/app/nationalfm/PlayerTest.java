/*
 * Plays MainActivity's ExoPlayer against the loopback stream server, using a registered MPEG audio
 * decoder that passes data through. It also drives the activity's Visualizer through a shadow
 * source. The first test checks playback on start, the exact request, pause and resume of the
 * activity, and a stop from the button. The second checks how FFT data scales the two circles.
 * runUntil advances the looper and real time together, because the player decodes on its own
 * threads.
 */
package zw.co.zbcradio.app.nationalfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.media.audiofx.Visualizer;
import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.wnafee.vector.MorphButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowVisualizer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import station.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Test
    public void playStopPauseAndResume() throws Exception {
        // The device's audio decoder: a pass-through audio/mpeg decoder.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.mpeg.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 2))
                        .build())
                .build());
        // The two 4096s are the input and output buffer sizes; the lambda copies each input buffer
        // to output unchanged.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_MPEG,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        // ExoPlayer caches decoder lookups, so the cache is cleared for the codec added above to
        // be found.
        MediaCodecUtil.clearDecoderInfoCache();

        // Saved and put back in finally, so the proxy port set for the server does not outlive
        // this test.
        String closedPort = System.getProperty("http.proxyPort");
        try (StreamServer stream = new StreamServer()) {
            System.setProperty("http.proxyPort", String.valueOf(stream.getPort()));
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            // setup alone must start playback; no click is made.
            runUntil(() -> activity.player.isPlaying());
            // The request must name the full stream address in proxy form, which shows the player
            // reached the server through the proxy port.
            assertEquals("GET http://203.0.113.10:88/broadwave.mp3?src=2&rate=1 HTTP/1.1", stream.getRequests().get(0));

            Visualizer firstVisualizer = activity.visualizer;
            // pause must stop playback, set the button to START and release the Visualizer.
            controller.pause();
            assertEquals(MorphButton.MorphState.START, activity.playBtn.getState());
            assertFalse(activity.player.isPlaying());
            // Released, not only disabled: a released Visualizer refuses every call.
            assertThrows(IllegalStateException.class, firstVisualizer::getEnabled);

            controller.resume();
            assertEquals(MorphButton.MorphState.END, activity.playBtn.getState());
            runUntil(() -> activity.player.isPlaying());
            // Resuming connects again rather than continuing the old download, so the server has
            // now seen exactly two requests.
            assertEquals(2, stream.getRequests().size());

            // A click in the END state stops playback; ExoPlayer's stop leaves the player in
            // STATE_IDLE.
            activity.playBtn.performClick();
            assertEquals(Player.STATE_IDLE, activity.player.getPlaybackState());
            assertFalse(activity.player.isPlaying());
        } finally {
            System.setProperty("http.proxyPort", closedPort);
        }
    }

    @Test
    public void visualizerDrivesTheCircles() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        byte[] fft = new byte[1024];
        // An array, so the anonymous source can read a result the test changes later; captures
        // fail with ERROR until then.
        int[] result = {Visualizer.ERROR};
        shadowOf(activity.visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] data) {
                System.arraycopy(fft, 0, data, 0, data.length);
                return result[0];
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Failed captures must leave both circles at scale 1.
        assertEquals(1f, activity.animatedCircle.getScaleX(), 0f);
        assertEquals(1f, activity.animatedCircleBack.getScaleX(), 0f);

        result[0] = Visualizer.SUCCESS;
        fft[40] = 64; // a level of 48: the spring's target is 4 - (60 - 48) / 20 = 3.4
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3.4, activity.spring.getEndValue(), 1e-6);
        // 1.68 and 2.36 match 1 + 0.2 × 3.4 and 1 + 0.4 × 3.4: the back circle grows twice as far
        // as the front.
        assertEquals(1.68f, activity.animatedCircle.getScaleX(), 0.01f);
        assertEquals(1.68f, activity.animatedCircle.getScaleY(), 0.01f);
        assertEquals(2.36f, activity.animatedCircleBack.getScaleX(), 0.01f);
        assertEquals(2.36f, activity.animatedCircleBack.getScaleY(), 0.01f);
    }

    /** Lets the main looper's clock and the player's own threads run until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds on both clocks; the assert after the
        // loop fails the test if the condition still does not hold.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
