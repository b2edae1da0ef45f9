/*
 * Gson model for one item parsed from JSON. It holds text fields, a tag, a creator, attachments, a
 * receiver list and an ancestors list whose entries each wrap a DieuHanh_Message. Each field is
 * bound by @SerializedName to the JSON key of the same name and reached through plain getters and
 * setters with no checks. A key missing from the response leaves its field null, including the
 * Boolean and Integer wrappers.
 */
package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DieuHanh {
    @SerializedName("ancestors")
    @Expose
    private List<DieuHanh_Ancestors_Item> ancestors;

    public void setAncestors(List<DieuHanh_Ancestors_Item> ancestors) {
        this.ancestors = ancestors;
    }

    public List<DieuHanh_Ancestors_Item> getAncestors() {
        return ancestors;
    }

    @SerializedName("tag")
    @Expose
    private DieuHanh_Tag tag;

    public void setTag(DieuHanh_Tag tag) {
        this.tag = tag;
    }

    public DieuHanh_Tag getTag() {
        return tag;
    }

    @SerializedName("id")
    @Expose
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SerializedName("title")
    @Expose
    private String title;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @SerializedName("content")
    @Expose
    private String content;


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @SerializedName("attachment")
    @Expose
    private List<DieuHanh_Attachment> attachment = null;


    public List<DieuHanh_Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<DieuHanh_Attachment> attachment) {
        this.attachment = attachment;
    }

    @SerializedName("receiver")
    @Expose
    private List<DieuHanh_Receiver> receiver = null;


    public List<DieuHanh_Receiver> getReceiver() {
        return receiver;
    }

    public void setReceiver(List<DieuHanh_Receiver> receiver) {
        this.receiver = receiver;
    }

    @SerializedName("creator")
    @Expose
    private DieuHanh_UserReceiver creator;

    public DieuHanh_UserReceiver getCreator() {
        return creator;
    }

    public void setCreator(DieuHanh_UserReceiver creator) {
        this.creator = creator;
    }

    @SerializedName("mark")
    @Expose
    private Boolean mark;

    public Boolean getMark() {
        return mark;
    }

    public void setMark(Boolean mark) {
        this.mark = mark;
    }

    @SerializedName("type")
    @Expose
    private Integer type;


    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    @SerializedName("sentDate")
    @Expose
    private String sentDate;

    public String getSentDate() {
        return sentDate;
    }

    public void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }

    @SerializedName("createdDate")
    @Expose
    private String createdDate;

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

}
