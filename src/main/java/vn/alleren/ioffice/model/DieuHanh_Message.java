/*
 * Gson model for one message nested inside a DieuHanh ancestors entry. It shares id, type, title,
 * tag, content, attachment and sentDate with DieuHanh but uses different member types. Its
 * receivers are DieuHanh_ReceiverUser wrappers and its creator is a DieuHanh_User, so code that
 * handles both models cannot treat their receivers or creators the same way. It also carries sms
 * and email flags. Each field mirrors a same-named JSON key and stays null when that key is
 * missing.
 */
package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DieuHanh_Message {
    @SerializedName("id")
    @Expose
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SerializedName("type")
    @Expose
    private Integer type;

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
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

    @SerializedName("tag")
    @Expose
    private DieuHanh_Tag tag;

    public void setTag(DieuHanh_Tag tag) {
        this.tag = tag;
    }

    public DieuHanh_Tag getTag() {
        return tag;
    }

    @SerializedName("content")
    @Expose
    private String content;

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @SerializedName("attachment")
    @Expose
    private List<DieuHanh_Attachment> attachment = null;

    public void setAttachment(List<DieuHanh_Attachment> attachment) {
        this.attachment = attachment;
    }

    public List<DieuHanh_Attachment> getAttachment() {
        return attachment;
    }

    @SerializedName("sms")
    @Expose
    private Boolean sms;

    public void setSms(Boolean sms) {
        this.sms = sms;
    }

    public Boolean getSms() {
        return sms;
    }

    @SerializedName("email")
    @Expose
    private Boolean email;

    public void setEmail(Boolean email) {
        this.email = email;
    }

    public Boolean getEmail() {
        return email;
    }

    @SerializedName("receiver")
    @Expose
    private List<DieuHanh_ReceiverUser> receiver;

    public void setReceiver(List<DieuHanh_ReceiverUser> receiver) {
        this.receiver = receiver;
    }

    public List<DieuHanh_ReceiverUser> getReceiver() {
        return receiver;
    }

    @SerializedName("creator")
    @Expose
    private DieuHanh_User creator;

    public void setCreator(DieuHanh_User creator) {
        this.creator = creator;
    }

    public DieuHanh_User getCreator() {
        return creator;
    }

    @SerializedName("sentDate")
    @Expose
    private String sentDate;

    public void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }

    public String getSentDate() {
        return sentDate;
    }

}
