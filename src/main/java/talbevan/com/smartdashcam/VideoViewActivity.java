/*
 * Plays one video with a VideoView and media controls, and can show two per-second text tracks
 * beside it: a two-field text overlay and a longitude/latitude track drawn as a map marker.
 * onCreate looks for the tracks as ".srt" and ".srtmap" files next to the video, and otherwise in
 * the subtitle folder by the "name" extra. It requests the map only when a map track exists, then
 * starts playback. runTimer runs once a second while the activity is visible and uses the playback
 * second as an index into both tracks. onStop removes the timer and onRestart posts it again;
 * onMapReady places the first point.
 */
package talbevan.com.smartdashcam;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import talbevan.com.smartdashcam.utils.FileTxt;
import talbevan.com.smartdashcam.utils.FileUtils;
import talbevan.com.smartdashcam.utils.Utils;

import java.util.ArrayList;

public class VideoViewActivity extends AppCompatActivity implements OnMapReadyCallback {
	private VideoView videoView;
	private MediaController mediaController;
	private TextView text_T, text_V, text_la, text_long;
	private ImageButton btn_map;

	private LinearLayout layout_map;
	/**
	 * Created when the activity is constructed, so runTimer runs on the main thread and may touch
	 * views and the map directly.
	 */
	private Handler handlerTimer = new Handler();

	private Runnable runTimer = new Runnable() {

		@Override
		public void run() {
			// Whole seconds index the tracks; for example 2,500 ms gives index 2, the third entry.
			// Positions past the end of a track leave the last shown value in place.
			int curent_position = videoView.getCurrentPosition() / 1000;
			Utils.LOG("curent_position " + curent_position);

			if (list_sub != null) {
				if (curent_position < list_sub.size()) {
					// Fields are separated by two spaces: the first goes to text_T, and the
					// second, if present, to text_V.
					String[] str = list_sub.get(curent_position).split("  ");
					text_T.setText(str[0]);
					if (str.length > 1) {
						text_V.setText(str[1]);
					}
				}
			}

			if (list_sub_map != null) {
				if (curent_position < list_sub_map.size() && mMap != null) {
					// A map entry holds longitude first, then latitude. The old marker is removed
					// so only one marker shows, and the camera moves to it at zoom 16.
					String[] str = list_sub_map.get(curent_position).split("  ");
					Double longitude = Double.parseDouble(str[0]);
					Double latitude = Double.parseDouble(str[1]);
					LatLng latLng = new LatLng(latitude, longitude);
					if (myMarker != null) {
						myMarker.remove();
					}

					myMarker = mMap.addMarker(new MarkerOptions().position(latLng));

					if (mMap != null) {
						mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
								latLng, 16));
					}
				}
			}

			// Reschedules itself every second until onStop removes it; onRestart starts it again.
			handlerTimer.postDelayed(this, 1000);
		}
	};

	private ArrayList<String> list_sub_map;

	/**
	 * Whether layout_map is shown; btn_map flips it on each tap.
	 */
	private boolean is_show_map = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_view_video);
		 if (Utils.getHideNagBar()) {
			hideSystemUI();
		}
		layout_map = findViewById(R.id.layout_map);
		text_V = findViewById(R.id.text_V);
		text_T = findViewById(R.id.text_T);
		btn_map = findViewById(R.id.btn_map);

		// Both extras are set by PlayFragment.play_with_sub, and getExtras() is assumed to be
		// non-null.
		String path = getIntent().getExtras().getString("path");
		String name = getIntent().getExtras().getString("name");

		// replace changes every ".mp4" in the path; "/a/b.mp4" gives "/a/b.srt" for the text track
		// and "/a/b.srtmap" for the map track. A null result from parse_SRT is treated as "no
		// track".
		String path_srt = path.replace(".mp4", ".srt");
		Utils.LOG("path_srt " + path_srt);
		list_sub = FileTxt.parse_SRT(path_srt);
		list_sub_map = FileTxt.parse_SRT(path_srt + "map");

		// Without a track beside the video, both files are looked up in the subtitle folder by the
		// "name" extra. Subtitles found beside the video are kept.
		if (list_sub_map == null) {
			String path_subtitle = FileUtils.getFoldersub() + "/" + name + ".srt";
			if (list_sub == null) {
				list_sub = FileTxt.parse_SRT(path_subtitle);
			}
			list_sub_map = FileTxt.parse_SRT(path_subtitle + "map");

			Utils.LOG(path_subtitle);

			if (list_sub_map == null) {
				// With no map track from either place, the map button is hidden and no map is
				// requested.
				btn_map.setVisibility(View.GONE);
				Utils.LOG("bntmap null");
			} else {
				Utils.LOG("bntmap not null");
				if (mMap == null) {
					mapFragment = (SupportMapFragment) getSupportFragmentManager()
							.findFragmentById(R.id.map);
					// getMapAsync calls onMapReady later, and mMap stays null until then, which is
					// why runTimer checks it.
					mapFragment.getMapAsync(this);
				}
			}

		} else {
			Utils.LOG("bntmap not null");
			if (mMap == null) {
				mapFragment = (SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map);
				mapFragment.getMapAsync(this);
			}
		}

		videoView = findViewById(R.id.videoView);
		mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		Uri video = Uri.parse(path);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(video);
		videoView.requestFocus();
		videoView.start();

		// The timer is started when subtitles or a track were found.
		if (list_sub != null || list_sub_map != null) {
			// The first tick comes one second after playback starts.
			handlerTimer.postDelayed(runTimer, 1000);
		} else {
			Utils.LOG("list_sub null");
		}

		btn_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!is_show_map) {
					layout_map.setVisibility(View.VISIBLE);
					is_show_map = true;
				} else {
					layout_map.setVisibility(View.GONE);
					is_show_map = false;
				}
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop removed the timer, so it is started again as in onCreate.
		if (list_sub != null || list_sub_map != null) {
			handlerTimer.postDelayed(runTimer, 1000);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops runTimer's self-rescheduling while the activity is not visible.
		handlerTimer.removeCallbacks(runTimer);
	}

	private GoogleMap mMap;
	private SupportMapFragment mapFragment;
	private ArrayList<String> list_sub;
	private Marker myMarker = null;

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		// Places the first map entry right away, before runTimer's first tick, so the marker is
		// visible as soon as the map loads.
		String[] str = list_sub_map.get(0).split("  ");
		Double longitude = Double.parseDouble(str[0]);
		Double latitude = Double.parseDouble(str[1]);

		if (myMarker != null) {
			myMarker.remove();
		}

		LatLng latLng = new LatLng(latitude, longitude);
		myMarker = mMap.addMarker(new MarkerOptions().position(latLng));
		if (mMap != null) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
		}

	}

	public void hideSystemUI() {
		// Set the IMMERSIVE flag.
		// Set the content to appear under the system bars so that the content
		// doesn't resize when the system bars hide and show.
		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
				| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
				| View.SYSTEM_UI_FLAG_IMMERSIVE;

		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
			}
		});

		// Immersive mode lets a swipe show the bars again; onWindowFocusChanged applies these
		// flags again.
		decorView.setSystemUiVisibility(uiOptions);
	}

	private void showSystemUI() {
		// Leaving only LAYOUT_FULLSCREEN clears the hide flags, so the bars show again while the
		// layout keeps its size.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Whenever the window regains focus and Utils.getHideNagBar() is set, the bars are hidden
		// again.
		if (hasFocus) {
			if (Utils.getHideNagBar()) {
				hideSystemUI();
			}

		}
	}

}
