/*
 * Gson model for a receiver set with three separate lists: users, agencies and phone numbers. Each
 * comes from a same-named JSON key and stays null when that key is missing.
 */
package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Receiver {
    @SerializedName("user")
    @Expose
    private List<UserReceiver> user = null;

    public List<UserReceiver> getUser() {
        return user;
    }

    public void setUser(List<UserReceiver> user) {
        this.user = user;
    }

    @SerializedName("agency")
    @Expose
    private List<AgencyNhan> agency = null;

    public List<AgencyNhan> getAgency() {
        return agency;
    }

    public void setAgency(List<AgencyNhan> agency) {
        this.agency = agency;
    }

    @SerializedName("phoneNumber")
    @Expose
    private List<String> phoneNumber = null;

    public List<String> getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(List<String> phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
