/*
 * Gson wrapper for a JSON object whose content key holds an array of UserExperience. The list
 * stays null when the response lacks that key.
 */
package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserExperienceContent {
    @SerializedName("content")
    @Expose
    private List<UserExperience> content = null;

    public UserExperienceContent() {
    }

    public void setContent(List<UserExperience> content) {
        this.content = content;
    }

    public List<UserExperience> getContent() {
        return content;
    }

}
