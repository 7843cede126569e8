/*
 * Runs the station's main screen: a play button that starts and stops an ExoPlayer stream, a
 * sliding side menu whose rows open pages in WebViewActivity, a news WebView, and two circles that
 * pulse with the audio. While isPlaying is true, handleIt polls every 80 ms. When both audio
 * permissions are granted, each poll reads FFT data from a Visualizer on the player's audio
 * session, audioLevels reduces it to one number, and runVisual turns that into a Rebound spring
 * target whose listener scales the circles. The play button's START and END states drive stopping
 * and starting. onPause, onStop and onDestroy all call stopplaying, and onResume puts the button
 * back at END.
 */
package zw.co.zbcradio.app.nationalfm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.wnafee.vector.MorphButton;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class MainActivity extends SlidingActivity {

    private static final int BUFFER_SEGMENT_COUNT = 256;
    private static final int BUFFER_SEGMENT_SIZE = 65536;

    TextView timeTillNextView, showTitleView, currentDjView, upNextView;
    SimpleExoPlayer player;
    ImageButton infoButton;
    public static DrawerLayout mDrawerLayout;
    ParseShows shows;

    WebView newsWebView;
    PackageManager packageManager;
    MediaPlayer mediaPlayer;
    Visualizer visualizer;
    String facebookUrl = "https://www.facebook.com/ExampleStation/", twitterUrl = "https://twitter.com/examplestation/", instagramUrl = "https://www.instagram.com/examplebroadcaster/";
    String streamUrl = "http://203.0.113.10:88/broadwave.mp3?src=2&rate=1";
    String logTag = "Player";

    protected short[] audioBuffer = new short[1024];
    /**
     * bandSize is computed once, when the fields are initialised: 512 / 16 = 32 bytes per band.
     * Changing bandCount or sampleCount later does not change it.
     */
    int bandCount = 16, sampleCount = 512, bandSize = sampleCount / bandCount, sampleIndex = 0, peakIndex = 0;
    int levels[] = new int[99999];

    Boolean isPlaying = false, visualizerEnabled = false;
    private boolean markedRead;
    ImageView animatedCircle, animatedCircleBack;

    float scale = 1.0f;

    /**
     * Maps an English day name to its Calendar constant, matching case exactly, so "Monday" gives
     * Calendar.MONDAY (2) and "monday" gives 0. 0 matches no Calendar day. A null argument throws
     * NullPointerException, since a switch on a String needs a value.
     */
    public static int getDayName(String day) {
        switch (day) {
            case "Sunday":
                return Calendar.SUNDAY;
            case "Monday":
                return Calendar.MONDAY;
            case "Tuesday":
                return Calendar.TUESDAY;
            case "Wednesday":
                return Calendar.WEDNESDAY;
            case "Thursday":
                return Calendar.THURSDAY;
            case "Friday":
                return Calendar.FRIDAY;
            case "Saturday":
                return Calendar.SATURDAY;
            default:
                return 0;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the fixed package name is not installed, so
     * the catch is the "not installed" result rather than an error path.
     */
    private boolean isPackageInstalled(Context c) {
        PackageManager pm = c.getPackageManager();
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Calls the hidden MediaPlayer.snoop method by reflection; returns 1 when it fails
    public static int snoop(short[] lin, int off) {
        try {
            Method snoopMethod = MediaPlayer.class.getMethod("snoop", new Class[]{lin.getClass(), Integer.TYPE});
            Object[] array = new Object[2];
            array[0] = lin;
            array[1] = off;
            snoopMethod.setAccessible(true);
            // The result is read back through toString and parseInt, so any return value whose
            // text is an integer is accepted; anything else falls into the catch and gives 1.
            return Integer.parseInt(snoopMethod.invoke(MediaPlayer.class, array).toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            return 1;
        }
    }
    private boolean isPrepared = false;
    Spring spring;
    public MorphButton playBtn;
    MorphButton menuButton;
    SpringSystem springSystem;
    private String[] mNavigationDrawerItemTitles;
    private ListView mDrawerList;
    // Visualizer Code

    public double amplitude(byte[] data) {

        // Reads the bytes as little-endian signed 16-bit samples, takes the absolute value of each
        // divided by 32768, and divides the sum by the byte count and then by 2. For the bytes
        // {0x00, 0x40}, the sample is 16384, giving 0.5, then 0.5 / 2 / 2 = 0.125. A trailing odd
        // byte is skipped.
        double sum = 0.0;

        int length = data.length;

        for (int i = 0; i < length / 2; ++i) {

            // Calculate amplitudes

            double normal = Math.abs((data[(i * 2) + 1] << 8 | (data[i * 2] & 0xFF)) / 32768.0);

            sum += normal;

        }

        sum = sum / data.length;

        sum = sum / 2;

        return sum;

    }

    public int audioLevels(byte[] data) {

        // The input must hold at least 1024 bytes, or the loop throws
        // ArrayIndexOutOfBoundsException. The strict comparison keeps the first index of the
        // largest byte. When no byte is positive, intensity stays 0 and the result is 0.
        int index = 0;
        int intensity = 0;

        for (int i = 0; i < 1024; i++) {
            if (data[i] * 16 * 64 > intensity) {
                intensity = data[i] * 16 * 64;
                index = i;
            }
        }
        // Worked example: a largest byte of 127 at index 40 gives 127 * 1024 = 130048, then / 32 =
        // 4064, / 256 = 15 with the fraction dropped, * 3 = 45, and the multiplier 1 + 40 / 16 / 2
        // = 2 gives 90.
        intensity /= bandSize;
        intensity /= 256;
        intensity *= 3;
        intensity *= 1 + index / bandCount / 2;
        return intensity;
    }

    public int calculateProper(byte[] data) {

        // Reads data[0] to data[511] (bandCount * bandSize), so shorter arrays throw. Only bytes
        // above 1 count. For band 0 with all 32 bytes at 100: 32 * 10000 = 320000, / 32 = 10000, /
        // 256 = 39, * 5 = 195.
        int sum, proper = 0;

        for (int j = 0; j < bandCount; j++) {

            sum = 0;
            for (int i = 0; i < bandSize; i++) {
                if (data[bandSize * j + i] > 1) {
                    sum += data[bandSize * j + i] * 100;
                    Log.v("Sum Add:", sum + "");
                }
            }
            Log.v("Sum Tots:", "" + sum);
            levels[j] = sum / bandSize / 256 * 5;
            Log.v("Levels Data:", "" + levels[j]);
            // j is always below bandCount, so j / bandCount is 0 and this multiplier is 1 for
            // every band.
            levels[j] *= 1 + j / bandCount / 2;
        }

        // Only band 0 can set the result: proper is twice levels[0] when that is above 1, and
        // otherwise stays 0. In the band-0 example above, 195 becomes 390.
        for (int i = 0; i < bandCount; i++) {
            int current = levels[i] * 2;
            if (i == 0) {
                if (current > 1) {
                    Log.v("LC:", "" + levels[i] * 10);
                    Log.v("LP:", "" + current);
                    proper = current;
                }
            }
        }
        return proper;
    }

    public int calculateRMSLevel(byte[] audioData) {

        // audioData might be buffered data read from a data line

        double rms = 0.0;

        // Each term is at most 128 / 32768 = 1/256, so n bytes give at most n / 256 before the
        // cast truncates. 1024 bytes all equal to -128 give 4.
        for (int i = 0; i < audioData.length; i++) {

            rms += Math.abs(audioData[i] / 32768.0);

        }

        return (int) rms;

    }

    public double calculateRMSLevels(byte[] audioData) {
        // Values are first centred, so 0x80 counts as silence. For {0xFF, 0x00}, the values 127
        // and -128 square to 16129 and 16384, their mean is 16256.5, and the root is about 127.5.
        // Empty input gives 0 / 0, which is NaN.
        int[] conversion = getFormattedData(audioData);
        double average = 0.0;

        // Multiply each data point to determine later the root mean square
        if (conversion.length > 0) {
            for (int i = 0; i < conversion.length; i++) {
                average += conversion[i] * conversion[i];
            }
        }

        double result;
        result = Math.sqrt(average / conversion.length);
        return result;
    }

    /**
     * Needs shows to be set, as handleJSON does, or the first line throws NullPointerException.
     */
    public void checkShow() {

        showTitleView.setText(shows.current_title);
        currentDjView.setText(shows.current_djs);
        upNextView.setText(shows.upnext + " " + shows.next_djs);

        // Both calendars keep today's date from getInstance and replace only the time of day with
        // the show's end or start hour and minute, with seconds and milliseconds cleared.
        Calendar finCal = Calendar.getInstance();
        finCal.set(Calendar.HOUR_OF_DAY, shows.end_H);
        finCal.set(Calendar.MINUTE, shows.end_m);
        finCal.set(Calendar.SECOND, 0);
        finCal.set(Calendar.MILLISECOND, 0);
        int day = MainActivity.getDayName(shows.current_week);
        Log.v("Day", "" + day);
        Calendar calStart = Calendar.getInstance();
        calStart.set(Calendar.HOUR_OF_DAY, shows.start_H);
        calStart.set(Calendar.MINUTE, shows.start_m);
        calStart.set(Calendar.SECOND, 0);
        calStart.set(Calendar.MILLISECOND, 0);
        finCal.getTimeInMillis();
        System.currentTimeMillis();
        if (shows.url_maps != null) {
            shows.url_maps.isEmpty();
        }
    }

    /**
     * Only registers listeners, so mediaPlayer must already be non-null. Preparation itself and
     * the start of playback happen later, inside the prepared callback.
     */
    public void doPlayerPrepare() {
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Both buffering events show their status in the title view. Every branch returns
                // false, so the event is not marked as handled.
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        showTitleView.setText("Buffering...");
                        return false;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        showTitleView.setText("Playing");
                        return false;
                    default:
                        return false;
                }
            }
        });
        // Prepare the MediaPlayer
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d(logTag, "Prepared");


                // The lock is the listener object itself, not the activity.
                synchronized (this) {
                    String status = "Null";
                    if (mediaPlayer != null) {
                        isPrepared = true;
                        status = "isnull";
                    }
                    Log.v("Media", status);
                }
                Log.v("Media", "Session:" + mediaPlayer.getAudioSessionId());
                // The Visualizer is tied to this player's audio session, so it can only be created
                // once the player exists. A capture size of 1024 matches the 1024 bytes that
                // audioLevels scans.
                if (visualizerEnabled) {
                    visualizer = new Visualizer(mediaPlayer.getAudioSessionId());

                    visualizer.setCaptureSize(1024);

                    // Enable the Visualizer
                    visualizer.setEnabled(true);
                }
                isPlaying = true;


                // Playback starts before the polling loop, and isPlaying is already true, so the
                // first tick keeps the loop going.
                mediaPlayer.start();
                handleIt();

            }
        });
    }

    public String formatTime(long millis) {
        // Each field takes the remainder after the larger unit. 3725000 ms gives 1 h, 62 - 60 = 2
        // min and 3725 - 3720 = 5 s, so "01:02:05". Hours are not wrapped at 24.
        String output = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        return output;
    }

    public String getAallbytes(byte[] data) {

        // Builds a comma-separated list of the non-negative bytes, with a trailing comma: {5, -3,
        // 7} gives "5,7,".
        String allBytes = "";
        int items[] = new int[data.length];
        for (int i = 0; i < items.length; i++) {
            // Include only positive bytes just to avoid confusion
            if (data[i] >= 0) {
                allBytes += data[i] + ",";
            }
            // Treat the byte as unsigned and subtract 128, giving a range of -128 to +127.
            items[i] = (data[i] & 0xFF) - 128;
        }
        return allBytes;
    }

    // Converts unsigned bytes into values centred on zero
    public int[] getFormattedData(byte[] data) {
        int[] formattedData = new int[data.length];
        for (int i = 0; i < formattedData.length; i++) {

            // Treats each byte as unsigned and subtracts 128: 0x80 becomes 0, 0x00 becomes -128
            // and 0xFF becomes 127.
            formattedData[i] = (data[i] & 0xFF) - 128;
        }
        return formattedData;
    }

    public void handleIt() {
        // The Handler is bound to the calling thread's looper, so the loop runs on the UI thread
        // when started from there. Each call starts its own chain, so two calls while playing give
        // two chains, each ticking every 80 ms.
        Handler myHandler = new Handler();
        myHandler.postDelayed(new Runnable() {
            public void run() {
                // Setting isPlaying to false ends the chain at the next tick, because the runnable
                // then neither samples nor reschedules.
                if (isPlaying) {
                    if (visualizerEnabled) {
                        runVisual(visualizer);
                    }
                    handleIt();
                }
            }
        }, 80);
    }

    public void handleJSON(String obj) {
        // checkShow reads the current-show fields, so it runs after updateCurrentShow.
        shows = new ParseShows(obj);
        shows.updateCurrentShow();
        checkShow();
    }

    public void makeCall(View view) {
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        springSystem = SpringSystem.create();
        spring = springSystem.createSpring();
        final ArrayList<String> arrayAssets = new ArrayList<>();



        try {
            String[] clippings = this.getAssets().list("gallery");
            if (clippings.length > 0) {
                for (String clippedImages : clippings) {
                    arrayAssets.add("file:///android_asset/gallery/" + clippedImages);
                    Log.v("AST", "-" + clippedImages);
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }


        infoButton = findViewById(R.id.ziInfo);
        newsWebView = findViewById(R.id.livenewsbottom);
        packageManager = getPackageManager();
        // Links clicked in the news widget open in WebViewActivity. Returning true stops the
        // widget from loading them itself.
        newsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openURLWebsite(url);
                return true;
            }
        });
        WebSettings webSettings = newsWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        newsWebView.setBackgroundColor(Color.TRANSPARENT);
        //Custom color for the application visual
        String primaryColorHex = Integer.toHexString(ContextCompat.getColor(this, R.color.colorPrimary) & 0xffffff);
        String mainUrl = "http://news-widget.example/newselement/?bg=" + primaryColorHex + "&station=" + Uri.encode(getResources().getString(R.string.app_name));
        newsWebView.loadUrl(mainUrl);
        Log.v("COloor", primaryColorHex);
        //enablevisualizer
        int capabilityV = packageManager.checkPermission("android.permission.MODIFY_AUDIO_SETTINGS", this.getPackageName());
        // The Visualizer is used only when both MODIFY_AUDIO_SETTINGS and RECORD_AUDIO are
        // granted. Otherwise visualizerEnabled stays false and the circles never move.
        if (capabilityV == PackageManager.PERMISSION_GRANTED) {
            int capabilityR = packageManager.checkPermission("android.permission.RECORD_AUDIO", this.getPackageName());
            if (capabilityR == PackageManager.PERMISSION_GRANTED) {
                visualizerEnabled = true;
            }
        }

        infoButton.setVisibility(View.GONE);
        Log.v("MONDAY:", Calendar.MONDAY + "");

        timeTillNextView = findViewById(R.id.timetillnext);
        showTitleView = findViewById(R.id.textViewShow);
        currentDjView = findViewById(R.id.currentDJ);
        upNextView = findViewById(R.id.upnext);
        menuButton = findViewById(R.id.menubtn);

        setBehindContentView(R.layout.slidemenu);
        mNavigationDrawerItemTitles = getResources().getStringArray(R.array.navigation_drawer_items_array);
        int[] drawerIcons = {R.drawable.ic_website, R.drawable.ic_shows, R.drawable.ic_facebook, R.drawable.ic_twitter, R.drawable.ic_instagram};
        // The titles array sets the row count, but icons are read from the five-entry drawerIcons,
        // so more than five titles throws ArrayIndexOutOfBoundsException.
        ObjectDrawerItem[] drawerItems = new ObjectDrawerItem[mNavigationDrawerItemTitles.length];
        for (int i = 0; i < drawerItems.length; i++) {
            drawerItems[i] = new ObjectDrawerItem(drawerIcons[i], mNavigationDrawerItemTitles[i]);
        }
        mDrawerList = findViewById(R.id.left_drawer);
        mDrawerList.setAdapter(new DrawerItemCustomAdapter(this, R.layout.listview_item_row, drawerItems));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows follow the titles: Website, Shows, Facebook, Twitter, Instagram.
                switch (position) {
                    case 0:
                        openWebsite(view);
                        break;
                    case 1:
                        showShows(view);
                        break;
                    case 2:
                        showFacebook(view);
                        break;
                    case 3:
                        showTwitter(view);
                        break;
                    default:
                        // Position 4, and any position beyond it, opens the last social page.
                        showIntstagram(view);
                }
            }
        });
        getSlidingMenu().setBehindOffset(100);
        getSlidingMenu().setBehindWidth(350);
        getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
        getSlidingMenu().setShadowDrawable(R.drawable.shadow);
        // The open and close listeners keep menuButton's checked state in step with the menu when
        // it is dragged rather than tapped.
        getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                menuButton.setChecked(false);
            }
        });
        getSlidingMenu().setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                menuButton.setChecked(true);
            }
        });

        menuButton.setOnStateChangedListener(new MorphButton.OnStateChangedListener() {
            @Override
            public void onStateChanged(MorphButton.MorphState state, boolean animated) {
                if (state == MorphButton.MorphState.START) {
                    getSlidingMenu().showContent();
                }
                if (state == MorphButton.MorphState.END) {
                    getSlidingMenu().showMenu();
                }
            }
        });

        playBtn = findViewById(R.id.playBtn);
        playBtn.setBackgroundColor(Color.TRANSPARENT);
        playBtn.setOnStateChangedListener(new MorphButton.OnStateChangedListener() {
            @Override
            public void onStateChanged(MorphButton.MorphState state, boolean animated) {
                // START is the stopped state. The player and its Visualizer are released here, so
                // END always builds new ones. Before the first play, player is still null, and the
                // catch absorbs that case.
                if (state.equals(MorphButton.MorphState.START)) {
                    try {
                        // Stop the playback
                        isPlaying = false;
                        player.stop(true);
                        player.release();
                        if (visualizerEnabled) {
                            if (visualizer.getEnabled()) {
                                visualizer.setEnabled(false);
                            }
                            visualizer.release();
                        }
                    } catch (Exception ex) {
                    }
                } else {
                    Log.v("MEDIAP", "Pause:" + state);
                    // A new MediaPlayer is made for every state other than START, but playback
                    // below goes through the ExoPlayer instance.
                    mediaPlayer = new MediaPlayer();
                    if (state.equals(MorphButton.MorphState.END)) {
                        // Initialise and prepare the player
                        Log.d(logTag, "Preparing: " + streamUrl);
                        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                                new AdaptiveTrackSelection.Factory();
                        DefaultTrackSelector trackSelector =
                                new DefaultTrackSelector(videoTrackSelectionFactory);
                        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                                MainActivity.this,
                                Util.getUserAgent(MainActivity.this, "yourApplicationName"));
                        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                                .createMediaSource(MediaItem.fromUri(streamUrl));
                        // The track selector is built with an adaptive selection factory and
                        // passed to the builder. The user-agent string comes from
                        // Util.getUserAgent.
                        player = new SimpleExoPlayer.Builder(MainActivity.this).setTrackSelector(trackSelector).build();
                        player.prepare(mediaSource);

                        player.setPlayWhenReady(true);
                        if (visualizerEnabled) {
                            // The Visualizer attaches to the new ExoPlayer's audio session. This
                            // is why it is rebuilt on every play after the START branch released
                            // the old one.
                            visualizer = new Visualizer(player.getAudioSessionId());

                            visualizer.setCaptureSize(1024);

                            // Enable the Visualizer
                            visualizer.setEnabled(true);
                        }
                        isPlaying = true;

                        handleIt();
                    }
                }
            }
        });

        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring pSpring) {
                // Current tension
                float pValue = (float) pSpring.getCurrentValue();

                // Scale of 20% according to spring
                float pValScale = 1.0f + ((pValue * 0.2f));
                // The back circle scales twice as far as the front one. With a spring value of
                // 1.0, the front circle is at 1.2 and the back at 1.4, and the back one is updated
                // 3 ms later through a posted runnable.
                final float delayedScale = 1.0f + ((pValue * 0.4f));

                // Dispatch to update
                animatedCircle.setScaleX(pValScale);
                animatedCircle.setScaleY(pValScale);

                Handler handlerD = new Handler();
                handlerD.postDelayed(new Runnable() {
                    public void run() {
                        animatedCircleBack.setScaleX(delayedScale);
                        animatedCircleBack.setScaleY(delayedScale);
                    }
                }, 3);
            }
        });
        // The circles are looked up after the listener is registered. This works because the
        // spring only moves once runVisual sets an end value during playback.
        animatedCircle = findViewById(R.id.animatedCircle);
        animatedCircleBack = findViewById(R.id.animatedCircleback);

    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopplaying();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action. Other items go to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopplaying();
    }

    @Override
    public void onResume() {
        super.onResume();
        // stopplaying leaves the button at START when it was at END. The button is then put back
        // at END, the state whose handler builds a new player, so playback restarts on resume.
        stopplaying();
        if (playBtn.getState() == MorphButton.MorphState.START) {
            playBtn.setState(MorphButton.MorphState.END);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopplaying();

    }

    /**
     * All the page openers pass their URL to WebViewActivity under the same "url_dw" extra key.
     */
    public void openURLWebsite(String newsUrl) {
        Intent webviewer = new Intent(this, WebViewActivity.class);
        webviewer.putExtra("url_dw", newsUrl);
        startActivity(webviewer);
    }

    public void openWebsite(View view) {
        Intent webviewer = new Intent(this, WebViewActivity.class);
        webviewer.putExtra("url_dw", "http://www.broadcaster.example");
        startActivity(webviewer);
    }

    public void runVisual(Visualizer visualizer) {
        // Using the capture size to capture as much data as possible
        byte[] data = new byte[visualizer.getCaptureSize()];

        // If we can get FFT data
        if (visualizer.getFft(data) == Visualizer.SUCCESS) {
            // audioLevels returns 0 for a quiet buffer, giving a peakPower of 60 and a target of
            // (3 - 3) + 1 = 1.0. An intensity of 90 gives -30, then (3 + 1.5) + 1 = 5.5. Louder
            // FFT peaks push the spring, and so the circles, further.
            int peakPower = 60 - audioLevels(data);

            double proposedLinearPower = (3 - (peakPower / 20.0)) + 1;

            spring.setEndValue((float) proposedLinearPower);
        }
    }

    public void scaleView(View v, float startScale, float endScale) {
        // Scales only vertically, with the pivot at the bottom edge of the view (Y relative 1f),
        // so the view grows or shrinks upward.
        Animation anim = new ScaleAnimation(
                1f, 1f, // Horizontal factor
                startScale, endScale, // Vertical factor
                Animation.RELATIVE_TO_SELF, 0f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 1f); // Pivot point of Y scaling
        anim.setFillAfter(true); // Needed to keep the result of the animation
        v.startAnimation(anim);
    }

    public void showFacebook(View view) {
        String newsUrl = facebookUrl;
        final Intent webviewer = new Intent(this, WebViewActivity.class);
        webviewer.putExtra("url_dw", newsUrl);
        startActivity(webviewer);
    }

    public void showIntstagram(View view) {
        String newsUrl = instagramUrl;
        final Intent webviewer = new Intent(this, WebViewActivity.class);
        webviewer.putExtra("url_dw", newsUrl);
        startActivity(webviewer);
    }


    public void showShows(View view) {
        Intent webviewer = new Intent(this, WebViewActivity.class);
        webviewer.putExtra("url_dw", "http://station.example/?page_id=65&ismobile=1&access_level=body");
        startActivity(webviewer);
    }

    public void showTwitter(View view) {
        String newsUrl = twitterUrl;
        final Intent webviewer = new Intent(this, WebViewActivity.class);
        webviewer.putExtra("url_dw", newsUrl);
        startActivity(webviewer);
    }

    public void stopplaying() {
        // Moving the button to START runs its stop handler, which also stops the polling loop. The
        // following stop with reset covers a player that is still set.
        if (playBtn.getState() == MorphButton.MorphState.END) {
            playBtn.setState(MorphButton.MorphState.START);
        }
        if (player != null) {
            player.stop(true);

        }
    }
}
