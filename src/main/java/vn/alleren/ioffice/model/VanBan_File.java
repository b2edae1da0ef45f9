package vn.alleren.ioffice.model;

/**
 * File of a VanBan_FileModel. Nothing in the app reads its fields yet, so none are mapped.
 */
public class VanBan_File {
}
