/*
 * Holds one tracked point's location, time, battery level and address, all as strings.
 */
package doublea.mobile.kunna.camlocator;

public class AT_DATA {
    public String LAT = "";
    public String LON = "";
    public String DATE_TIME = "";
    public String BATTERY = "";
    public String ADDRESS = "";
}
