package vn.alleren.ioffice.model;

/**
 * User wrapped by a VanBan_Sender. Nothing in the app reads its fields yet, so none are mapped.
 */
public class VanBan_User {
}
