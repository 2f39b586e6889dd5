package com.ralteno.krome.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.Lookbook;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid cells of the lookbooks. A lookbook's images live under "baseURL/code/", one
 * "hashtag.jpg" per design; a lookbook shows its first design as its cover.
 */
public class LookbookGalleryAdapter extends BaseAdapter<Lookbook> {
    private String mBaseURL;

    public LookbookGalleryAdapter(Context context, List<Lookbook> lookbooks, String baseURL) {
        super(context, R.layout.cell_lookbook, lookbooks);

        mBaseURL = baseURL;
    }

    @Override
    public int getCount() {
        // The fragment hands over null lists when its host has no lookbooks.
        return mData == null ? 0 : mData.size();
    }

    private static class ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView description;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_lookbook, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.description = (TextView) convertView.findViewById(R.id.description);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Lookbook lookbook = mData.get(position);
        viewHolder.name.setText(lookbook.getName());
        viewHolder.description.setText(lookbook.getDescription());

        // With no design or no base URL there is no cover, and the placeholder stays.
        String coverURL = null;
        if (mBaseURL != null && !lookbook.getDesigns().isEmpty()) {
            coverURL = String.format("%s/%s/%s.jpg", mBaseURL, lookbook.getCode(),
                    lookbook.getDesigns().get(0).getHashtag());
        }
        Picasso.with(getContext())
                .load(coverURL)
                .placeholder(R.drawable.placeholder)
                .fit()
                .centerCrop()
                .into(viewHolder.image);

        return convertView;
    }
}
