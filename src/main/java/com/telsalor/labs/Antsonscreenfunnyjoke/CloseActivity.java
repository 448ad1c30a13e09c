package com.telsalor.labs.Antsonscreenfunnyjoke;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import unnamed.AppConstants;

public class CloseActivity extends AppCompatActivity {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void onResume() {
		// The running flag is cleared before the service stops, so MainActivity shows the start
		// image next time. Opens the same preferences as MainActivity, whose static field is unset
		// in a process where MainActivity has not run.
		SharedPreferences.Editor editor = getSharedPreferences("EDGE", MODE_PRIVATE).edit();
		editor.putBoolean(AppConstants.PREF_KEY_RUNNING, false);
		editor.commit();
		Intent in = new Intent(CloseActivity.this, MyAppLockService.class);
		in.setAction(AppConstants.ACTION_STOP_SERVICE);
		stopService(in);
		// This screen exists only to stop the overlay, so it finishes at once.
		finish();
		super.onResume();
	}
}
