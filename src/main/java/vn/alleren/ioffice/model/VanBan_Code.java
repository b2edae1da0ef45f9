package vn.alleren.ioffice.model;

/**
 * Code (type) object of a document. Nothing in the app reads its fields yet, so none are mapped.
 */
public class VanBan_Code {
}
