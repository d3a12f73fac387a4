/*
 * Advert record with an image string and a child model. AdRequest compares the child's start and
 * end times with today to decide whether the advert is shown.
 */
package com.torbelor.shypark.model;

public class AdModel {
    private String AdvertImage;

    private AdvertChildModel AdvertChild;

    public String getAdvertImage() {
        return this.AdvertImage;
    }

    public void setAdvertImage(String AdvertImage) {
        this.AdvertImage = AdvertImage;
    }

    public AdvertChildModel getAdvertChild() {
        return this.AdvertChild;
    }

    public void setAdvertChild(AdvertChildModel AdvertChild) {
        this.AdvertChild = AdvertChild;
    }
}
