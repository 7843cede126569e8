/*
 * Finds, from a JSON array of weekly show entries, the show airing now and the one that follows
 * it. updateCurrentShow parses the text given to the constructor and compares each entry's HHmm
 * start, end and English weekday name with the device clock. For the matching entry it fills the
 * current_* fields, the hour and minute fields and url_maps, then calls getNext. getNext parses
 * the same text again and looks for an entry on the same day, or the next day when the current
 * show ends at 0000, whose start equals current_end, and it fills upnext and next_djs. Both
 * methods copy every entry's start, end, weekday and title into static arrays shared by all
 * instances.
 */
package zw.co.zbcradio.app.nationalfm;

import android.text.Html;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseShows {
    private String json;
    public static final String JSON_ARRAY = "result";
    public static final String KEY_ID="id";
    public static final String KEY_START="start";
    public static final String KEY_END="end";
    public static final String KEY_WEEKDAY="weekday";
    public static final String KEY_TITLE="title";
    public static final String KEY_DJS="djs";
    public static final String KEY_NAME="name";
    public static final String KEY_EMAIL="email";
    public static final String KEY_DJFULL="djfull";
    public static final String KEY_FULL="full";

    /**
     * Static, so a call on any instance replaces these arrays; index i matches the i-th JSON
     * entry.
     */
    public static  String[] start;
    public static String[] end;
    public static String[] weekday;
    public static String[] title;
    public static String[] djfull;

    public String current_title = "";
    public String current_start = "";
    public String current_end = "";
    public String current_week = "";
    public int end_H = 0;
    public int start_H = 0;
    public int start_m = 0;
    public int end_m = 0;

    public String current_djs = "";

    public String upnext = "";
    public String next_djs = "";

    /**
     * Formatting the current time with this and parsing it as an integer turns 09:30 into 930, the
     * form compared against each start and end.
     */
    SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HHmm");
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    public Boolean beginnext=false;
    /**
     * The current show's end as an integer, with 0000 stored as 2400.
     */
    public int last_end=0;

    public JSONArray shows = null;
    public JSONObject shows_out = null;

    /**
     * Keys are "0", "1", … in insertion order, across all DJs of the current show.
     */
    public HashMap<String, String> url_maps;

    public ParseShows(String json) {
        this.json = json;
    }

    protected void updateCurrentShow() {
        try {
            Calendar c = Calendar.getInstance();

            shows = new JSONArray(json);

            start = new String[shows.length()];
            end = new String[shows.length()];
            weekday = new String[shows.length()];
            title = new String[shows.length()];

            for(int i = 0; i < shows.length(); i++) {
                JSONObject show = shows.getJSONObject(i);

                // A start or end that is not an HHmm time throws ParseException, which ends the
                // whole pass before getNext is called.
                Date startTime= hourMinuteFormat.parse(show.getString(KEY_START));
                Date endTime= hourMinuteFormat.parse(show.getString(KEY_END));

                String now=hourMinuteFormat.format(new Date());

                // The JSON weekday is the English full day name, such as "Monday", whatever the
                // device's locale.
                String nday = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());

                Integer s = Integer.parseInt(show.getString(KEY_START));
                Integer e = Integer.parseInt(show.getString(KEY_END));
                // Integer comparison works because the hours lead: 0930 comes before 1015, just as
                // 930 < 1015.
                Integer n = Integer.parseInt(now);

                // An end of 0000 counts as 2400, so a show running until midnight still covers the
                // late evening up to 23:59.
                if(e==0){
                    e=2400;
                }



                // The start minute is inside the show and the end minute is not. At 09:30 a show
                // starting 0930 is current, and one ending 0930 is not.
                if(s<= n && e > n && show.getString(KEY_WEEKDAY).equals(nday))
                {
                    // If several entries match, each overwrites these fields, so the last match in
                    // the array wins.
                    current_title = show.getString(KEY_TITLE);
                    current_start = show.getString(KEY_START);
                    current_end =show.getString(KEY_END);
                    current_week = show.getString(KEY_WEEKDAY);

                    current_title = Html.fromHtml(current_title).toString();

                    SimpleDateFormat twentyFour = new SimpleDateFormat("HH");
                    // An end of "0000" gives end_H 0 here, not 24.
                    end_H = Integer.parseInt(twentyFour.format(endTime));
                    start_H = Integer.parseInt(twentyFour.format(startTime));

                    SimpleDateFormat mins = new SimpleDateFormat("mm");
                    start_m = Integer.parseInt(mins.format(startTime));
                    end_m = Integer.parseInt(mins.format(endTime));

                    Log.v("TIME GOT:",s+"-"+e+" > "+show.getString(KEY_WEEKDAY)+" - "+nday+" H:"+end_H+" M:"+end_m);

                    JSONArray djs = show.getJSONArray(KEY_DJS);

                    url_maps = new HashMap<String, String>();
                    for(int j = 0; j < djs.length(); j++) {
                        JSONObject dj = djs.getJSONObject(j);

                        // With several DJs, only the last one's title is kept.
                        current_djs = dj.getString("djtitle");

                        current_djs=Html.fromHtml(current_djs).toString();

                        JSONArray djfull = dj.getJSONArray(KEY_DJFULL);
                        for(int k = 0; k < djfull.length(); k++) {
                            JSONObject djImage = djfull.getJSONObject(k);


                            // Keys run on across DJs, so every DJ's images are kept.
                            url_maps.put(""+url_maps.size(), djImage.getString(KEY_FULL));

                            Log.v("DJ IMAGE", djImage.getString(KEY_FULL));

                        }


                    }


                    beginnext=true;

                    last_end=e;
                }

                start[i] = show.getString(KEY_START);
                end[i] = show.getString(KEY_END);
                weekday[i] = show.getString(KEY_WEEKDAY);
                title[i] = show.getString(KEY_TITLE);

            }
            // If no entry matched, current_end keeps its value from an earlier call, or "" on the
            // first call.
            getNext();

        } catch(JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The next show is one airing today whose numeric start equals current_end. For example,
     * current_end "1000" matches a start of "1000". A current_end of "0000" matches a show
     * starting at 0 the next day.
     */
    public void getNext() {
        try {
            Calendar c = Calendar.getInstance();
            // parseInt turns "0000" into 0, which moves the weekday checked below to tomorrow.
            if (!current_end.isEmpty() && Integer.parseInt(current_end) == 0) {
                c.add(Calendar.DATE, 1);
            }
            shows = new JSONArray(json);

            start = new String[shows.length()];
            end = new String[shows.length()];
            weekday = new String[shows.length()];
            title = new String[shows.length()];

            for (int i = 0; i < shows.length(); i++) {
                JSONObject show = shows.getJSONObject(i);

                Date startTime = hourMinuteFormat.parse(show.getString(KEY_START));
                Date endTime = hourMinuteFormat.parse(show.getString(KEY_END));

                String now = hourMinuteFormat.format(new Date());

                // Taken from c, so this is the next day's name when current_end is midnight.
                String nday = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(c.getTime());

                Integer s = Integer.parseInt(show.getString(KEY_START));
                Integer e = Integer.parseInt(show.getString(KEY_END));
                Integer n = Integer.parseInt(now);

                if (e == 0) {
                    e = 2359;
                }


                // Entries with an empty weekday are skipped here; they reach the else branch only
                // when current_end is also empty.
                if(!current_end.isEmpty() && !show.getString(KEY_WEEKDAY).isEmpty()){
                    if (s == Integer.parseInt(current_end) && show.getString(KEY_WEEKDAY).equals(nday)) {
                        Log.v("TIME N GOT:", s + "-" + e + " > " + show.getString(KEY_WEEKDAY) + " - " + nday);

                        JSONArray djs = show.getJSONArray(KEY_DJS);

                        for (int j = 0; j < djs.length(); j++) {
                            JSONObject dj = djs.getJSONObject(j);

                            // As in updateCurrentShow, several DJs leave only the last title.
                            next_djs = dj.getString("djtitle");

                            next_djs = Html.fromHtml(next_djs).toString();
                        }
                        upnext=show.getString(KEY_TITLE);
                        // Cleared once a following show is found; updateCurrentShow sets it again
                        // on each match.
                        beginnext=false;
                    }
                }else if (current_end.isEmpty()){
                    // Without a current show, only next_djs gets this placeholder; upnext keeps
                    // its earlier value.
                    next_djs= "...";
                }


                start[i] = show.getString(KEY_START);
                end[i] = show.getString(KEY_END);
                weekday[i] = show.getString(KEY_WEEKDAY);
                title[i] = show.getString(KEY_TITLE);

            }
        } catch(JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

}
