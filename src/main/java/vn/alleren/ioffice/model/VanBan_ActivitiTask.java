package vn.alleren.ioffice.model;

/**
 * Workflow task attached to a VanBanModel. Nothing in the app reads its fields yet, so none are mapped.
 */
public class VanBan_ActivitiTask {
}
