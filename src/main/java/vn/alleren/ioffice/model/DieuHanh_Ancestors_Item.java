/*
 * Maps a JSON object holding a single message key, so an ancestors array becomes a list of these
 * wrappers. The message is null when the key is missing.
 */
package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DieuHanh_Ancestors_Item {
    @SerializedName("message")
    @Expose
    private DieuHanh_Message message;

    public void setMessage(DieuHanh_Message message) {
        this.message = message;
    }

    public DieuHanh_Message getMessage() {
        return message;
    }

}
