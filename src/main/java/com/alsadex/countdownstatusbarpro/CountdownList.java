/*
 * Shows a fixed set of countdown slots as a list, loaded from SharedPreferences through
 * CountdownHelper. Running countdowns are sorted first, by days remaining. The activity and its
 * adapter share one list object. Because of that, onResume can clear and refill the list and then
 * invalidate the views so rows redraw with fresh data, without a new adapter. Tapping a row opens
 * CountdownStatusBar with that model's id, so the next screen edits the same stored slot.
 */
package com.alsadex.countdownstatusbarpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsadex.countdownstatusbarpro.model.CountdownModel;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class CountdownList extends Activity {

    /**
     * Intent extra key holding the model id passed to CountdownStatusBar.
     */
    public final static String EXTRA_COUNTDOWN_MODEL_ID = "EXTRA_COUNTDOWN_MODEL_ID";
    public final static String PREFS_NAME = "com.alsadex.countdownstatusbarpro";

    public final static int NUMBER_OF_COUNTDOWNS = 5;

    /**
     * Key suffixes appended to a model's id string by CountdownHelper. FORGROUND_COUNTDOWN,
     * MODEL_STARTSTOP_COUNTDOWN and STARTSTOP_COUNTDOWN are used as whole keys.
     */
    public final static String SERVICE_RUNNING = "serviceRunning";
    public final static String START_BOOT = "startOnBoot";
    public final static String TEXT_COLOUR = "intTextColour";
    public final static String TITLE = "title";
    public final static String CAL_TARGET_DATE = "calTargetDate";
    public final static String FORGROUND_COUNTDOWN = "forgroundCountdown";
    public final static String MAX_PRIOITY = "maxpriority";
    public final static String MODEL_STARTSTOP_COUNTDOWN = "ModelToStartStop";
    public final static String STARTSTOP_COUNTDOWN = "StartORStop";

    /**
     * Stored text colour codes. getTextColour maps each one to a swatch drawable.
     */
    public final static int WHITE = 0;
    public final static int GREY = 1;
    public final static int BLUE = 2;
    public final static int GREEN = 3;
    public final static int RED = 4;
    public final static int YELLOW = 5;

    SharedPreferences settings;

    /**
     * Shared by reference with EfficientAdapter, so it must be refilled in place and never
     * replaced.
     */
    private List<CountdownModel> countdownModels = new LinkedList<CountdownModel>();

    public static final String START_ALL = "StartAll";
    public static final String START_MODEL = "StartModel";
    public static final String STOP_ALL = "StopAll";
    public static final String STOP_MODEL = "StopModel";

    @Override
    public void onResume() {
        super.onResume();
        // Reloads so that changes saved on the detail screen show when the user returns.
        loadModels();
        ListView lstCountdown = findViewById(R.id.countdownList);
        lstCountdown.invalidateViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // loadModels reassigns this field right away with different flags, so the instance it ends
        // up using comes from there.
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        loadModels();
        setContentView(R.layout.countdown_list);
        ListView lstCountdown = findViewById(R.id.countdownList);
        lstCountdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView a, View v, int i, long l) {
                // i is a position in the sorted list, so the model's own id is sent rather than
                // the position.
                CountdownModel model = countdownModels.get(i);
                Intent goColourList = new Intent(CountdownList.this,
                        CountdownStatusBar.class);
                goColourList.putExtra(EXTRA_COUNTDOWN_MODEL_ID, model.getId());
                startActivity(goColourList);
            }
        });
        lstCountdown.setAdapter(new EfficientAdapter(this));
    }

    public List<CountdownModel> getCountdownModels() {
        return countdownModels;
    }

    private void loadModels() {
        // Asks for MODE_MULTI_PROCESS on each load so that values written by other processes are
        // re-read.
        settings = getSharedPreferences(PREFS_NAME, MODE_MULTI_PROCESS);
        countdownModels.clear();
        // Model ids run from 1 to NUMBER_OF_COUNTDOWNS inclusive, giving five slots.
        for (int i = 1; i < (NUMBER_OF_COUNTDOWNS + 1); i++) {
            CountdownModel model = loadModel(i);
            countdownModels.add(model);
        }
        // Running countdowns first, ordered by days remaining
        Collections.sort(countdownModels, new Comparator<CountdownModel>() {

            @Override
            public int compare(CountdownModel object1, CountdownModel object2) {
                int result = 0;
                if (CountdownHelper.isModelRunning(object1)
                        && CountdownHelper.isModelRunning(object2)) {
                    long xdays = CountdownHelper.getDiffinDays(object1);
                    long ydays = CountdownHelper.getDiffinDays(object2);
                    // With both running, fewer days left sorts first: 3 days against 10 gives -7.
                    // Non-running pairs compare as 0, and because Collections.sort is stable they
                    // keep id order.
                    result = (int) (xdays - ydays);
                } else {
                    if (CountdownHelper.isModelRunning(object1)) {
                        result = -1;
                    } else {
                        if (CountdownHelper.isModelRunning(object2)) {
                            result = 1;
                        }
                    }
                }
                return result;
            }
        });
    }

    private CountdownModel loadModel(int identifier) {
        CountdownModel model = new CountdownModel(identifier);
        return CountdownHelper.LoadModel(model, settings);
    }

    /**
     * Binds each row to the activity's model list. The on/off icons are decoded once here, while
     * each colour swatch is decoded on every bind.
     */
    private static class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Bitmap mIconON;
        private Bitmap mIconOFF;
        private List<Bitmap> mIconList = new ArrayList<Bitmap>();

        private List<CountdownModel> countdownModels;

        public EfficientAdapter(Context context) {
            // The context must be a CountdownList, or this cast fails.
            countdownModels = ((CountdownList) context).getCountdownModels();
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);

            mIconON = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.on_but);
            mIconOFF = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.off_but);
        }

        /**
         * The number of items in the list is the number of countdown models.
         * 
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount() {
            return countdownModels.size();
        }

        /**
         * Returns the position itself as the item.
         * 
         * @see android.widget.ListAdapter#getItem(int)
         */
        public Object getItem(int position) {
            // Returns the boxed position, not the model; callers look models up in the list
            // themselves.
            return position;
        }

        /**
         * Use the list index as a unique id.
         * 
         * @see android.widget.ListAdapter#getItemId(int)
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Make a view to hold each row.
         * 
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // When a row view is new it is inflated and its child views are cached in a ViewHolder
            // tag. Recycled views reuse that holder instead of repeating the lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.countdown_list_item, null);

                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.title);
                holder.eventDate = convertView.findViewById(R.id.eventDate);
                holder.icon = convertView.findViewById(R.id.icon);
                holder.textColor = convertView.findViewById(R.id.iconColor);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String title = countdownModels.get(position).getTitle();
            // An empty stored title, which is LoadModel's default, shows a placeholder string
            // instead.
            if ("".equals(title))
                title = convertView.getResources().getString(R.string.empty_title);
            // Bind the data efficiently with the holder.
            holder.title.setText(title);
            // Formats the target date in FULL style using the resource configuration's locale and
            // the default time zone.
            DateFormat simpleFormat = DateFormat.getDateInstance(DateFormat.FULL,
                    convertView.getResources().getConfiguration().locale);

            simpleFormat.setTimeZone(TimeZone.getDefault());
            holder.eventDate.setText(simpleFormat.format(countdownModels.get(
                    position).getCalCountdown().getTime()));
            holder.textColor.setImageBitmap(getTextColour(convertView.getContext(),
                    position));

            if (countdownModels.get(position).isServiceSavedToRun()) {
                holder.icon.setImageBitmap(mIconON);
            } else {
                holder.icon.setImageBitmap(mIconOFF);
            }

            return convertView;
        }

        /**
         * Codes outside 0 to 5 reach the default branch and return null, which leaves the swatch
         * image empty.
         */
        private Bitmap getTextColour(Context context, int position) {
            Bitmap colorImage = null;
            CountdownModel model = countdownModels.get(position);
            switch (model.getIntTextColor()) {
            case CountdownList.WHITE: {
                colorImage = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.white);
                break;
            }
            case CountdownList.GREY: {
                colorImage = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.grey);
                break;
            }
            case CountdownList.BLUE: {
                colorImage = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.blue);
                break;
            }
            case CountdownList.GREEN: {
                colorImage = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.green);
                break;
            }
            case CountdownList.RED: {
                colorImage = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.red);
                break;
            }
            case CountdownList.YELLOW: {
                colorImage = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.yellow);
                break;
            }
            default:
                break;
            }
            return colorImage;
        }

        /**
         * Holds a row's child views so that getView does not look them up again on reuse.
         */
        static class ViewHolder {
            TextView title;
            TextView eventDate;
            ImageView icon;
            ImageView textColor;
        }
    }
}
