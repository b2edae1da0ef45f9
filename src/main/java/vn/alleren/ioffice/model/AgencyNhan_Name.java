package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Localised name object of an AgencyNhan, e.g. {"languageId":228,"name":"..."}; only the text is
 * mapped.
 */
public class AgencyNhan_Name {
    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
