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
 * Grid cells of one lookbook's designs. baseURL is the lookbook's folder with a trailing slash,
 * and each design's image is "hashtag.jpg" in it. That URL also becomes the design's thumbURL,
 * which the request detail shows once the design is picked.
 */
public class LookbookDesignGalleryAdapter extends BaseAdapter<Lookbook.LookbookDesign> {

    public LookbookDesignGalleryAdapter(Context context, List<Lookbook.LookbookDesign> designs, String baseURL) {
        super(context, R.layout.cell_lookbook_design, designs);

        if (designs != null && baseURL != null) {
            for (Lookbook.LookbookDesign design : designs) {
                design.setThumbURL(baseURL + design.getHashtag() + ".jpg");
            }
        }
    }

    @Override
    public int getCount() {
        // The fragment hands over null lists when its host has no lookbooks.
        return mData == null ? 0 : mData.size();
    }

    private static class ViewHolder {
        public ImageView image;
        public TextView hashtag;
        public TextView likes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_lookbook_design, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.hashtag = (TextView) convertView.findViewById(R.id.text_hashtag);
            viewHolder.likes = (TextView) convertView.findViewById(R.id.text_likes);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Lookbook.LookbookDesign design = mData.get(position);
        viewHolder.hashtag.setText("#" + design.getHashtag());
        viewHolder.likes.setText(getContext().getString(R.string.lookbook_design_likes, design.getLikes()));
        Picasso.with(getContext())
                .load(design.getThumbURL())
                .placeholder(R.drawable.placeholder)
                .fit()
                .centerCrop()
                .into(viewHolder.image);

        return convertView;
    }
}
