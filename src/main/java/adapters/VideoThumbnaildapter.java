/*
 * Builds a list row for each Video. Each row shows the title, and its thumbnail view and URL go to
 * ImageTask. A row is inflated fresh on every call, so a late download cannot land on a recycled
 * row.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solterio.caloriescounter.R;

import java.util.ArrayList;

import models.Video;

/**
 * One row per video: its title and its thumbnail, downloaded in the background over a play icon.
 */
public class VideoThumbnaildapter extends ArrayAdapter<Video> {
	int resource;

	public VideoThumbnaildapter(Context context, int resource, ArrayList<Video> videos) {
		super(context, resource, videos);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		Video video = getItem(position);
		((TextView) row.findViewById(R.id.VideoTitle)).setText(video.getTitle());
		ImageView thumb = (ImageView) row.findViewById(R.id.VideoThumbnail);
		// The play icon is the placeholder. ImageTask replaces it only when the thumbnail decodes,
		// so it stays for failed or non-200 URLs.
		thumb.setImageResource(android.R.drawable.ic_media_play);
		ImageTask.load(thumb, video.get_ThumbUrl());
		return row;
	}
}
