/*
 * Key and value pair with a selection flag, an optional second value and a list of child items,
 * which lets items form a tree.
 */
package vn.alleren.ioffice.model;

import java.util.ArrayList;
import java.util.List;

public class MyItem {
    public String sValue;
    public String sKey;
    public boolean bChon;
    /**
     * Created with each item, so the list is never null unless it is reassigned; children are
     * added directly to it.
     */
    public List<MyItem> arrChild = new ArrayList<>();
    public String sValue1;
    public MyItem(String sKey, String sValue) {
        this.sKey = sKey;
        this.sValue = sValue;
        this.bChon = false;
    }
    /**
     * Same as the two-argument form but also sets sValue1; with the other constructor, sValue1
     * stays null.
     */
    public MyItem(String sKey, String sValue, String sValue1) {
        this.sKey = sKey;
        this.sValue = sValue;
        this.sValue1 = sValue1;
        this.bChon = false;
    }

    /**
     * Returns sValue, so any display that relies on toString shows the value, not the key, and
     * gets null if sValue is null.
     */
    @Override
    public String toString() {
        return sValue;
    }
}
