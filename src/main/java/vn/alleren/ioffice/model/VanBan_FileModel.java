/*
 * Gson model pairing one VanBan_File with a signed flag, both read from same-named JSON keys.
 */
package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VanBan_FileModel {

    @SerializedName("file")
    @Expose
    private VanBan_File file;

    @SerializedName("signed")
    @Expose
    private Boolean signed;

    public VanBan_File getFile() {
        return file;
    }

    public void setFile(VanBan_File file) {
        this.file = file;
    }

    public Boolean getSigned() {
        return signed;
    }

    public void setSigned(Boolean signed) {
        this.signed = signed;
    }

}
