package brivitor.netlibrary.carousel.bean;

/**
 * One picture of the shop screen's header carousel: a drawable resource id.
 */
public class ShopHeadImageBean {

    private int imagId;

    public int getImagId() {
        return imagId;
    }

    public void setImagId(int imagId) {
        this.imagId = imagId;
    }
}
