/*
 * Simple date record with year, month, day, a week number and a short day label. The five-argument
 * constructor adds one to the month, so passing 0 stores Month 1, and turns a day number into the
 * label.
 */
package vn.alleren.ioffice.model;

public class MyDay {

    public int Year;
    public int Month;
    public int Day;
    public int WEEK;
    public String strDay;

    /**
     * Zero for every number and an empty label. No month offset is applied here.
     */
    public MyDay() {
        Year = 0;
        Month = 0;
        Day = 0;
        WEEK = 0;
        strDay = "";
    }

    public MyDay(int nYear, int nMonth, int nDay, int nWeek, int nStrDay) {
        Year = nYear;
        Month = nMonth + 1; //Do tháng lấy từ một lịch java, tháng bắt đầu từ 0 - 11
        Day = nDay;
        WEEK = nWeek;
        strDay = "";
        // Maps 1 to CN and 2 through 7 to T2 through T7. Any other value, such as 0 or 8, keeps
        // the empty string set above.
        switch (nStrDay) {
            case 1:
                strDay = "CN";
                break;
            case 2:
                strDay = "T2";
                break;
            case 3:
                strDay = "T3";
                break;
            case 4:
                strDay = "T4";
                break;
            case 5:
                strDay = "T5";
                break;
            case 6:
                strDay = "T6";
                break;
            case 7:
                strDay = "T7";
                break;
        }
    }
}
