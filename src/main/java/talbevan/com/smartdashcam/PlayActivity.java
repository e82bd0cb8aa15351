/*
 * Lists the recorded videos kept in Utils.mVideosDatabase, newest or oldest first, with a line
 * giving the file count and total size. onResume calls select_newest, which reloads the list
 * newest first, builds a new adapter and resets sort_method. Lock all, unlock all and delete all
 * reload in whichever order sort_method records. Tapping a row whose file still exists opens an
 * action dialog for play, play with subtitles, delete, lock toggle and share; tapping a row whose
 * file is gone drops it from the adapter and the database. Back navigation starts the main screen
 * that matches the screen mode, in a cleared task.
 */
package talbevan.com.smartdashcam;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.FileProvider;

import talbevan.com.smartdashcam.adapter.VideoAdapter;
import talbevan.com.smartdashcam.database.Video;
import talbevan.com.smartdashcam.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class PlayActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView btn_newest;
    private TextView btn_oldest;
    private ListView listView;
    private VideoAdapter videoAdapter;
    private ArrayList<Video> list_video;
    private TextView txt_infor_page_play;
    /**
     * Format strings for the summary line: infor is used when there is more than one video,
     * infor_1_file otherwise; both receive the count first and the megabytes second.
     */
    private String infor, infor_1_file;
    private ImageView btn_delete_all;
    /**
     * 1 means newest first (query order "DESC") and 2 means oldest first ("ASC"); the reload
     * branches test only for 1, so any other value reloads oldest first.
     */
    private int sort_method = 1;
    private LinearLayout layout_sort,layout_titile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.LOG("xxx onCreateView");
        setContentView(R.layout.fragment_play);
        infor = getResources().getString(R.string.total_file);
        infor_1_file = getResources().getString(R.string.total_1_file);
        listView = findViewById(R.id.listview_video);
        btn_newest = findViewById(R.id.btn_newest);
        btn_newest.setOnClickListener(this);
        btn_oldest = findViewById(R.id.btn_oldest);
        btn_oldest.setOnClickListener(this);
        btn_delete_all = findViewById(R.id.btn_delete_all);
        btn_delete_all.setOnClickListener(this);
        findViewById(R.id.txt_lock_all).setOnClickListener(this);
        findViewById(R.id.txt_unlock_all).setOnClickListener(this);
        txt_infor_page_play = findViewById(R.id.txt_infor_page_play);


        // The file is checked on disk at tap time, so a video deleted outside the app is cleaned
        // up here instead of opening the action dialog.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (new File(list_video.get(position).path).exists()) {
                    dialog_option(position);
                } else {
                    // The Video is read before it is removed, because its id is still needed for
                    // the database delete afterwards.
                    Video vd = list_video.get(position);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.file_is_deleted), Toast.LENGTH_SHORT).show();
                    videoAdapter.remove(vd);
                    videoAdapter.notifyDataSetChanged();
                    Utils.mVideosDatabase.delete_video(vd.id);
                    display_infor();
                }

            }
        });


        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Landscape mode returns to MainActivity and any other mode returns to
                // MainActivityPortrait. NEW_TASK together with CLEAR_TASK clears the existing
                // task, so the new main screen becomes its only activity.
                if (Utils.getScreenMode() == Utils.landscape_mode) {
                    Intent startIntent = new Intent(getApplicationContext(), MainActivity.class);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(startIntent);
                } else {
                    Intent startIntent = new Intent(getApplicationContext(), MainActivityPortrait.class);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(startIntent);
                }


                finish();
            }
        });

        layout_sort = findViewById(R.id.layout_sort);


        layout_titile = findViewById(R.id.layout_titile);

        // Runs after layout_sort and layout_titile are looked up, because it uses both;
        // sort_method is still 1 here, so the newest button gets the highlight.
        Change_Theme();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up database changes made while another screen was
        // showing, but it also drops an oldest-first choice back to newest first.
        select_newest();

    }

    /**
     * super is not called, so the default finish does not run; leaving this screen relies on the
     * cleared task, as in the btn_back handler.
     */
    @Override
    public void onBackPressed() {
        if(Utils.getScreenMode() == Utils.landscape_mode){
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
        }else {
            Intent i = new Intent(getApplicationContext(), MainActivityPortrait.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
        }

    }

    /**
     * Queries newest first, replaces both list_video and the adapter, refreshes the summary, then
     * highlights the newest button: a theme-colored fill with white text, while the oldest button
     * gets a transparent fill with theme-colored text.
     */
    private void select_newest() {
        sort_method = 1;
        list_video = Utils.mVideosDatabase.get_all_video("DESC");
        videoAdapter = new VideoAdapter(this, list_video);
        listView.setAdapter(videoAdapter);
        display_infor();
        btn_newest.setTextColor(Utils.appContext.getResources().getColor(R.color.white));
        // COLOR_500 is indexed by the current theme index and holds color resource ids, so the
        // highlight follows the chosen theme.
        btn_oldest.setTextColor(getResources().getColor(Utils.COLOR_500[Utils.getThemeIndex()]));
        btn_newest.setBackgroundColor(getResources().getColor(Utils.COLOR_500[Utils.getThemeIndex()]));
        btn_oldest.setBackgroundColor(Utils.appContext.getResources().getColor(R.color.transparent));

    }

    /**
     * Mirror of select_newest for ascending order, with the highlight moved to the oldest button.
     */
    private void select_oldest() {
        sort_method = 2;
        list_video = Utils.mVideosDatabase.get_all_video("ASC");
        videoAdapter = new VideoAdapter(this, list_video);
        listView.setAdapter(videoAdapter);
        display_infor();
        btn_oldest.setTextColor(Utils.appContext.getResources().getColor(R.color.white));
        btn_newest.setTextColor(getResources().getColor(Utils.COLOR_500[Utils.getThemeIndex()]));
        btn_oldest.setBackgroundColor(getResources().getColor(Utils.COLOR_500[Utils.getThemeIndex()]));
        btn_newest.setBackgroundColor(Utils.appContext.getResources().getColor(R.color.transparent));
    }




    @Override
    public void onClick(View v) {
        // Sends each registered view id to its handler; ids not listed here are ignored.
        int id = v.getId();
        if (id == R.id.btn_newest) {
            select_newest();
        } else if (id == R.id.btn_oldest) {
            select_oldest();
        } else if (id == R.id.btn_delete_all) {
            show_dialog_comfirm_delete_all_video();
        } else if (id == R.id.txt_lock_all) {
            lock_all();
        } else if (id == R.id.txt_unlock_all) {
            unlock_all();
        }
    }

    /**
     * After the database changes, the list is reloaded in the current order so each row shows its
     * new lock state.
     */
    private void lock_all() {
        Utils.mVideosDatabase.lock_all();
        if (sort_method == 1) {
            select_newest();
        } else {
            select_oldest();
        }
    }

    /**
     * Same reload pattern as lock_all, after the database clears every lock.
     */
    private void unlock_all() {
        Utils.mVideosDatabase.unlock_all();
        if (sort_method == 1) {
            select_newest();
        } else {
            select_oldest();
        }

    }

    /**
     * The count comes from the in-memory list, but the size comes from the database total; for
     * example, 3 videos give params {3, byte_to_megabyte(total)} and the plural string.
     */
    private void display_infor() {
        long total_byte = Utils.mVideosDatabase.get_total_size();
        Object[] params = new Object[2];
        params[0] = list_video.size();
        params[1] = Utils.byte_to_megabyte(total_byte);

        // A count of 0 or 1 uses the single-file string, so an empty list also shows that wording.
        if (list_video.size() > 1) {
            // The Object[] is passed as the varargs array, so its two entries become the first and
            // second format arguments.
            txt_infor_page_play.setText(String.format(infor, params));
        } else {
            txt_infor_page_play.setText(String.format(infor_1_file, params));
        }
    }

    /**
     * The confirmation text is the delete prefix, then the video name, then " ?".
     */
    private void delete(int position) {
        show_dialog_comfirm_delete(getResources().getString(R.string.delele_video)+list_video.get(position).name+" ?", position);
    }

    /**
     * Opens the video in an external viewer through a content Uri, with read permission granted to
     * the receiving app.
     */
    private void play(int position) {
        File file = new File(list_video.get(position).path);
        // The extension is the text after the last dot; with no dot, lastIndexOf returns -1 and
        // the whole name is used, e.g. "clip.mp4" gives "mp4".
        String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        // getMimeTypeFromExtension returns null for an unknown extension, which leaves the intent
        // with no type.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared in the manifest; getUriForFile throws if the file lies outside that provider's
        // configured paths.
        Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        intent.setDataAndType(contentUri, type);
        startActivity(intent);
    }

    /**
     * Opens the in-app player, passing the file path and the display name as extras under the keys
     * "path" and "name".
     */
    private void play_with_sub(int position) {
        String path = list_video.get(position).path;
        String name = list_video.get(position).name;
        Intent mintent = new Intent(this, VideoViewActivity.class);
        Bundle extras = new Bundle();
        extras.putString("path", path);
        extras.putString("name", name);
        mintent.putExtras(extras);
        startActivity(mintent);

    }


    /**
     * Flips the lock flag on the in-memory Video: 1 becomes 0 and any other value becomes 1. The
     * row is redrawn and the whole Video is then written back with update_video.
     */
    private void lock_unLock(int position) {
        if (list_video.get(position).lock == 1) {
            list_video.get(position).lock = 0;
        } else {
            list_video.get(position).lock = 1;
        }
        videoAdapter.notifyDataSetChanged();
        Utils.mVideosDatabase.update_video(list_video.get(position));
    }

    /**
     * Unlike play, the type is always "video/mp4" whatever the file extension, and the user picks
     * the target app from a chooser.
     */
    private void share(int position) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri mediaUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(list_video.get(position).path));
        shareIntent.setType("video/mp4");
        shareIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_video_using)));
    }


    private void dialog_option(final int position){
        // The video is taken when the dialog opens and found again on a tap, as onResume may
        // reorder the list in between.
        final Video vd = list_video.get(position);

        final AppCompatDialog dialog = new AppCompatDialog(this);
        dialog.setTitle(getResources().getString(R.string.select_an_action));
        dialog.setContentView(R.layout.layout_dialog_action_video);

        dialog.findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Each handler dismisses first and then finds the video's current index with
                // indexOf(vd) instead of using the original position.
                play(list_video.indexOf(vd));
            }
        });

        // Every action has a text view and an icon view, each wired to the same call.
        dialog.findViewById(R.id.image_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                play(list_video.indexOf(vd));
            }
        });

        dialog.findViewById(R.id.btn_play_with_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                play_with_sub(list_video.indexOf(vd));
            }
        });

        dialog.findViewById(R.id.image_play_with_subtitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                play_with_sub(list_video.indexOf(vd));
            }
        });

        dialog.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                delete(list_video.indexOf(vd));
            }
        });

        dialog.findViewById(R.id.image_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                delete(list_video.indexOf(vd));
            }
        });


        // The label offers the opposite of the current state: a locked video shows "unlock". It
        // reads position, which still points to vd while the dialog is being built.
        TextView btn_lock_unlock = dialog.findViewById(R.id.btn_lock_unlock);
        if(list_video.get(position).lock == 1){
            btn_lock_unlock.setText(getResources().getString(R.string.unlock));
        }else{
            btn_lock_unlock.setText(getResources().getString(R.string.lock));
        }

        // The icon follows the same rule: an open lock for a locked video and a closed lock
        // otherwise.
        ImageView img_lock_unlock = dialog.findViewById(R.id.image_lock_unlock);
        if(list_video.get(position).lock == 1){
            img_lock_unlock.setImageResource(R.drawable.ic_lock_open_black_24dp);
        }else{
            img_lock_unlock.setImageResource(R.drawable.ic_lock_outline_black_24dp);
        }

        dialog.findViewById(R.id.btn_lock_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                lock_unLock(list_video.indexOf(vd));
            }
        });

        dialog.findViewById(R.id.image_lock_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                lock_unLock(list_video.indexOf(vd));
            }
        });


        dialog.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                share(list_video.indexOf(vd));
            }
        });

        dialog.findViewById(R.id.image_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                share(list_video.indexOf(vd));
            }
        });

        dialog.show();
    }


    /**
     * On confirm, the video is deleted through the database, removed from the adapter, and the
     * summary is recomputed; the cancel handler is empty, so the dialog just closes.
     */
    private void show_dialog_comfirm_delete(String infor, final int position){
        // The video is taken when the dialog opens, as onResume may reorder the list before the
        // user confirms.
        final Video vd = list_video.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(infor);
        builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Utils.mVideosDatabase.user_delete_video(vd);
                videoAdapter.remove(vd);
                videoAdapter.notifyDataSetChanged();
                display_infor();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.show();

    }


    /**
     * Deletes every video whose lock flag is 0 and keeps locked ones, after the user confirms.
     */
    private void show_dialog_comfirm_delete_all_video(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.delete_all_unlocked_videos));
        builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // The loop only reads list_video and never changes it, so iterating it while
                // deleting is fine; the list is replaced afterwards.
                for (Video video: list_video) {
                    if(video.lock == 0){
                        Utils.mVideosDatabase.user_delete_video(video);
                    }
                }

                // Instead of removing items one by one, the list is fetched again in the current
                // sort order and given a new adapter.
                if(sort_method == 1){
                    list_video = Utils.mVideosDatabase.get_all_video("DESC");
                }else {
                    list_video = Utils.mVideosDatabase.get_all_video("ASC");
                }

                videoAdapter = new VideoAdapter(PlayActivity.this, list_video);
                listView.setAdapter(videoAdapter);
                display_infor();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.show();

    }

    /**
     * Applies the current theme index to the title bar, the summary text, the sort container and
     * the sort buttons.
     */
    private void Change_Theme(){
        layout_titile.setBackgroundResource(Utils.COLOR_500[Utils.getThemeIndex()]);

        // Everything except the title background depends on this view having been found in the
        // layout.
        if(txt_infor_page_play != null){
            txt_infor_page_play.setTextColor(Utils.appContext.getResources().getColor(Utils.colorAccent[Utils.getThemeIndex()]));

            layout_sort.setBackgroundResource(Utils.ROUND_CONNER_BACKGROUND[Utils.getThemeIndex()]);

            // Repeats the button highlight from select_newest or select_oldest so it matches
            // sort_method after the theme changes.
            if(sort_method == 1){
                btn_newest.setTextColor(Utils.appContext.getResources().getColor(R.color.white));
                btn_oldest.setTextColor(getResources().getColor(Utils.COLOR_500[Utils.getThemeIndex()]));
                btn_newest.setBackgroundColor(getResources().getColor(Utils.COLOR_500[Utils.getThemeIndex()]));
                btn_oldest.setBackgroundColor(Utils.appContext.getResources().getColor(R.color.transparent));
            }else {
                btn_oldest.setTextColor(Utils.appContext.getResources().getColor(R.color.white));
                btn_newest.setTextColor(getResources().getColor(Utils.COLOR_500[Utils.getThemeIndex()]));
                btn_oldest.setBackgroundColor(getResources().getColor(Utils.COLOR_500[Utils.getThemeIndex()]));
                btn_newest.setBackgroundColor(Utils.appContext.getResources().getColor(R.color.transparent));
            }

        }

    }


}
