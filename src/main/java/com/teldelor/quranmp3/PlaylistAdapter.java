/*
 * Reads the playlist on each call, so after the playlist changes, setPlaylist or
 * notifyDataSetChanged redraws the list. A null playlist shows an empty list.
 */
package com.teldelor.quranmp3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** Lists a playlist's tracks in a screen's row layout, with the current track marked. */
final class PlaylistAdapter extends BaseAdapter {
	private final Context context;
	private final int rowLayout;
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
		this.context = context;
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist == null ? 0 : playlist.size();
	}

	@Override
	public Object getItem(int position) {
		return playlist == null ? null : playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Row positions serve as ids, because the list and the playlist share indices.
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null) {
			// Recycled rows are reused as they are. Every view in the row is set on each call, so
			// nothing from an earlier track stays.
			row = LayoutInflater.from(context).inflate(rowLayout, parent, false);
		}
		AudioItem item = playlist.getItem(position);
		((TextView) row.findViewById(R.id.row_title)).setText(item.getTitle());
		TextView description = (TextView) row.findViewById(R.id.row_description);
		description.setText(item.getSubtitle());
		// An empty subtitle hides its view, so no blank line is left under the title.
		description.setVisibility(item.getSubtitle().length() == 0 ? View.GONE : View.VISIBLE);
		// INVISIBLE rather than GONE keeps the marker's space in every row.
		row.findViewById(R.id.row_current).setVisibility(playlist.isCurrent(position) ? View.VISIBLE : View.INVISIBLE);
		return row;
	}
}
