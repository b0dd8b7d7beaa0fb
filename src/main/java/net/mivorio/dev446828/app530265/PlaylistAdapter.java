/*
 * A BaseAdapter whose positions are the playlist's own, so rows follow its play order and a
 * shuffle shows after notifyDataSetChanged. setPlaylist swaps the list and refreshes it; a null
 * playlist lists nothing.
 */
package net.mivorio.dev446828.app530265;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Lists a playlist's tracks in its play order, each in a row of the page's row layout: the title,
 * or the URI when there is none, and the description.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutResId;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutResId = rowLayoutResId;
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
        // The id is the position, so after a reorder the same id names another track.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled rather than inflated again.
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutResId, parent, false);
        // getView expects a non-null playlist and a valid position; it is only asked for positions
        // below getCount, which is 0 for a null playlist.
        AudioItem item = playlist.getItem(position);
        String title = item.getTitle();
        ((TextView) row.findViewById(R.id.row_title)).setText(title == null || title.length() == 0 ? item.getUri() : title);
        ((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
        return row;
    }
}
