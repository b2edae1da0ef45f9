package vn.alleren.ioffice.model;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An attached file, e.g. {"id":"...","name":"TT-01.doc","extension":"application/msword",
 * "size":1234}. extension holds the MIME type. bLocal and uri mark a file picked on this device
 * that still has to be uploaded.
 */
public class DieuHanh_Attachment {
    @SerializedName("id")
    @Expose
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SerializedName(value = "name", alternate = {"filename"})
    @Expose
    private String filename;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    @SerializedName("extension")
    @Expose
    private String extension;

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Size in bytes. Boxed, so unboxing a missing size throws NullPointerException.
     */
    @SerializedName("size")
    @Expose
    private Integer size;

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public boolean bLocal = false;

    /**
     * Transient so that Gson never reflects over android.net.Uri.
     */
    public transient Uri uri;
}
