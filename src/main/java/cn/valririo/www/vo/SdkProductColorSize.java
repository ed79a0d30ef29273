/*
 * Describes one color or size entry by number and name, together with its image changes: images
 * that already exist, images to delete, paths of images to add and a cover image path. An unRemove
 * flag completes the entry.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SdkProductColorSize implements Serializable {
    private String number;
    private String name;
    /**
     * existImages is typed as ArrayList rather than List, so its setter accepts only ArrayList
     * instances; delImages and addImagePaths have getters but no setters and read null unless
     * filled by other means.
     */
    private ArrayList<SdkProductImage> existImages;
    private List<SdkProductImage> delImages;
    private boolean unRemove;
    private List<String> addImagePaths;
    private String coverImagePath;

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public ArrayList<SdkProductImage> getExistImages() {
        return existImages;
    }

    public void setExistImages(ArrayList<SdkProductImage> existImages) {
        this.existImages = existImages;
    }

    public List<SdkProductImage> getDelImages() {
        return delImages;
    }

    public boolean isUnRemove() {
        return unRemove;
    }

    public void setUnRemove(boolean unRemove) {
        this.unRemove = unRemove;
    }

    public List<String> getAddImagePaths() {
        return addImagePaths;
    }

    public String getCoverImagePath() {
        return coverImagePath;
    }
}
