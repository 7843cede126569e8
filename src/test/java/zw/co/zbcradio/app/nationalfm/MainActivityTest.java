/*
 * Builds a fresh MainActivity with setup for each test and checks it from outside. The checks
 * cover the news WebView's address, the sliding menu and its button, the menu rows and the pages
 * they open, the now-playing labels derived from schedule JSON, the options menu, and the audio
 * helpers that MainActivity and MainActivityFragment each carry. Opening a page is checked in two
 * steps: the started intent, then a WebViewActivity built from it. The schedule test changes the
 * JVM's default zone and locale and puts them back in finally, since later tests share them.
 */
package zw.co.zbcradio.app.nationalfm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wnafee.vector.MorphButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A field initialiser, and JUnit makes a new test instance per test, so each test gets its own
     * activity, already created, started, resumed and visible.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void startShowsTheMainScreen() {
        WebView news = activity.findViewById(R.id.livenewsbottom);
        assertEquals("http://news-widget.example/newselement/?bg=c62828&station=National%20FM",
                shadowOf(news).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.ziInfo).getVisibility());
        assertEquals(MorphButton.MorphState.END, activity.playBtn.getState());
        // isShown is true only when the view and every ancestor are visible and the view is
        // attached to a window, so a GONE parent would fail it too.
        for (int id : new int[]{R.id.textViewShow, R.id.currentDJ, R.id.upnext, R.id.menubtn, R.id.playBtn,
                R.id.animatedCircle, R.id.animatedCircleback}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void menuButtonAndSlidingMenuFollowEachOther() {
        View list = activity.findViewById(R.id.left_drawer);
        // The list lives in the sliding menu, which starts GONE; each click on menuButton must
        // flip it.
        assertFalse(list.isShown());
        activity.menuButton.performClick();
        assertTrue(list.isShown());
        activity.menuButton.performClick();
        assertFalse(list.isShown());

        // The reverse path: opening or closing the menu itself must move the button's state
        // through the menu's listeners, END when open and START when closed.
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
            // A null convertView makes the adapter build a new row each time, so no row can pass
            // on another's views.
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
            // The row view, position and id are passed as the list would pass them; each click
            // must start WebViewActivity with that row's address, checked before the next click.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            assertPageOpened(pages[i]);
        }

        WebView news = activity.findViewById(R.id.livenewsbottom);
        // Returning true tells the WebView not to load the link itself; the activity must open it
        // through WebViewActivity instead.
        assertTrue(shadowOf(news).getWebViewClient().shouldOverrideUrlLoading(news, "http://news.example/story"));
        assertPageOpened("http://news.example/story");
    }

    @Test
    public void nowPlayingComesFromTheSchedule() {
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        // The schedule names its days in English, whatever the device's language.
        Locale.setDefault(Locale.FRENCH);
        try {
            // Local time is put at noon, so the schedule below holds at any minute of any day.
            String today = setLocalTime(12 * 60)[0];
            // Any other day name works; its entries sit at the same hours and must be ignored.
            String otherDay = today.equals("Monday") ? "Tuesday" : "Monday";
            // At noon the current entry is today's 1100 to 1300 one. Its &amp; entities must be
            // decoded and the DJ label shows only its last DJ. Up next is today's following show,
            // 1300 to 1500, as its title and DJ joined by a space.
            activity.handleJSON("[" + show("0900", "1100", today, "Breakfast", "Early DJ")
                    + "," + show("1100", "1300", otherDay, "Other Day", "Other DJ")
                    + "," + show("1100", "1300", today, "Tom &amp; Jerry", "Ann", "Bo &amp; Cy")
                    + "," + show("1300", "1500", today, "Afternoon Drive", "Dee")
                    + "," + show("1300", "1500", otherDay, "Elsewhere", "Nobody") + "]");
            assertLabels("Tom & Jerry", "Bo & Cy", "Afternoon Drive Dee");
            assertEquals(2, activity.shows.url_maps.size());

            // With no entry for today, the title and DJ labels are emptied and up next falls back
            // to a space and three dots.
            activity.handleJSON("[" + show("1100", "1300", otherDay, "Other Day", "Other DJ") + "]");
            assertLabels("", "", " ...");

            // Text that is not JSON must not throw.
            activity.handleJSON("not a schedule");

            // After a show that ends at midnight comes the next day's first show.
            String[] days = setLocalTime(23 * 60 + 30);
            // At 23:30 the current entry is today's 2300 to 0000 one; today's 0000 entry lies
            // earlier in the day, so up next must come from tomorrow's 0000 entry.
            activity.handleJSON("[" + show("0000", "0600", days[0], "Early", "Ann")
                    + "," + show("2300", "0000", days[0], "Late", "Bo")
                    + "," + show("0000", "0600", days[1], "Night", "Cy") + "]");
            assertLabels("Late", "Bo", "Night Cy");
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }

    /** Makes local time now the given minute of the day; returns today's and tomorrow's names. */
    private static String[] setLocalTime(int minuteOfDay) {
        // The offset runs from the present UTC time of day to the wanted minute: wanting noon
        // (43200000 ms) at 15:00 UTC (54000000 ms) gives -10800000, a zone three hours behind UTC.
        long offset = TimeUnit.MINUTES.toMillis(minuteOfDay) - System.currentTimeMillis() % TimeUnit.DAYS.toMillis(1);
        // Keeps the offset at no more than 12 hours: wanting 23:30 at 01:00 UTC gives +22.5 h,
        // turned into -1.5 h, which is still 23:30 locally, on the previous UTC date.
        if (offset > TimeUnit.HOURS.toMillis(12)) {
            offset -= TimeUnit.DAYS.toMillis(1);
        }
        // The offset fits an int because it stays within a day; Calendar.getInstance below reads
        // it as the default zone.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
        // English names, to match the schedule's weekday values whatever the default locale.
        SimpleDateFormat dayName = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        Calendar day = Calendar.getInstance();
        String today = dayName.format(day.getTime());
        day.add(Calendar.DATE, 1);
        return new String[]{today, dayName.format(day.getTime())};
    }

    /**
     * Builds one schedule entry as JSON text with the values pasted in unescaped, so they must not
     * hold quotes or backslashes; every DJ gets the same djfull picture.
     */
    private static String show(String start, String end, String weekday, String title, String... djs) {
        StringBuilder djArray = new StringBuilder();
        for (String dj : djs) {
            djArray.append(djArray.length() == 0 ? "" : ",")
                    .append("{\"djtitle\": \"").append(dj).append("\", \"djfull\": [{\"full\": \"dj.jpg\"}]}");
        }
        return "{\"start\": \"" + start + "\", \"end\": \"" + end + "\", \"weekday\": \"" + weekday
                + "\", \"title\": \"" + title + "\", \"djs\": [" + djArray + "]}";
    }

    private void assertLabels(String title, String djs, String upNext) {
        assertEquals(title, ((TextView) activity.findViewById(R.id.textViewShow)).getText().toString());
        assertEquals(djs, ((TextView) activity.findViewById(R.id.currentDJ)).getText().toString());
        assertEquals(upNext, ((TextView) activity.findViewById(R.id.upnext)).getText().toString());
    }

    @Test
    public void optionsMenuHoldsSettings() {
        // RoboMenu is a plain in-memory Menu for the activity to inflate into;
        // onOptionsItemSelected must consume the settings item by returning true.
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        MenuItem settings = menu.findItem(R.id.action_settings);
        assertEquals("Settings", settings.getTitle().toString());
        assertTrue(activity.onOptionsItemSelected(settings));
    }

    /**
     * The activity and the fragment each carry the same helpers, and each pair must give the same
     * answer, so a change to one copy needs the same change in the other.
     */
    @Test
    public void audioHelpersFollowTheirComments() {
        MainActivityFragment fragment = new MainActivityFragment();
        byte[] halves = {0x00, 0x40, 0x00, 0x40};
        assertEquals(0.125, activity.amplitude(halves), 0);
        assertEquals(0.125, fragment.amplitude(halves), 0);
        assertTrue(Double.isNaN(activity.amplitude(new byte[0])));

        assertEquals(6, activity.audioLevels(bytes(1024, 40, 10)));
        byte[] peakAfterSmallerByte = bytes(1024, 40, 64);
        // A smaller byte at index 20, ahead of the peak at 40, must not change the result of 48.
        peakAfterSmallerByte[20] = 10;
        assertEquals(48, fragment.audioLevels(peakAfterSmallerByte));
        assertEquals(0, activity.audioLevels(bytes(1024, 0, 7)));

        byte[] loudBandZero = bytes(1024, 0, 0);
        byte[] loudBandOne = bytes(1024, 0, 0);
        // Fills bytes 0 to 31 in one array and 32 to 63 in the other: only the first block must
        // count, giving 390, while the second gives 0.
        for (int i = 0; i < 32; i++) {
            loudBandZero[i] = 100;
            loudBandOne[32 + i] = 100;
        }
        assertEquals(390, activity.calculateProper(loudBandZero));
        assertEquals(390, fragment.calculateProper(loudBandZero));
        assertEquals(0, activity.calculateProper(loudBandOne));
        assertEquals(0, fragment.calculateProper(loudBandOne));

        byte[] full = new byte[1024];
        // Every byte is -128; a copy of only 255 of them must give 0.
        Arrays.fill(full, (byte) -128);
        assertEquals(4, activity.calculateRMSLevel(full));
        assertEquals(4, fragment.calculateRMSLevel(full));
        assertEquals(0, activity.calculateRMSLevel(Arrays.copyOf(full, 255)));

        assertTrue(Double.isNaN(activity.calculateRMSLevels(new byte[0])));
        assertTrue(Double.isNaN(fragment.calculateRMSLevels(new byte[0])));
        assertEquals(128.0, activity.calculateRMSLevels(new byte[]{0, 0}), 0);
        assertEquals(0.0, fragment.calculateRMSLevels(new byte[]{(byte) 0x80}), 0);

        // Each expected value is its byte read as unsigned, 0 to 255, minus 128; 0x7F is 127 and
        // gives -1.
        byte[] unsigned = {0x00, (byte) 0x80, (byte) 0xFF, 0x7F};
        int[] centred = {-128, 0, 127, -1};
        assertArrayEquals(centred, activity.getFormattedData(unsigned));
        assertArrayEquals(centred, fragment.getFormattedData(unsigned));

        // Negative bytes are skipped and every kept value is followed by a comma; empty input
        // gives an empty string.
        assertEquals("5,0,", activity.getAallbytes(new byte[]{5, -3, 0}));
        assertEquals("5,0,", fragment.getAallbytes(new byte[]{5, -3, 0}));
        assertEquals("", activity.getAallbytes(new byte[0]));

        // 3725000 ms is 1 h 2 min 5 s; hours are not wrapped at 24.
        assertEquals("01:02:05", activity.formatTime(3725000));
        assertEquals("25:00:00", activity.formatTime(TimeUnit.HOURS.toMillis(25)));

        String[] days = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        for (int i = 0; i < days.length; i++) {
            // Calendar.SUNDAY is 1, so Sunday to Saturday must map to 1 to 7; names are
            // case-sensitive and an unknown one gives 0.
            assertEquals(Calendar.SUNDAY + i, MainActivity.getDayName(days[i]));
        }
        assertEquals(0, MainActivity.getDayName("monday"));

        assertEquals(1, MainActivity.snoop(new short[4], 0));
        assertEquals(1, MainActivityFragment.snoop(new short[4], 0));

        View bar = new View(activity);
        // Both scaleView copies must leave on the view an animation that doubles only its height,
        // anchored at the bottom.
        activity.scaleView(bar, 1f, 2f);
        assertScaledUpFromTheBottom(bar.getAnimation());
        fragment.scaleView(bar, 1f, 2f);
        assertScaledUpFromTheBottom(bar.getAnimation());
    }

    private static byte[] bytes(int length, int index, int value) {
        byte[] data = new byte[length];
        data[index] = (byte) value;
        return data;
    }

    /** Only the height doubles, and the bottom edge of a 100 x 200 view stays put. */
    private static void assertScaledUpFromTheBottom(Animation animation) {
        // Fill after keeps the last frame's scale once the animation ends.
        assertTrue(animation.getFillAfter());
        // A 100 x 200 view in a parent of the same size, so pivots given relative to self or to
        // parent come out alike.
        animation.initialize(100, 200, 100, 200);
        Transformation transformation = new Transformation();
        animation.getTransformation(0, transformation);
        float[] matrix = new float[9];
        transformation.getMatrix().getValues(matrix);
        assertEquals(1f, matrix[Matrix.MSCALE_X], 1e-6f);
        assertEquals(2f, matrix[Matrix.MSCALE_Y], 1e-6f);
        // Scaling by 2 about a pivot at y = 200 moves the origin by 200 - 2 × 200 = -200, which
        // shows the pivot is the bottom edge.
        assertEquals(-200f, matrix[Matrix.MTRANS_Y], 1e-4f);
    }

    private void assertPageOpened(String url) {
        // Consumes the started intent, so each call checks the start made by the click just before
        // it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url_dw"));
        // A page built from the same intent must load the address into its WebView, the first
        // child of the content frame.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        assertEquals(url, shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }
}
