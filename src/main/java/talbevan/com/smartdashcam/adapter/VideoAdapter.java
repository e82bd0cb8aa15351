/*
 * Fills one row of the video list for each Video: the name, the size in megabytes, the duration as
 * a timer, a lock mark and a thumbnail decoded from the thumb file. A row view that the ListView
 * hands back for reuse is refilled, and every child is set on every call, so a reused row never
 * shows another video's values.
 */
package talbevan.com.smartdashcam.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import talbevan.com.smartdashcam.R;
import talbevan.com.smartdashcam.database.Video;
import talbevan.com.smartdashcam.utils.Utils;

import java.util.ArrayList;

/**
 * Rows of the video list: thumbnail, name, size, duration and a lock mark shown only for locked
 * videos.
 */
public class VideoAdapter extends ArrayAdapter<Video> {

    /**
     * The row layout given to the super constructor is only a default, because getView below
     * inflates its own rows. The list passed in becomes the adapter's data.
     */
    public VideoAdapter(Context context, ArrayList<Video> videos) {
        super(context, R.layout.row_item_video, videos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to recycle. Any new field must be set on both
        // paths, including a reset value, or a recycled row keeps the old video's value.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_item_video, parent, false);
        }
        Video video = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_item_video_tvname)).setText(video.name);
        ((TextView) convertView.findViewById(R.id.row_item_video_tvsize)).setText(Utils.byte_to_megabyte(video.size));
        ((TextView) convertView.findViewById(R.id.row_item_video_tvduration)).setText(Utils.parseToTimer(video.duration));
        // INVISIBLE keeps the icon's space in the row, unlike GONE. Any lock value other than 1
        // counts as unlocked.
        convertView.findViewById(R.id.row_item_video_imglock).setVisibility(video.lock == 1 ? View.VISIBLE : View.INVISIBLE);
        ((ImageView) convertView.findViewById(R.id.row_item_video_imgthumbnail)).setImageBitmap(video.thumb == null ? null : BitmapFactory.decodeFile(video.thumb));
        return convertView;
    }
}
