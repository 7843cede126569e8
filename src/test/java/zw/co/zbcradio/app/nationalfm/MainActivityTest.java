package zw.co.zbcradio.app.nationalfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.wnafee.vector.MorphButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheMainScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        WebView news = activity.findViewById(R.id.livenewsbottom);
        assertEquals("http://news-widget.example/newselement/?bg=c62828&station=National%20FM",
                shadowOf(news).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.ziInfo).getVisibility());
        assertEquals(MorphButton.MorphState.END, activity.playBtn.getState());
        for (int id : new int[]{R.id.textViewShow, R.id.currentDJ, R.id.upnext, R.id.menubtn,
                R.id.animatedCircle, R.id.animatedCircleback}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }
}
