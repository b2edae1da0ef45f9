/*
 * Gson model for one entry with an id, a nested VanBan_Document, flow, role, status, sender, due
 * date and task data, each mapped to a same-named JSON key. It also has two fields without
 * annotations, bSelected and arrFile, which the no-arg constructor sets. When Gson is set to
 * require @Expose, those two are skipped and keep their constructor values.
 */
package vn.alleren.ioffice.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VanBanModel {
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("document")
    @Expose
    private VanBan_Document document;

    /**
     * Has no JSON annotations; the constructor starts it at false.
     */
    public boolean bSelected;
    /**
     * Has no JSON annotations; the constructor sets it to an empty list, so it is not null unless
     * setArrFile passes null.
     */
    private List<DieuHanh_Attachment> arrFile;

    /**
     * Gson uses this no-arg constructor when present, so parsed objects also start with bSelected
     * false and an empty arrFile.
     */
    public VanBanModel() {
        bSelected = false;
        arrFile = new ArrayList<>();
    }

    public List<DieuHanh_Attachment> getArrFile() {
        return arrFile;
    }

    public void setArrFile(List<DieuHanh_Attachment> arrFile) {
        this.arrFile = arrFile;
    }

    public Boolean getMark() {
        return mark;
    }

    public void setMark(Boolean mark) {
        this.mark = mark;
    }

    /**
     * Declared after its accessors; field order does not affect Gson mapping, which goes by the
     * serialized name.
     */
    @SerializedName("mark")
    @Expose
    private Boolean mark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public VanBan_Document getDocument() {
        return document;
    }

    public void setDocument(VanBan_Document document) {
        this.document = document;
    }

    @SerializedName("documentFlowId")
    @Expose
    private String documentFlowId;

    /**
     * The role and status Integers are kept as sent, with no range check, and are null when
     * absent.
     */
    @SerializedName("role")
    @Expose
    private Integer role;

    @SerializedName("status")
    @Expose
    private Integer status;

    @SerializedName("sender")
    @Expose
    private VanBan_Sender sender;

    /**
     * A raw date string with no parsing here; compare or format it only after a null check.
     */
    @SerializedName("dueDate")
    @Expose
    private String dueDate;

    @SerializedName("activitiTask")
    @Expose
    private VanBan_ActivitiTask activitiTask;

    public String getDocumentFlowId() {
        return documentFlowId;
    }

    public void setDocumentFlowId(String documentFlowId) {
        this.documentFlowId = documentFlowId;
    }

    public Integer getRole() {
        return role;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public VanBan_Sender getSender() {
        return sender;
    }

    public void setSender(VanBan_Sender sender) {
        this.sender = sender;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public VanBan_ActivitiTask getActivitiTask() {
        return activitiTask;
    }

    public void setActivitiTask(VanBan_ActivitiTask activitiTask) {
        this.activitiTask = activitiTask;
    }

}
