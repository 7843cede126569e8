/*
 * Streams an internet radio feed through a MediaPlayer and pulses a circle view in time with its
 * sound. The play button's END state prepares the stream asynchronously on the first press and
 * restarts it on later presses, while START pauses it. Once the stream is prepared, a Visualizer
 * attached to the player's audio session supplies FFT bytes. handleIt polls them every 80 ms
 * through runVisual, which reduces them to one level with audioLevels and sets the end value of a
 * spring whose listener scales circleView. The flags visualizing, isPrepared and isPreparing are
 * shared by the button listener, the prepared callback and onDestroyView, which releases the
 * player and visualizer.
 */
package zw.co.zbcradio.app.nationalfm;

import android.app.Fragment;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.wnafee.vector.MorphButton;

import java.io.IOException;
import java.lang.reflect.Method;

public class MainActivityFragment extends Fragment {
    MediaPlayer player;
    Visualizer visualizer;
    View circleView;
    private boolean markedRead;

    protected short[] samples = new short[1024];

    int bandCount = 16;
    int sampleCount = samples.length / 2;
    /**
     * Only the first bandCount entries are ever written, by calculateProper.
     */
    int bandLevels[] = new int[99999];
    /**
     * With 1024 samples halved to 512 and 16 bands, each band spans 32 bytes; audioLevels and
     * calculateProper divide by this.
     */
    int samplesPerBand = sampleCount / bandCount;

    float scale = 1;
    /**
     * handleIt reposts itself only while this is true, so clearing it ends the refresh loop at its
     * next tick.
     */
    Boolean visualizing=false;
    SpringSystem springSystem = SpringSystem.create();
    /**
     * runVisual sets this spring's end value, and the listener added in onCreateView turns its
     * current value into circleView's scale.
     */
    Spring spring = springSystem.createSpring();
    MediaPlayer sparePlayer=new MediaPlayer();
    MediaPlayer backupPlayer=new MediaPlayer();

    boolean enabled = true;

    String streamUrl = "http://ice31.securenetsystems.net/ZIFM";

    String logTag ="Player";
    /**
     * isPrepared gates every use of visualizer and every pause or start, since both are valid only
     * after onPrepared. isPreparing blocks a second prepareAsync while one is in flight.
     */
    private boolean isPrepared = false;
    private boolean isPreparing = false;


