package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The organisation that issued a document; its name is the row title.
 */
public class VanBan_Organization {
    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
