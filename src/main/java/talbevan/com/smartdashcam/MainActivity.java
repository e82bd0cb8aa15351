package talbevan.com.smartdashcam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import talbevan.com.smartdashcam.database.VideosDatabase;
import talbevan.com.smartdashcam.utils.UploadAsyncTask;
import talbevan.com.smartdashcam.utils.Utils;

import java.util.Collections;

/**
 * The main screen. It opens the settings and the videos database, leads to the video list and
 * uploads recorded videos to Google Drive one at a time.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Points the Drive client at another server, for example "http://127.0.0.1:8080/".
     */
    public static final String DRIVE_ROOT_URL = "smartdashcam.drive.root_url";

    public Drive mService;
    public boolean is_connected_google_drive = false;
    public String current_file_upload;
    public boolean is_uploadding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.appContext = getApplicationContext();
        if (!Utils.is_setting_inited()) {
            Utils.init_setting();
        }
        Utils.mVideosDatabase = new VideosDatabase(getApplicationContext());
        Utils.mVideosDatabase.open();
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), PlayActivity.class));
            }
        });
        connect_google_drive();
    }

    /**
     * Builds mService for the stored account. The credential drops an account the device does not
     * hold, and then Drive stays disconnected.
     */
    private void connect_google_drive() {
        String account = Utils.getAccountNameGGD();
        if (account == null || account.isEmpty()) return;
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Collections.singleton(DriveScopes.DRIVE))
                .setSelectedAccountName(account);
        is_connected_google_drive = credential.getSelectedAccountName() != null;
        Drive.Builder builder = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setApplicationName(Utils.AppName);
        String rootUrl = System.getProperty(DRIVE_ROOT_URL);
        if (rootUrl != null) {
            builder.setRootUrl(rootUrl);
        }
        mService = builder.build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        upload_next_video();
    }

    /**
     * Uploads the next video not yet uploaded, on Wi-Fi, or on mobile data when cellular data
     * upload is on.
     */
    private void upload_next_video() {
        if (!Utils.getAutoUploadGoogleDrive() || !is_connected_google_drive || is_uploadding) return;
        if (!Utils.isConnectWifi() && !(Utils.isConnectMobileNetWork() && Utils.getCellularDataUpload())) return;
        String path = Utils.mVideosDatabase.get_path_one_video_to_upload();
        if (path != null) {
            current_file_upload = path;
            is_uploadding = true;
            new UploadAsyncTask(this, path).execute();
        }
    }

    /**
     * Called from the upload's background thread.
     */
    public void updateStatus(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Called from the upload's background thread when Google Play services are missing or out of
     * date.
     */
    public void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getString(R.string.google_play_services_required) + " (" + connectionStatusCode + ")", Toast.LENGTH_LONG).show();
            }
        });
    }
}