    /**
     * Looks up a static MediaPlayer method named snoop(short[], int) by reflection, invokes it
     * with out and pri, and parses the string form of its result as an int. Any failure, including
     * the method not being found, is printed and returns 1.
     */
    public static int snoop(short[] out,int pri) {
        try {
            // 利用反射获取隐藏的snoop 函数
            Method snoop = MediaPlayer.class.getMethod("snoop", out.getClass(), int.class);

            // 这里是获取访问权限
            snoop.setAccessible(true);

            // 调用snoop函数
            Object result = snoop.invoke(MediaPlayer.class, out, pri);

            return  Integer.parseInt(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Reads the buffer as little-endian 16-bit samples, with the low byte masked and the high byte
     * sign-extended, and sums each sample's magnitude scaled to 0..1. For example, two samples of
     * 16384 in a 4-byte buffer give a sum of 1.0, and 1.0 / 4 / 2 = 0.125.
     */
    public double amplitude(byte[] buf){

        double sum = 0;
        double sample = 0.0;

        for (int c = 0; c < buf.length / 2; c++) {

            sample = (buf[c * 2] & 0xFF) | (buf[c * 2 + 1] << 8);
            sample = Math.abs(sample / 32768.0);

            sum += sample;
        }

        return sum / buf.length / 2;
    }

    /**
     * Finds the largest positive byte among the first 1024 and its index, so the buffer must hold
     * at least 1024 bytes. For example, a peak of 48 at index 100 gives level 49152, and
     * 49152/32/256*3 = 18. The factor is 1 + 100/16/2 = 4, so the result is 72. If no byte is
     * positive, the result is 0.
     */
    public int audioLevels(byte[] bytes) {

        int level = 0;
        int high=0;
        int v = 0;

        for (int i = 0; i < 1024; i++) {
            v = bytes[i];
            if (v * 1024 > level) {
                high = i;
                level = v*1024; //You only need to handle positive values
            }
        }

        return  ((level/samplesPerBand/256)*3) * (1+(high/bandCount)/2);
    }

    /**
     * Sums the bytes above 1 in each band, scaled by 100, into bandLevels. Since b/bandCount is 0
     * for every b below 16, the multiplier on the next line stays 1. Only band 0 decides the
     * return value, which is twice its level when that is above 1 and 0 otherwise. For example, 32
     * bytes of 64 give 204800/32/256*5 = 125, so 250 is returned.
     */
    public int calculateProper(byte[] audioData){
        for (int b = 0; b < bandCount; b++){
            int sum = 0;
            for (int i = 0; i < samplesPerBand; i++){
                if(audioData[b * samplesPerBand + i]>1) {
                    sum += audioData[b * samplesPerBand + i]*100;
                    Log.v("Sum Add:",""+sum);
                }
            }
            Log.v("Sum Tots:",""+sum);
            bandLevels[b]= (sum / samplesPerBand/256)*5;
            Log.v("Levels Data:",""+bandLevels[b]);
            bandLevels[b]= bandLevels[b] * (1+(b/bandCount)/2);
        }
        int levels=0;
        for (int i = 0; i < bandCount; i++) {
            int level=bandLevels[i] * 2;
            if(i==0 && level>1) {
                Log.v("LC:", "" + bandLevels[i]*10);
                Log.v("LP:",""+level);
                levels=level;
            }
        }

        return levels;
    }

    /**
     * Each byte adds at most 128/32768 = 1/256, so a 1024-byte buffer sums to at most 4 before
     * truncation.
     */
    public int calculateRMSLevel(byte[] audioData) {
        double level = 0;          // we sum across the samples we are offered
        for (int i=0; i<audioData.length; i++){
            double amplitude = audioData[i]/32768.0;
            level += Math.abs(amplitude);
        }
        return (int)level;
    }

    /**
     * Root mean square of the recentred values. An empty array divides 0.0 by 0 and returns NaN.
     */
    public double calculateRMSLevels(byte[] audioData) {
        // return the audio RMS from the byte array
        int[] formattedData = getFormattedData(audioData);

        double sum = 0;
        if (formattedData.length > 0) {
            for (int i=0; i<formattedData.length; i++) {
                sum = sum + formattedData[i] * formattedData[i];
            }
        }
        return Math.sqrt(sum / formattedData.length);
    }

    /**
     * Returns every non-negative byte as text followed by a comma; empty input gives an empty
     * string.
     */
    public String getAallbytes(byte[] audioData){
        int[] intArray = new int[audioData.length];
        String newdata="";
        for (int i = 0; i < intArray.length; i++) {
            if(audioData[i]>=0)
                newdata=newdata+audioData[i]+",";
            intArray[i] = (audioData[i]<0? (audioData[i] & 0xff) - 128 : audioData[i] -128);
        }
        return newdata;
    }

    /**
     * Maps each byte to its unsigned value minus 128, giving -128..127. Byte 0 becomes -128, byte
     * -1 (255) becomes 127, and byte 127 becomes -1.
     */
    public int[] getFormattedData(byte[] audioData) {
        int[] intArray = new int[audioData.length];
        for (int i = 0; i < intArray.length; i++) {
            intArray[i] = (audioData[i]<0? (audioData[i] & 0xff) - 128 : audioData[i] -128);
        }
        return intArray;
    }

    /**
     * visualizing is checked before runVisual, since START disables the Visualizer and getFft
     * throws on a disabled one. new Handler() binds to the calling thread's Looper.
     */
    public void handleIt(){
        // Refresh the visualisation every 80 ms while visualizing
        int time=80;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (visualizing) {
                    runVisual(visualizer);
                    // Each run posts exactly one successor, so a second call to handleIt while
                    // visualizing runs two chains side by side.
                    handleIt();
                }
            }
        }, time);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View playerView=inflater.inflate(R.layout.activity_main, container, false);

        MorphButton menuBtn=playerView.findViewById(R.id.menubtn);
        menuBtn.setOnStateChangedListener(new MorphButton.OnStateChangedListener() {
            @Override
            public void onStateChanged(MorphButton.MorphState morphState, boolean fromUser) {
                if (morphState == MorphButton.MorphState.START) {
                }

                if (morphState == MorphButton.MorphState.END) {
                }
            }
        });

        MorphButton playBtn=playerView.findViewById(R.id.playBtn);
        playBtn.setOnStateChangedListener(new MorphButton.OnStateChangedListener() {
            @Override
            public void onStateChanged(MorphButton.MorphState morphState, boolean fromUser) {
                if (morphState == MorphButton.MorphState.START) {
                    visualizing=false;
                    if (isPrepared) {
                        // Before onPrepared, visualizer is still null, which is why this is
                        // guarded by isPrepared.
                        visualizer.setEnabled(false);
                        player.pause();
                    }
                }

                if (morphState == MorphButton.MorphState.END) {
                    Log.d(logTag, "Preparing: " + streamUrl);
                    // The player is prepared once; after that START pauses it and END plays it
                    // again.
                    if (isPrepared) {
                        visualizer.setEnabled(true);
                        visualizing=true;
                        player.start();
                        handleIt();
                    } else if (!isPreparing) {
                        isPreparing = true;
                        // isPreparing is never cleared in onPrepared; from then on isPrepared
                        // decides the branch.
                        player.prepareAsync();
                    }
                }
            }
        });

        spring.addListener(new SimpleSpringListener(){

            @Override
            public void onSpringUpdate(Spring spring) {
                double value = spring.getCurrentValue();
                // The spring starts at 0, so the circle begins at scale 1.0 and grows by 0.2 per
                // unit of spring value.
                float mappedScale = 1.0f + (float) value * 0.2f;

                circleView.setScaleX(mappedScale);
                circleView.setScaleY(mappedScale);
            }
        });

        player = new MediaPlayer();
        try {
            player.setDataSource(streamUrl);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (IOException e) {
            e.printStackTrace();

        }
        circleView = playerView.findViewById(R.id.animatedCircle);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Log.d(logTag, "Prepared");
                synchronized (this) {
                    if (player != null) {
                        isPrepared = true;
                    }
                }
                // setCaptureSize is allowed only while the Visualizer is disabled, so it comes
                // before setEnabled. The 1024 bytes match the fixed loop length in audioLevels.
                visualizer = new Visualizer(player.getAudioSessionId());
                visualizer.setCaptureSize(1024);
                // A stop pressed while the stream was preparing holds playback until the next play.
                if (playBtn.getState() != MorphButton.MorphState.END) {
                    return;
                }

                visualizer.setEnabled(true);
                visualizing=true;
                player.start();
                handleIt();


            }

        });

        return playerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onCreateView makes a new player, so this one, its Visualizer and the loop end
        // here.
        visualizing=false;
        if (visualizer != null) {
            visualizer.release();
        }
        // Released unconditionally, so player must have been created by onCreateView.
        player.release();
        isPrepared = false;
        isPreparing = false;
    }

    public void runVisual(Visualizer visualizer){
        // The buffer is sized by the capture size set in onPrepared, 1024 bytes.
        byte[] bytes=new byte[visualizer.getCaptureSize()];

        if (visualizer.getFft(bytes) == Visualizer.SUCCESS) {
            // Map the current level to the spring's target scale
            int level=audioLevels(bytes);
            // This reduces to level / 20 + 1. For example, level = 48 gives 3.4, which the spring
            // listener maps to a scale of 1.68; level = 0 gives 1.0.
            float scale = (float) (3.0 - (60.0 - level) / 20.0 + 1.0);
            spring.setEndValue(scale);
        }
    }

    /**
     * Scales only the height, from startScale to endScale, pivoting on the view's bottom edge and
     * leaving the width at 1. setFillAfter keeps the final scale after the animation ends.
     */
    public void scaleView(View v, float startScale, float endScale) {
        Animation anim = new ScaleAnimation(1f, 1f, startScale, endScale,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        anim.setFillAfter(true);
        v.startAnimation(anim);
    }
}
