/*
 * Serializable model of a place to visit: name, description, contact, website, address, timing,
 * fee, a historical flag, review count, average rating, an integer open status and a list of
 * PlaceImage entries. The two image helpers choose an image the same way: the first image flagged
 * as a thumb, or else the first image in the list. One then returns that image's zoom URL and the
 * other its small URL. getIxtadexImageFull wraps the chosen zoom URL in an IxtadexImage once and
 * keeps it in a field.
 */
package com.ixtadex.gsrtc.bus.models;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

public class Place implements Serializable {

    private int placeId;
    private String placeName, description, contactDetail, website, address, timing, fee;

    private boolean isHistorical;

    private List<PlaceImage> images;

    /**
     * Both count and rating default to 0 until set.
     */
    private int noOfReviews;

    private double avgRating;

    /**
     * Filled on the first getIxtadexImageFull call and reused afterwards; changing images later
     * does not rebuild it.
     */
    private IxtadexImage ixtadexImage;

    /**
     * Raw integer status code, 0 until set.
     */
    private int openStatus;

    public Place() {
    }

    /**
     * Builds the image from getThumbUrl only on the first call. If images is null or empty at that
     * moment, the cached image holds a null URL from then on.
     */
    public IxtadexImage getIxtadexImageFull(Context context) {
        if (ixtadexImage == null) {
            ixtadexImage = new IxtadexImage(getThumbUrl());
        }
        return ixtadexImage;
    }

    /**
     * Returns the zoom URL of the first image flagged as a thumb. For example, [A, B(thumb),
     * C(thumb)] gives B's URL and [A, B] with no thumb gives A's. The result is null when images
     * is null or empty.
     */
    private String getThumbUrl() {
        String imageZoomUrl = null;
        if (images != null && images.size() > 0) {
            for (PlaceImage i : images) {
                if (i.isThumb()) {
                    imageZoomUrl = i.getImageZoom();
                    break;
                }
            }
            // The check is on the URL, not on whether a thumb was found, so a thumb whose zoom URL
            // is null also falls back to the first image.
            if (imageZoomUrl == null) {
                imageZoomUrl = images.get(0).getImageZoom();
            }
        }
        return imageZoomUrl;
    }

    /**
     * Picks an image exactly as getThumbUrl does, with the same fallback when the URL found is
     * null, but returns that image's small URL.
     */
    public String getSmallImageUrl() {
        String imageSmallUrl = null;
        if (images != null && images.size() > 0) {
            for (PlaceImage i : images) {
                if (i.isThumb()) {
                    imageSmallUrl = i.getImageSmall();
                    break;
                }
            }
            if (imageSmallUrl == null) {
                imageSmallUrl = images.get(0).getImageSmall();
            }
        }
        return imageSmallUrl;
    }

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContactDetail() {
        return contactDetail;
    }

    public void setContactDetail(String contactDetail) {
        this.contactDetail = contactDetail;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTiming() {
        return timing;
    }

    public void setTiming(String timing) {
        this.timing = timing;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public boolean isHistorical() {
        return isHistorical;
    }

    public void setIsHistorical(boolean isHistorical) {
        this.isHistorical = isHistorical;
    }

    public List<PlaceImage> getImages() {
        return images;
    }

    public void setImages(List<PlaceImage> images) {
        this.images = images;
    }

    public int getNoOfReviews() {
        return noOfReviews;
    }

    public void setNoOfReviews(int noOfReviews) {
        this.noOfReviews = noOfReviews;
    }

    public double getAvgRating() {
        return avgRating;
    }

    public void setAvgRating(double avgRating) {
        this.avgRating = avgRating;
    }

    public int getOpenStatus() {
        return openStatus;
    }

    public void setOpenStatus(int openStatus) {
        this.openStatus = openStatus;
    }

    @Override
    public String toString() {
        return "Place{" +
                "noOfReviews=" + noOfReviews +
                ", avgRating=" + avgRating +
                ", isHistorical=" + isHistorical +
                ", fee='" + fee + '\'' +
                ", timing='" + timing + '\'' +
                ", address='" + address + '\'' +
                ", website='" + website + '\'' +
                ", contactDetail='" + contactDetail + '\'' +
                ", description='" + description + '\'' +
                ", placeName='" + placeName + '\'' +
                ", placeId=" + placeId +
                '}';
    }
}
