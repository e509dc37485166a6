/*
 * Mutable per-picture record for an upload flow: a selection flag, two path fields for the picked
 * file, two flags for whether the upload failed or got an answer, and the original and thumbnail
 * references. Every field has a getter and setter, and nothing here keeps the flags consistent
 * with each other.
 */
package com.app.findmycrush.core;

/**
 * A picture picked for upload and the state of its upload; the image paths stay null until the
 * server returns them.
 */
public class SelectedImage {

    private boolean selected;
    private String localPath;
    private String selectedImagePath;
    /**
     * errorTriggered and responseReceived are separate booleans, both false at first; a caller can
     * tell a pending upload (both false) from a failure or a reply only by checking both.
     */
    private boolean errorTriggered;
    private boolean responseReceived;
    private String originalImage;
    private String thumbnailImage;

    public SelectedImage() {}

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getSelectedImagePath() {
        return selectedImagePath;
    }

    public void setSelectedImagePath(String selectedImagePath) {
        this.selectedImagePath = selectedImagePath;
    }

    public boolean isErrorTriggered() {
        return errorTriggered;
    }

    public void setErrorTriggered(boolean errorTriggered) {
        this.errorTriggered = errorTriggered;
    }

    public boolean isResponseReceived() {
        return responseReceived;
    }

    public void setResponseReceived(boolean responseReceived) {
        this.responseReceived = responseReceived;
    }

    public String getOriginalImage() {
        return originalImage;
    }

    public void setOriginalImage(String originalImage) {
        this.originalImage = originalImage;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(String thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }
}
