/*
 * Integer codes for tracked events in separate ranges: 0 to 3 for install and unique-user counts,
 * 10 to 15 for pro purchases, 20 to 21 for file transfers, and 100 for a disconnection period. The
 * constants are listed out of numeric order, so a new code must be checked against every range.
 */
package mobi.raltetec.events;

public final class EventType {
    public static final int Install                     = 0;
    public static final int DailyUniqueUser             = 1;
    public static final int WeeklyUniqueUser            = 2;
    public static final int MonthlyUniqueUser           = 3;

    public static final int fileUploaded                = 20;
    public static final int fileDownloaded              = 21;

    public static final int ProShopper                  = 10;
    public static final int Pro1DayBuy                  = 11;
    public static final int Pro1MonthBuy                = 12;
    public static final int Pro6MonthBuy                = 13;
    public static final int Pro1YearBuy                 = 14;
    public static final int ProLifetimeBuy              = 15;


    public static final int DisconnectionPeriod         = 100;


}
