package com.galtetro.lite;

import android.app.Application;

import com.galtetro.lite.database.DatabaseHelper;

/**
 * This class is the main point of the App. Here initializes the database helper.
 */
public class GaltetroApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		// Runs before any activity or service is created, so the shared helper is ready first.
		DatabaseHelper.initializeInstance(getApplicationContext());
	}
}
