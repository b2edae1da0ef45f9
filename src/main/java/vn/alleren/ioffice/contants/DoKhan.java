package vn.alleren.ioffice.contants;

/**
 * Display text of a document's urgency (priority): 1 normal, 2 urgent, 3 very urgent, 4 flash.
 * Any other value counts as normal.
 */
public class DoKhan {
    public static String converString(int priority) {
        switch (priority) {
            case 2:
                return "Khẩn";
            case 3:
                return "Thượng khẩn";
            case 4:
                return "Hỏa tốc";
            default:
                return "Thường";
        }
    }
}
