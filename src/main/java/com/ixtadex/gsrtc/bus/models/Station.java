package com.ixtadex.gsrtc.bus.models;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

/**
 * A bus station's details, images and nearby places. Image URLs are chosen from the images list
 * by the thumb flag, falling back to list order, as for a Place.
 */
public class Station implements Serializable {

    private String busStopId;
    private String busStopTitle, description;

    private List<StationImage> images;

    private List<Place> places;

    private int noOfReviews;

    private double avgRating;

    private IxtadexImage ixtadexImage;

    /**
     * Built on the first call from the thumbnail zoom URL and then cached. The context argument is
     * not read.
     */
    public IxtadexImage getIxtadexImageFull(Context context) {
        if (ixtadexImage == null) {
            StationImage thumb = getThumbImage();
            ixtadexImage = new IxtadexImage(thumb == null ? null : thumb.getImageZoom());
        }
        return ixtadexImage;
    }

    /**
     * The first image marked as thumb, else the first image; null when there are none.
     */
    private StationImage getThumbImage() {
        if (images == null || images.isEmpty()) return null;
        for (StationImage i : images) {
            if (i.isThumb()) return i;
        }
        return images.get(0);
    }

    public String getSmallImageUrl() {
        StationImage thumb = getThumbImage();
        return thumb == null ? null : thumb.getImageSmall();
    }

    public String getBusStopId() {
        return busStopId;
    }

    public String getBusStopTitle() {
        return busStopTitle;
    }

    public String getDescription() {
        return description;
    }

    public List<StationImage> getImages() {
        return images;
    }

    public List<Place> getPlaces() {
        return places;
    }

    public int getNoOfReviews() {
        return noOfReviews;
    }

    public double getAvgRating() {
        return avgRating;
    }
}
