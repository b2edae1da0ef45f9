package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An agency (unit) or a user group. The two public lists are filled locally by DataManager for
 * root agencies and start empty, never null.
 */
public class Agency {
    @SerializedName("id")
    @Expose
    private String id;

    public String getId() {
        return id;
    }

    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }

    public List<Agency> arrNhomDV = new ArrayList<>();
    public List<Agency> arrNhomNguoiDung = new ArrayList<>();
}
