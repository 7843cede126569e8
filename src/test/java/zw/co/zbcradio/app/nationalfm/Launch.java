/*
 * Launches the app's launcher activity in Robolectric, with HTTP proxied to a loopback stream
 * server, and runs it for about three seconds. It then prints the three show labels, the play
 * button and player states and the requests the server saw, and writes a PNG of the whole window.
 * The launch intent picks the class to build, and that class must be MainActivity or a subclass,
 * or asSubclass throws ClassCastException. Setting the system property menu to true opens the
 * sliding menu before the run. The server lives for the try block, so it closes only after the
 * activity finishes.
 */
package zw.co.zbcradio.app.nationalfm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import station.StreamServer;

/**
 * The start command (see README): launches MainActivity as the launcher does, with the stream
 * pointed at the stand-in, lets it run, prints what it shows and saves a picture of its window.
 * Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        try (StreamServer stream = new StreamServer()) {
            // The server also answers proxy requests, so pointing the proxy port at it lets the
            // app's stream address reach it without changing the app.
            System.setProperty("http.proxyPort", String.valueOf(stream.getPort()));
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends MainActivity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class);
            MainActivity activity = Robolectric.buildActivity(launcher, launch).create().start().resume().visible().get();
            if (Boolean.getBoolean("menu")) {
                activity.menuButton.performClick();
            }
            // Each round moves the looper's clock 100 ms and also sleeps 100 ms of real time, so
            // both posted tasks and the player's own threads advance.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            for (int id : new int[]{R.id.textViewShow, R.id.currentDJ, R.id.upnext}) {
                System.out.println(context.getResources().getResourceEntryName(id) + ": "
                        + ((TextView) activity.findViewById(id)).getText());
            }
            System.out.println("play button: " + activity.playBtn.getState());
            System.out.println("player state: " + activity.player.getPlaybackState()
                    + ", playWhenReady: " + activity.player.getPlayWhenReady());
            System.out.println("stream stand-in requests: " + stream.getRequests());

            // NATIVE graphics mode, set on the class, is what makes draw below put real pixels
            // into the bitmap.
            View window = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            // The path is relative to the working directory, so FileOutputStream throws if the
            // target folder is missing; PNG ignores the quality of 100.
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture of the window: target/main-screen.png");
            activity.finish();
        }
    }
}
