/*
 * Shared static values: the base addresses for API calls and for authentication, a list size limit
 * and fixed identifier strings. The fields are public and not final, so any code can reassign them
 * while the app runs.
 */
package vn.alleren.ioffice.contants;

public class Link {
    public static String API = "https://api.example";
    public static String AUTH_SERVER = "https://auth.example";


    public static int MAX_ITEM = 10000;

    public static String VB_DEN = "5f714e1bfa1d20b3c61f429b";
    public static String VB_DI = "5f714e2014da8fc5f9218362";
    public static String VB_NB = "5f714e2c7ec551ff5e5d35f8";
    public static String TAG_NHOM_ID = "0000591c4e1bd312a6f00001";
    public static String TAG_LOAI_TT_DH = "5f3a491c4e1bd312a6f00033";



    // link avatar
    public static String getAvatarLink(String avatarID) {
        // Builds the file address from the current API base, the /fi/file/ path and the given ID.
        // API is read on each call, so a reassigned base applies at once, and a null ID becomes
        // the text null.
        return API + "/fi/file/" + avatarID;
    }


}
