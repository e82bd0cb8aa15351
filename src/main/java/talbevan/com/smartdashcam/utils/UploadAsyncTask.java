package talbevan.com.smartdashcam.utils;

import android.os.AsyncTask;

import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import talbevan.com.smartdashcam.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Uploads one local video to Google Drive off the UI thread and reports the outcome back to the
 * owning MainActivity.
 */
public class UploadAsyncTask extends AsyncTask<Void, Void, File> {

    private MainActivity mActivity;
    private String path;

    public UploadAsyncTask(MainActivity activity,String path){
        mActivity = activity;
        this.path = path;
    }

    /**
     * Fetch a list of up to 10 file names and IDs.
     *
     * @return List of Strings describing files, or an empty list if no files
     * found.
     * @throws java.io.IOException
     */
    private List<String> getDataFromApi() throws IOException {
        // Get a list of up to 10 files.
        List<String> fileInfo = new ArrayList<String>();
        // Lists at most 10 files. Each becomes a line such as "clip.mp4 (abc123)\n". A null item
        // list gives an empty result.
        FileList result = mActivity.mService.files().list()
                .setMaxResults(10)
                .execute();
        List<File> files = result.getItems();
        if (files != null) {
            for (File file : files) {
                fileInfo.add(String.format("%s (%s)\n",
                        file.getTitle(), file.getId()));
            }
        }
        return fileInfo;
    }

    /**
     * Insert new file. Its title is the name of the local file.
     *
     * @param service     Drive API service instance.
     * @param description Description of the file to insert.
     * @param parentId    Optional parent folder's ID.
     * @param mimeType    MIME type of the file to insert.
     * @param filePath    Filepath of the file to insert.
     * @return Inserted file metadata.
     */
    private static File insertFile(Drive service, String description,
                                   String parentId, String mimeType, String filePath) throws IOException {
        // File's metadata.
        java.io.File fileContent = new java.io.File(filePath);
        File body = new File();
        // The Drive title is the local file name only: "/storage/cam/v1.mp4" becomes "v1.mp4".
        body.setTitle(fileContent.getName());
        body.setDescription(description);
        body.setMimeType(mimeType);

        // Set the parent folder.
        if (parentId != null && parentId.length() > 0) {
            body.setParents(
                    Arrays.asList(new ParentReference().setId(parentId)));
        }

        // File's content.
        FileContent mediaContent = new FileContent(mimeType, fileContent);
        return service.files().insert(body, mediaContent).execute();
    }

    @Override
    protected File doInBackground(Void... nothing) {
        Utils.LOG("start upload");
        try {
            // Empty description and no parent folder: every upload lands in the root as an MP4.
            return insertFile(mActivity.mService,"",null, "video/mp4",path);
        } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
            mActivity.showGooglePlayServicesAvailabilityErrorDialog(
                    availabilityException.getConnectionStatusCode());
            Utils.LOG("availabilityException");
        } catch (UserRecoverableAuthIOException userRecoverableException) {
            Utils.LOG("userRecoverableException");
            // Marks Drive as disconnected, then launches the consent screen with request code
            // 11001 for the activity to handle.
            mActivity.is_connected_google_drive = false;
            mActivity.startActivityForResult(
                    userRecoverableException.getIntent(),
                    11001);
        } catch (Exception e) {
            mActivity.updateStatus("The following error occurred:\n" +
                    e.getMessage());
        }

        // Any failure returns null, which onPostExecute treats as a failed upload.
        return null;
    }

    @Override
    protected void onPostExecute(File file) {
        if( null != file) {
            // Only a successful upload marks the path as uploaded in the videos database.
            Utils.mVideosDatabase.set_uploaded(path);
            Utils.LOG("upload success");
        }
        else{
            Utils.LOG("upload failed");
        }
        // Cleared on both success and failure so the activity can start the next upload.
        mActivity.current_file_upload = null;
        mActivity.is_uploadding = false;
    }
}
