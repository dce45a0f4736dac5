/*
 * Serializable description of one image of a place: id, sort order, caption, a small URL and a
 * zoom URL each with its own size string, and a thumb flag. Place reads isThumb to choose the
 * image that represents it and then uses either its small or its zoom URL.
 */
package com.ixtadex.gsrtc.bus.models;

import java.io.Serializable;

public class PlaceImage implements Serializable {

    private int imageId;
    /**
     * Stored only; nothing in this class orders images by it.
     */
    private int sortOrder;
    /**
     * The size values are kept as text and are not parsed here.
     */
    private String description, imageSmall, imageSmallSize, imageZoom, imageZoomSize;

    /**
     * Defaults to false. When no image in a Place has it set, Place falls back to the first image
     * in its list.
     */
    private boolean isThumb;

    public PlaceImage() {
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public void setImageSmall(String imageSmall) {
        this.imageSmall = imageSmall;
    }

    public String getImageSmallSize() {
        return imageSmallSize;
    }

    public void setImageSmallSize(String imageSmallSize) {
        this.imageSmallSize = imageSmallSize;
    }

    public String getImageZoom() {
        return imageZoom;
    }

    public void setImageZoom(String imageZoom) {
        this.imageZoom = imageZoom;
    }

    public String getImageZoomSize() {
        return imageZoomSize;
    }

    public void setImageZoomSize(String imageZoomSize) {
        this.imageZoomSize = imageZoomSize;
    }

    public boolean isThumb() {
        return isThumb;
    }

    public void setIsThumb(boolean isThumb) {
        this.isThumb = isThumb;
    }

    @Override
    public String toString() {
        return "PlaceImage{" +
                "imageId=" + imageId +
                ", sortOrder=" + sortOrder +
                ", description='" + description + '\'' +
                ", imageSmall='" + imageSmall + '\'' +
                ", imageSmallSize='" + imageSmallSize + '\'' +
                ", imageZoom='" + imageZoom + '\'' +
                ", imageZoomSize='" + imageZoomSize + '\'' +
                ", isThumb=" + isThumb +
                '}';
    }
}
