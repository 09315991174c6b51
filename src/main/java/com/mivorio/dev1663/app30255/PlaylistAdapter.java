package com.mivorio.dev1663.app30255;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of a section's list: each track's title and description, with a mark on the current track.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayout;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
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

    /** The track at a playlist index, or null outside the list. */
    @Override
    public Object getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(rowLayout, parent, false);
            holder = new ItemViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.row_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.row_subtitle);
            holder.icon = (ImageView) convertView.findViewById(R.id.row_icon);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        AudioItem item = playlist.getItem(position);
        holder.title.setText(item.getTitle());
        holder.subtitle.setText(item.getDescription());
        holder.icon.setVisibility(playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
