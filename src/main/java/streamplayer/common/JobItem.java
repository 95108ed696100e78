/*
 * Holds one job's item type, URL and image type behind getters and setters, plus a target
 * RecyclingImageView, a controller ID and a path kept in package-private fields without accessors.
 */
package streamplayer.common;

public class JobItem {

    private int ItemType;
    private String ItemURL;

    private int Imgtype;
    RecyclingImageView ItemView;

    String CtrllerID;
    String ItemPath;

    public int getItemType() {
        return ItemType;
    }

    public void setItemType(int itemType) {
        ItemType = itemType;
    }

    public String getItemURL() {
        return ItemURL;
    }

    public void setItemURL(String itemURL) {
        ItemURL = itemURL;
    }

    public int getImgtype() {
        return Imgtype;
    }

    public void setImgtype(int imgtype) {
        Imgtype = imgtype;
    }

}
