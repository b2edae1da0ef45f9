/*
 * Plain holder of a label and two ints set together by the constructor. The fields are public, so
 * callers may change them later.
 */
package vn.alleren.ioffice.model;

public class HomeItem {

    public String sLable;
    public int iIcon;
    public int nNotification;

    public HomeItem(String sLable, int iIcon, int nNotification) {
        this.sLable = sLable;
        this.iIcon = iIcon;
        this.nNotification = nNotification;
    }
}
