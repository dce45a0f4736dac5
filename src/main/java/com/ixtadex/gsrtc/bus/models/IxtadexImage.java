package com.ixtadex.gsrtc.bus.models;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.Serializable;

/**
 * One image URL that can load itself into a view, with a placeholder that also stands for a
 * missing or failed image.
 */
public class IxtadexImage implements Serializable {

    private final String url;

    public IxtadexImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void loadImageToView(Context context, int placeholderResId, ImageView imageView) {
        if (url == null || url.isEmpty()) {
            imageView.setImageResource(placeholderResId);
            return;
        }
        Picasso.with(context).load(url).placeholder(placeholderResId).error(placeholderResId).into(imageView);
    }
}
