package zw.co.zbcradio.app.nationalfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wnafee.vector.MorphButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void startShowsTheMainScreen() {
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

    @Test
    public void menuButtonAndSlidingMenuFollowEachOther() {
        View list = activity.findViewById(R.id.left_drawer);
        assertFalse(list.isShown());
        activity.menuButton.performClick();
        assertTrue(list.isShown());
        activity.menuButton.performClick();
        assertFalse(list.isShown());

        activity.getSlidingMenu().showMenu();
        assertEquals(MorphButton.MorphState.END, activity.menuButton.getState());
        activity.getSlidingMenu().showContent();
        assertEquals(MorphButton.MorphState.START, activity.menuButton.getState());
    }

    @Test
    public void menuRowsShowTheirNamesAndIcons() {
        ListView list = activity.findViewById(R.id.left_drawer);
        String[] names = {"Website", "Shows", "Facebook", "Twitter", "Instagram"};
        assertEquals(names.length, list.getCount());
        for (int i = 0; i < names.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.textViewName)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.imageViewIcon)).getDrawable());
        }
    }

    @Test
    public void menuRowsAndNewsLinksOpenTheirPages() {
        ListView list = activity.findViewById(R.id.left_drawer);
        String[] pages = {"http://www.broadcaster.example",
                "http://station.example/?page_id=65&ismobile=1&access_level=body",
                activity.facebookUrl, activity.twitterUrl, activity.instagramUrl};
        for (int i = 0; i < pages.length; i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            assertPageOpened(pages[i]);
        }

        WebView news = activity.findViewById(R.id.livenewsbottom);
        assertTrue(shadowOf(news).getWebViewClient().shouldOverrideUrlLoading(news, "http://news.example/story"));
        assertPageOpened("http://news.example/story");
    }

    private void assertPageOpened(String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url_dw"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        assertEquals(url, shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }
}
