/*
 * Gson model for the document part of a VanBanModel: ids, a paper flag, a code object, priority,
 * promulgation info, subject text and organization. Each field maps to a same-named JSON key.
 * Nested objects stay null when their key is missing, so chains like getCode() followed by a
 * further getter need null checks at each step.
 */
package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VanBan_Document {
    @SerializedName("id")
    @Expose
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A second identifier string kept apart from id. The code here sets no link between the two.
     */
    @SerializedName("sid")
    @Expose
    private String sid;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * A Boolean wrapper: null when the key is missing, so test it with Boolean.TRUE.equals rather
     * than unboxing.
     */
    @SerializedName("paper")
    @Expose
    private Boolean paper;

    public Boolean getPaper() {
        return paper;
    }

    public void setPaper(Boolean paper) {
        this.paper = paper;
    }

    @SerializedName("code")
    @Expose
    private VanBan_Code code;

    public VanBan_Code getCode() {
        return code;
    }

    public void setCode(VanBan_Code code) {
        this.code = code;
    }

    /**
     * An Integer kept as sent, with no range check or meaning given here.
     */
    @SerializedName("priority")
    @Expose
    private Integer priority;

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    /**
     * A nested object that may be null. Any field inside it can only be read after checking this
     * one.
     */
    @SerializedName("promulgationInfo")
    @Expose
    private VanBan_PromulgationInfo promulgationInfo;

    public VanBan_PromulgationInfo getPromulgationInfo() {
        return promulgationInfo;
    }

    public void setPromulgationInfo(VanBan_PromulgationInfo promulgationInfo) {
        this.promulgationInfo = promulgationInfo;
    }

    /**
     * Free text copied from JSON, with no trimming or length limit applied here.
     */
    @SerializedName("subject")
    @Expose
    private String subject;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @SerializedName("organization")
    @Expose
    private VanBan_Organization organization;

    public VanBan_Organization getOrganization() {
        return organization;
    }

    public void setOrganization(VanBan_Organization organization) {
        this.organization = organization;
    }

}
