/*
 * Stateless static helpers: closing the keyboard for a screen, turning a byte count into a short
 * size label, and choosing a MIME type for opening a file by its name.
 */
package vn.alleren.ioffice.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Small UI and file helpers shared by the screens.
 */
public class Utility {

    /**
     * Hides the soft keyboard of the activity's window; a null activity is ignored.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null || activity.getWindow() == null) return;
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's token still names the window, so the keyboard is
        // hidden anyway.
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Readable size with 1024 steps, e.g. 512 gives "512 B", 1536 gives "1.5 KB".
     */
    public static String getStringSize(int bytes) {
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is GB, the largest. E.g.
        // 1048576 gives 1024 KB, then "1.0 MB", and the int maximum ends at "2.0 GB". Negative
        // counts take the byte branch.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot on every device.
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /**
     * MIME type from the file name's extension, e.g. "a.pdf" gives "application/pdf". Unknown or
     * missing extensions give "application/octet-stream".
     */
    public static String getExtFileOpen(String fileName) {
        String ext = "";
        // The extension is the text after the last dot, lower-cased: "Report.V2.PDF" gives "pdf",
        // and a name ending in a dot gives an empty extension.
        if (fileName != null && fileName.lastIndexOf('.') >= 0)
            ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "pdf": return "application/pdf";
            case "doc": return "application/msword";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "xls": return "application/vnd.ms-excel";
            case "xlsx": return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "ppt": return "application/vnd.ms-powerpoint";
            case "pptx": return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            case "txt": return "text/plain";
            case "png": return "image/png";
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "zip": return "application/zip";
        }
        // Types outside the table come from the platform's map; the table fixes the common office
        // types whatever that map holds.
        String type = ext.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : "application/octet-stream";
    }
}
