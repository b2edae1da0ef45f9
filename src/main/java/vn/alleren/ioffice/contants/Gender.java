package vn.alleren.ioffice.contants;

/**
 * Display text of a user's gender code: 0 is female, 1 is male.
 */
public class Gender {
    public static String converString(Integer gender) {
        if (gender == null) return "Chưa cập nhật";
        switch (gender) {
            case 0:
                return "Nữ";
            case 1:
                return "Nam";
            default:
                return "Khác";
        }
    }
}
