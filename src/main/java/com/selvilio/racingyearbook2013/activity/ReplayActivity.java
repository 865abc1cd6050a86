/*
 * Plays the video at the intent's data uri through a VideoView with standard media controls. Once
 * the player is ready it shows a sponsor toast naming the "providerName" extra. onStart and onStop
 * report the activity's visibility to Quantcast and Google Analytics, and the two calls are kept
 * as a pair.
 */
package com.selvilio.racingyearbook2013.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.selvilio.racingyearbook2013.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.quantcast.measurement.service.QuantcastClient;

/**
 * Plays the video at the intent's data uri in landscape, with a progress dialog shown until the
 * player is prepared or fails.
 */
public class ReplayActivity extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The orientation is fixed before the layout is inflated, and the screen stays landscape
		// for the whole replay.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 

		setContentView(R.layout.replay_video);

		final Uri videoUri = getIntent().getData();

		// A missing uri fails fast in onCreate, before any view is wired up.
		if (videoUri == null)
			throw new IllegalArgumentException("Video uri must be provided");


		final VideoView vv = (VideoView) findViewById(R.id.video);
		final MediaController mc = new MediaController(this);

		mc.setAnchorView(vv);
		vv.setOnPreparedListener(this);
		vv.setOnErrorListener(this);
		vv.setMediaController(mc);
		vv.setVideoURI(videoUri);
		// start() is called before preparation ends; VideoView begins playback once the media is
		// prepared.
		vv.start();

		// The dialog is dismissed in onPrepared or onError.
		pd = ProgressDialog.show(this, getString(R.string.progress_default_title), getString(R.string.progress_default_message));

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// pd was created at the end of onCreate, so it exists by the time either callback fires.
		pd.dismiss();

		// getExtras() must be non-null here, so callers have to put at least one extra on the
		// intent.
		final String providerName = getIntent().getExtras().getString("providerName");
		Toast.makeText(this, getText(R.string.message_video_sponsor) + " " + providerName, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		pd.dismiss();
		// false lets the VideoView report the error to the user.
		return false;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with activityStop in onStop, so each visible period is measured once.
		QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, null);
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		QuantcastClient.activityStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
