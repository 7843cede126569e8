/*
 * Hosts a MainActivityFragment in a bare Activity, using Robolectric's MediaPlayer and Visualizer
 * shadows, and follows one session. The session covers clicks while the stream prepares, FFT data
 * moving the spring that scales the circle, a stop that freezes the spring's target, a restart,
 * and release when the fragment is removed. The fft array is shared between the test and the
 * shadow source, so a write to it changes what the next capture returns.
 */
package zw.co.zbcradio.app.nationalfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Looper;

import com.wnafee.vector.MorphButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityFragmentTest {

    /**
     * Zero until the test writes a bin; every capture copies its first data.length bytes.
     */
    private final byte[] fft = new byte[1024];

    @Test
    public void playPreparesThePlayerAndDrivesTheCircle() {
        MainActivityFragment fragment = new MainActivityFragment();
        // The shadow player prepares only sources it has media info for: here a 600000 ms stream
        // with no preparation delay, keyed to the fragment's own streamUrl.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fragment.streamUrl),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow creates the fragment's view and player before returning, so the lines below
        // can reach them.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // A device's MediaPlayer throws when it is prepared twice.
        shadowOf(fragment.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        MorphButton play = fragment.getView().findViewById(R.id.playBtn);

        // Play, stop, play and stop again while the stream prepares: it is prepared once, and
        // stays stopped until the next play.
        for (int i = 0; i < 4; i++) {
            play.performClick();
        }
        // The four clicks end in the stopped state; idling lets the queued preparation finish, and
        // the player must still not be playing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.player.isPlaying());
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.player.isPlaying());
        assertTrue(fragment.visualizer.getEnabled());
        shadowOf(fragment.visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] data) {
                System.arraycopy(fft, 0, data, 0, data.length);
                return Visualizer.SUCCESS;
            }
        });
        fft[40] = 64; // a level of 48: the spring's target is 48 / 20 + 1 = 3.4
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3.4, fragment.spring.getEndValue(), 1e-6);
        // At the target of 3.4 the scale would be 1 + 0.2 × 3.4 = 1.68; after three seconds it
        // must already exceed 1.6, and the view must show this value on both axes.
        float scale = 1 + 0.2f * (float) fragment.spring.getCurrentValue();
        assertTrue(scale > 1.6f);
        assertEquals(scale, fragment.circleView.getScaleX(), 1e-4);
        assertEquals(scale, fragment.circleView.getScaleY(), 1e-4);

        play.performClick();
        // The FFT changes only after the stop click, so the unchanged target below shows that no
        // capture updates the spring while stopped.
        fft[40] = 0;
        fft[500] = 127;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(fragment.visualizer.getEnabled());
        assertFalse(fragment.player.isPlaying());
        assertEquals(3.4, fragment.spring.getEndValue(), 1e-6);

        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MorphButton.MorphState.END, play.getState());
        assertTrue(fragment.player.isPlaying());
        assertTrue(fragment.visualizer.getEnabled());

        // Closing the view releases its player and Visualizer and ends the loop.
        MediaPlayer player = fragment.player;
        Visualizer visualizer = fragment.visualizer;
        host.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        // END is the shadow's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertThrows(IllegalStateException.class, visualizer::getEnabled);
        assertFalse(fragment.visualizing);
    }
}
