/*
 * Lists the recorded videos stored in Utils.mVideosDatabase and lets the user play, play with
 * overlays, lock, unlock, share or delete them, showing the file count and total size.
 * select_newest and select_oldest are the one path for loading: each reloads list_video from the
 * database in the chosen order, builds a new VideoAdapter and recolors the two sort buttons.
 * sort_method remembers that order, so lock_all, unlock_all and delete-all reload the same way,
 * and Change_Theme repaints the matching button. Per-row actions go through dialog_option, which
 * keeps the chosen Video and looks up its current position again on each tap.
 */
package talbevan.com.smartdashcam;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import talbevan.com.smartdashcam.adapter.VideoAdapter;
import talbevan.com.smartdashcam.database.Video;
import talbevan.com.smartdashcam.utils.HandlerUtil;
import talbevan.com.smartdashcam.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class PlayFragment extends Fragment implements View.OnClickListener {
	private LinearLayout layout_titile, layout_sort;
	private TextView btn_newest, btn_oldest, txt_infor_page_play;

	private ImageView btn_delete_all;

	private VideoAdapter videoAdapter;
	private ArrayList<Video> list_video;
	/**
	 * Sort order in use: 1 means newest first (query "DESC"); any other value means oldest first
	 * (query "ASC"), and select_oldest sets 2.
	 */
	private int sort_method = 1;

	private ListView listView;

	/**
	 * Format strings taking the file count and the size in megabytes; infor is used for more than
	 * one file, infor_1_file for zero or one.
	 */
	private String infor;
	private String infor_1_file;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Utils.LOG("xxx onCreateView");
		// The layout depends on Utils.APP_PAGE, so both layouts must define every view ID looked
		// up below.
		View view = inflater.inflate(Utils.APP_PAGE == Utils.APP_PAGE_TALBEVAN ? R.layout.fragment_play : R.layout.fragment_play_bernida, container, false); // inflate fragment layout file
		infor = getResources().getString(R.string.total_file);
		infor_1_file = getResources().getString(R.string.total_1_file);

		listView = view.findViewById(R.id.listview_video);

		btn_newest = view.findViewById(R.id.btn_newest);
		btn_newest.setOnClickListener(this);
		btn_oldest = view.findViewById(R.id.btn_oldest);
		btn_oldest.setOnClickListener(this);

		btn_delete_all = view.findViewById(R.id.btn_delete_all);
		btn_delete_all.setOnClickListener(this);

		TextView btn_lock_all =  view.findViewById(R.id.txt_lock_all);
		btn_lock_all.setOnClickListener(this);

		TextView btn_unlock_all =  view.findViewById(R.id.txt_unlock_all);
		btn_unlock_all.setOnClickListener(this);

		txt_infor_page_play =  view.findViewById(R.id.txt_infor_page_play);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap first checks the file still exists on disk; if it is gone, the row is
				// removed from the adapter and its database record deleted, and the counts are
				// refreshed.
				File f = new File(list_video.get(position).path);
				if (f.exists()) {
					dialog_option(position);
				} else {
					Video video = list_video.get(position);
					Toast.makeText(getActivity(), getResources().getString(R.string.file_is_deleted), Toast.LENGTH_SHORT).show();

					videoAdapter.remove(video);
					videoAdapter.notifyDataSetChanged();
					Utils.mVideosDatabase.delete_video(video.id);

					display_infor();
				}
			}
		});

		view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The back button asks the main activity, through its handler, to switch to the
				// record page.
				HandlerUtil.sendMessage(HandlerUtil.handler_main_activity, HandlerUtil.OPEN_RECORD_PAGE);
			}
		});

		layout_sort = view.findViewById(R.id.layout_sort);
		layout_titile = view.findViewById(R.id.layout_titile);
		// Runs after every view field is assigned, because Change_Theme dereferences the layouts
		// and both sort buttons.
		Change_Theme();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.LOG("xxx onResume");
		// Each resume reloads from the database and resets the order to newest first, even if
		// oldest was selected before.
		select_newest();
	}

	@Override
	public void onStart() {
		super.onStart();
		Utils.LOG("xxx onStart");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Utils.LOG("xxx onAttach");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Utils.LOG("xxx onHiddenChanged" + hidden);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Utils.LOG("xxx setUserVisibleHint" + isVisibleToUser);

		// This hint can arrive before onCreateView, when listView is still null, so the reload is
		// skipped until the views exist.
		if (isVisibleToUser) {
			Utils.current_page = 1;
			if (listView != null) {
				select_newest();
			}

			Activity activity = getActivity();
			if (activity != null) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			}

			Utils.LOG("Utils.CURRENT_BRIGHTNESS" + Utils.CURRENT_BRIGHTNESS);

			Change_Theme();
		}
	}

	/**
	 * Reloads newest first and highlights the newest button: white text on the theme color, while
	 * the oldest button gets theme-colored text on a transparent background. select_oldest does
	 * the mirror image.
	 */
	private void select_newest() {
		sort_method = 1;
		list_video = Utils.mVideosDatabase.get_all_video("DESC");
		videoAdapter = new VideoAdapter(getActivity(), list_video);
		listView.setAdapter(videoAdapter);

		display_infor();
		btn_newest.setTextColor(Utils.appContext.getResources().getColor(R.color.white));
		btn_oldest.setTextColor(getResources().getColor(Utils.COLOR_500[Utils.getThemeIndex()]));
		btn_newest.setBackgroundColor(getResources().getColor(Utils.COLOR_500[Utils.getThemeIndex()]));
		btn_oldest.setBackgroundColor(Utils.appContext.getResources().getColor(R.color.transparent));
	}

	private void select_oldest() {
		sort_method = 2;
		list_video = Utils.mVideosDatabase.get_all_video("ASC");
		videoAdapter = new VideoAdapter(getActivity(), list_video);
		listView.setAdapter(videoAdapter);

		display_infor();
		btn_oldest.setTextColor(Utils.appContext.getResources().getColor(R.color.white));
		btn_newest.setTextColor(getResources().getColor(Utils.COLOR_500[Utils.getThemeIndex()]));
		btn_oldest.setBackgroundColor(getResources().getColor(Utils.COLOR_500[Utils.getThemeIndex()]));
		btn_newest.setBackgroundColor(Utils.appContext.getResources().getColor(R.color.transparent));
	}

	@Override
	public void onClick(View v) {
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
	 * After the database change the list is reloaded in the current order so the rows show their
	 * new lock state.
	 */
	private void lock_all() {
		Utils.mVideosDatabase.lock_all();
		if (sort_method == 1) {
			select_newest();
		}else {
			select_oldest();
		}
	}

	private void unlock_all() {
		Utils.mVideosDatabase.unlock_all();
		if (sort_method == 1) {
			select_newest();
		}else {
			select_oldest();
		}
	}

	/**
	 * The total size comes from the database, not from the rows in list_video. For example, 3
	 * videos use infor with count 3; 1 or 0 videos use infor_1_file.
	 */
	private void display_infor() {
		String s = "";
		if (list_video.size() > 1) {

			s = String.format(infor, list_video.size(), Utils.byte_to_megabyte(Utils.mVideosDatabase.get_total_size()));
		} else {
			s = String.format(infor_1_file, list_video.size(), Utils.byte_to_megabyte(Utils.mVideosDatabase.get_total_size()));
		}
		txt_infor_page_play.setText(s);
	}

	private void delete(final int pos) {
		// The confirmation message is the delete prompt, then the video name, then " ?".
		show_dialog_comfirm_delete(getResources().getString(R.string.delele_video) + list_video.get(pos).name + " ?", pos);
	}

	private void play(final int pos) {
		// Opens the file in another app through a content URI from FileProvider, with authority
		// package name plus ".provider"; the read-permission flag lets the receiving app open that
		// URI.
		File videoPath = new File(list_video.get(pos).path);
		// The extension is the text after the last dot. For example "clip.mp4" gives "mp4", which
		// maps to "video/mp4". With no dot, lastIndexOf returns -1, so the whole name is used, and
		// an unknown extension yields a null MIME type.
		String extension = videoPath.getName().substring(videoPath.getName().lastIndexOf(".") + 1);
		String type =
				MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// setFlags replaces any flags on the intent, so this grant is the only flag set.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Uri pathUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider",
				videoPath);
		intent.setDataAndType(pathUri, type);
		startActivity(intent);
	}

	private void play_with_sub(final int pos) {
		// The "path" and "name" extras are the ones VideoViewActivity reads in onCreate.
		String path = list_video.get(pos).path;
		final Intent intent = new Intent(getActivity(), VideoViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		bundle.putString("name", list_video.get(pos).name);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void lock_unLock(int pos) {
		// Toggles the flag: 1 becomes 0, and any other value becomes 1. The adapter is refreshed
		// before the change is saved to the database.
		if (list_video.get(pos).lock == 1) {
			list_video.get(pos).lock = 0;
		} else {
			list_video.get(pos).lock = 1;
		}

		videoAdapter.notifyDataSetChanged();
		Utils.mVideosDatabase.update_video(list_video.get(pos));
	}

	private void share(final int pos) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		Uri mediaUri = FileProvider.getUriForFile(
				getActivity(),
				getActivity().getApplicationContext().getPackageName() + ".provider",
				new File(list_video.get(pos).path));
		// The MIME type is always "video/mp4", whatever the file's extension.
		shareIntent.setType("video/mp4");
		shareIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_video_using)));
	}

	private void dialog_option(final int pos) {
		// The row is taken when the dialog opens and found again on a tap, as onResume may
		// reorder the list in between.
		final Video video = list_video.get(pos);
		// Each action has a text button and an icon, and both run the same handler after closing
		// the dialog.
		final AppCompatDialog dialog = new AppCompatDialog(getActivity());
		dialog.setTitle(getResources().getString(R.string.select_an_action));
		dialog.setContentView(R.layout.layout_dialog_action_video);

		dialog.findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				play(list_video.indexOf(video));
			}
		});

		dialog.findViewById(R.id.image_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				play(list_video.indexOf(video));
			}
		});
		dialog.findViewById(R.id.btn_play_with_sub).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				play_with_sub(list_video.indexOf(video));
			}
		});
		dialog.findViewById(R.id.image_play_with_subtitle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				play_with_sub(list_video.indexOf(video));
			}
		});
		dialog.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				delete(list_video.indexOf(video));
			}
		});
		dialog.findViewById(R.id.image_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				delete(list_video.indexOf(video));
			}
		});

		TextView btn_lock_unlock = dialog.findViewById(R.id.btn_lock_unlock);
		// The label offers the opposite of the current state: a locked video (lock 1) shows
		// "unlock" with the open-lock icon.
		btn_lock_unlock.setText(list_video.get(pos).lock == 1 ? getResources().getString(R.string.unlock) : getResources().getString(R.string.lock));

		ImageView image_lock_unlock = dialog.findViewById(R.id.image_lock_unlock);
		image_lock_unlock.setImageResource(list_video.get(pos).lock == 1 ? R.drawable.ic_lock_open_black_24dp : R.drawable.ic_lock_outline_black_24dp);

		dialog.findViewById(R.id.btn_lock_unlock).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				lock_unLock(list_video.indexOf(video));
			}
		});
		dialog.findViewById(R.id.image_lock_unlock).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				lock_unLock(list_video.indexOf(video));
			}
		});

		dialog.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				share(list_video.indexOf(video));
			}
		});
		dialog.findViewById(R.id.image_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				share(list_video.indexOf(video));
			}
		});

		dialog.show();
	}

	private void show_dialog_comfirm_delete(String message, final int pos) {
		// The row is taken when the dialog opens, as onResume may reorder the list before the
		// user confirms.
		final Video video = list_video.get(pos);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The Video captured when the dialog opened is deleted through the database, then
				// removed from the adapter, and the counts are refreshed.
				Utils.mVideosDatabase.user_delete_video(video);

				videoAdapter.remove(video);
				videoAdapter.notifyDataSetChanged();
				display_infor();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		builder.show();
	}

	private void show_dialog_comfirm_delete_all_video() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getString(R.string.delete_all_unlocked_videos));
		builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				// Only videos with lock 0 are deleted. Afterwards the list is rebuilt from the
				// database in the current order instead of removing items from list_video while
				// the loop runs over it.
				for (Video video : list_video) {
					if (video.lock == 0) {
						Utils.mVideosDatabase.user_delete_video(video);
					}
				}
				if (sort_method == 1) {
					list_video = Utils.mVideosDatabase.get_all_video("DESC");
				} else {
					list_video = Utils.mVideosDatabase.get_all_video("ASC");
				}
				videoAdapter = new VideoAdapter(getActivity(), list_video);
				listView.setAdapter(videoAdapter);
				display_infor();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		builder.show();
	}

	/**
	 * Repaints the header, info text and sort buttons with the colors for Utils.getThemeIndex().
	 * The null check on txt_infor_page_play skips the work when this is called from
	 * setUserVisibleHint before onCreateView has set the views.
	 */
	private void Change_Theme() {
		if (txt_infor_page_play != null) {
			layout_titile.setBackgroundResource(Utils.COLOR_500[Utils.getThemeIndex()]);
			txt_infor_page_play.setTextColor(Utils.appContext.getResources().getColor(Utils.colorAccent[Utils.getThemeIndex()]));

			layout_sort.setBackgroundResource(Utils.ROUND_CONNER_BACKGROUND[Utils.getThemeIndex()]);

			// Same highlight rule as select_newest and select_oldest, chosen by sort_method so a
			// theme change keeps the current selection visible.
			if (sort_method == 1) {
				btn_newest.setTextColor(Utils.appContext.getResources().getColor(R.color.white));
				btn_oldest.setTextColor(getResources().getColor(Utils.COLOR_500[Utils.getThemeIndex()]));
				btn_newest.setBackgroundColor(getResources().getColor(Utils.COLOR_500[Utils.getThemeIndex()]));
				btn_oldest.setBackgroundColor(Utils.appContext.getResources().getColor(R.color.transparent));
			} else {
				btn_oldest.setTextColor(Utils.appContext.getResources().getColor(R.color.white));
				btn_newest.setTextColor(getResources().getColor(Utils.COLOR_500[Utils.getThemeIndex()]));
				btn_oldest.setBackgroundColor(getResources().getColor(Utils.COLOR_500[Utils.getThemeIndex()]));
				btn_newest.setBackgroundColor(Utils.appContext.getResources().getColor(R.color.transparent));
			}
		}

	}
}
