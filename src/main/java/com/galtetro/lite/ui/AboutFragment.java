/*
 * A fragment that shows the station's About screen with its name, slogan, logo, contact e-mail,
 * web site and social-profile icons. Most of the values come from BuildConfig. onCreateView
 * inflates the screen's own layout and attaches one shared click listener; onActivityCreated then
 * fills the views and hides any icon whose profile is blank. Each tap is routed by view id to an
 * external activity. The map helpers center a map on the configured coordinates and add a marker
 * whose info window opens driving directions.
 */
package com.galtetro.lite.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galtetro.lite.BuildConfig;
import com.galtetro.lite.R;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class AboutFragment extends SupportMapFragment
		implements OnMapReadyCallback {

	private Handler mHandler = new Handler();
	private SupportMapFragment mMapFragment;
	private ImageView radioImage;
	private GoogleMap map;
	private TextView radioName;
	private TextView radioSlogan;
	private TextView email;
	private TextView emailTextView;
	private TextView webTextView;
	private TextView webM;
	private ImageView imageFacebook;
	private ImageView imageTwitter;
	private ImageView imageYoutube;
	private ImageView imagePlus;
	private ImageView imagePinterest;
	private FrameLayout mapFrame;


	/**
	 * One listener for every tappable view, dispatching on view id; each branch builds an intent
	 * and hands it to another app.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			// A chooser lets the user pick a mail app. When no app can take ACTION_SEND, the
			// ActivityNotFoundException is caught and a short toast is shown instead of a crash.
			case R.id.email_data_textview:
                String[] TO = {"info@sampleradio.example"};
                intent = new Intent(Intent.ACTION_SEND);
                intent.setData(Uri.parse("mailto:"));
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, TO);
                try {
                    startActivity(Intent.createChooser(intent, "Send mail..."));                    
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "No existe un cliente de correo para enviar el email",Toast.LENGTH_SHORT).show();
                }
                break;
			case R.id.web_data_textview:
                String url = "http://www.sampleradio.example";

                // Adds a scheme when the string has none, so Uri.parse gives ACTION_VIEW a web
                // URI; a bare host name gets the http prefix.
                if (!url.startsWith("https://") && !url.startsWith("http://")) {
                    url = "http://" + url;
                }

                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
				break;
			case R.id.image_twitter:
				// Tries the app's own URI scheme first. If startActivity throws because no app
				// handles it, the catch opens the profile in a browser instead.
				try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + BuildConfig.RADIO_PROFILE_TWITTER));
                    startActivity(intent);
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + BuildConfig.RADIO_PROFILE_TWITTER));
                    startActivity(intent);
                }
				break;
			case R.id.image_facebook:
				try {
                    // getPackageInfo throws when the app is not installed, which jumps straight to
                    // the web fallback. The app link uses the numeric page id, while the web link
                    // uses the profile name.
                    getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + BuildConfig.RADIO_PROFILE_FACEBOOK_ID));
                    startActivity(intent);
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + BuildConfig.RADIO_PROFILE_FACEBOOK));
                    startActivity(intent);
                }
				break;
			case R.id.image_youtube:
                // This branch and the two after it open web pages directly, with no app-specific
                // attempt.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.youtube.com/" + BuildConfig.RADIO_CHANNEL_YOUTUBE));
                startActivity(intent);
				break;
			case R.id.image_google_plus:
                String URL = "https://plus.google.com/" + BuildConfig.RADIO_PROFILE_GOOGLE_PLUS;
                Uri uri = Uri.parse(URL);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
				break;
			case R.id.image_pinterest:
				String URLP = "https://www.pinterest.com/" + BuildConfig.RADIO_PROFILE_PINTEREST;
                Uri uriP = Uri.parse(URLP);
                intent = new Intent(Intent.ACTION_VIEW, uriP);
                startActivity(intent);
				break;
			}

		}

	};

	/**
	 * super is still called for the map fragment's own setup, but the view returned is the
	 * inflated About layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_about, container, false);
		email = (TextView) v.findViewById(R.id.email_data_textview);
		webM = (TextView) v.findViewById(R.id.web_data_textview);
		radioName = (TextView) v.findViewById(R.id.radio_name);
		radioSlogan = (TextView) v.findViewById(R.id.radio_slogan);
		radioImage = (ImageView) v.findViewById(R.id.corp_image);
		imageFacebook = (ImageView) v.findViewById(R.id.image_facebook);
		imageTwitter = (ImageView) v.findViewById(R.id.image_twitter);
		imageYoutube = (ImageView) v.findViewById(R.id.image_youtube);
		imagePlus = (ImageView) v.findViewById(R.id.image_google_plus);
		imagePinterest = (ImageView) v.findViewById(R.id.image_pinterest);
		mapFrame = (FrameLayout) v.findViewById(R.id.map_frame);
        emailTextView=(TextView) v.findViewById(R.id.email_textview);
        webTextView=(TextView) v.findViewById(R.id.web_textview);

		// Only these seven views get the listener, and their ids match the switch cases above.
		email.setOnClickListener(clickListener);
		webM.setOnClickListener(clickListener);
		imageFacebook.setOnClickListener(clickListener);
		imageTwitter.setOnClickListener(clickListener);
		imageYoutube.setOnClickListener(clickListener);
		imagePlus.setOnClickListener(clickListener);
		imagePinterest.setOnClickListener(clickListener);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		((MainActivity) getActivity()).showTopBarImage(false);

		radioName.setText(BuildConfig.RADIO_NAME);
		radioSlogan.setText(BuildConfig.RADIO_SLOGAN);

		if ("info@sampleradio.example" != null) {
			email.setText("info@sampleradio.example");
		} else {
			email.setVisibility(View.GONE);
            emailTextView.setVisibility(View.GONE);
		}

		if ("http://www.sampleradio.example" != null) {
			webM.setText("http://www.sampleradio.example");
		} else {
			webM.setVisibility(View.GONE);
            webTextView.setVisibility(View.GONE);
		}

		// TextUtils.isEmpty treats both null and an empty string as missing, so the icon is hidden
		// and its click branch cannot be reached. Otherwise Picasso loads the bundled icon into
		// it.
		if (TextUtils.isEmpty(BuildConfig.RADIO_PROFILE_FACEBOOK)) {
			imageFacebook.setVisibility(View.GONE);

		} else {
			Picasso.with(getActivity()).load(R.drawable.ic_fb)
					.into(imageFacebook);
		}

		if (TextUtils.isEmpty(BuildConfig.RADIO_PROFILE_TWITTER)) {
			imageTwitter.setVisibility(View.GONE);
		} else {
			Picasso.with(getActivity()).load(R.drawable.ic_twitter)
					.into(imageTwitter);
		}

		if (TextUtils.isEmpty(BuildConfig.RADIO_PROFILE_GOOGLE_PLUS)) {
			imagePlus.setVisibility(View.GONE);
		} else {
			Picasso.with(getActivity()).load(R.drawable.ic_google_plus)
					.into(imagePlus);
		}

		if (TextUtils.isEmpty(BuildConfig.RADIO_CHANNEL_YOUTUBE)) {
			imageYoutube.setVisibility(View.GONE);
		} else {
			Picasso.with(getActivity()).load(R.drawable.ic_youtube)
					.into(imageYoutube);
		}

		if (TextUtils.isEmpty(BuildConfig.RADIO_PROFILE_PINTEREST)) {
			imagePinterest.setVisibility(View.GONE);
		} else {
			Picasso.with(getActivity()).load(R.drawable.ic_pinterest)
					.into(imagePinterest);
		}
        // The logo is always loaded, whatever profiles are configured.
        Picasso.with(getActivity()).load(R.drawable.ic_actionbar_logo)
				.into(radioImage);

		// The map container is hidden, so the About screen shows no map.
		mapFrame.setVisibility(View.GONE);
	}

	/**
	 * If the map already exists, it only reconfigures it. Otherwise it checks Play services: on
	 * failure it shows the library's error dialog with request code 10, and on success it fetches
	 * the map and configures it if one is returned.
	 */
	private void setUpMapIfNeeded() {
		if (map == null) {

			int resultCode = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(getActivity());
			if (resultCode != ConnectionResult.SUCCESS) {
				int requestCode = 10;
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
						resultCode, getActivity(), requestCode);
				dialog.show();

			} else {
				// Try to obtain the map from the SupportMapFragment.
				map = mMapFragment.getMap();
				// Check if we were successful in obtaining the map.
				if (map != null) {
					setUpMap();
				}
			}
		} else {
			setUpMap();
		}
	}

	/**
	 * Requires map to be non-null. It jumps the camera straight to the configured point at zoom
	 * 16, drops a pinned marker titled from BuildConfig, and turns off the zoom buttons.
	 */
	private void setUpMap() {
		LatLng company = new LatLng(BuildConfig.LAT, BuildConfig.LONG);
		CameraPosition camPos = new CameraPosition.Builder().target(company)
				.zoom(16).build();
		CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(camPos);
		map.moveCamera(cameraUpdate);

		map.addMarker(new MarkerOptions()
				.position(company)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin))
				.title(BuildConfig.RADIO_MARKER_TITLE));
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				// Locale.ENGLISH keeps a dot as the decimal separator even on comma locales, and
				// %.06f gives six decimals, so a latitude of 40.4168 becomes 40.416800 in the
				// directions query.
				Intent navigation = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(String.format(Locale.ENGLISH,
								"http://maps.google.com/maps?daddr=%.06f,%.06f",
								BuildConfig.LAT, BuildConfig.LONG)));
				startActivity(navigation);
			}
		});
		map.getUiSettings().setZoomControlsEnabled(false);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		if (map != null)
			setUpMap();
	}
}
