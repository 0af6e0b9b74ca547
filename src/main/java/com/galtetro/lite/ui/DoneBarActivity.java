/*
 * Replaces an activity's action bar content with a custom Done / Cancel layout. Done calls the
 * listener's onSave, and Cancel finishes the activity. After a save, the listener decides whether
 * to finish; this helper does not.
 */
package com.galtetro.lite.ui;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.galtetro.lite.R;

/**
 * Puts a Done / Cancel bar in an activity's action bar.
 */
public class DoneBarActivity {

    public interface OnSaveActionListener {
        void onSave();
    }

    public static void setupActionBar(final ActionBarActivity activity, final OnSaveActionListener listener) {
        View bar = LayoutInflater.from(activity).inflate(R.layout.actionbar_done_cancel, null);
        bar.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSave();
            }
        });
        bar.findViewById(R.id.actionbar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        ActionBar actionBar = activity.getSupportActionBar();
        // The mask covers custom, home and title, but only custom is set in the options. Home and
        // title are therefore hidden and the custom view is shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(bar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
    }
}
