/*
 * Batch of AT_DATA points sent with ticket, version, IMEI and user id.
 */
package doublea.mobile.kunna.camlocator;

import java.util.List;

public class AutoTrackData {
    public String TICKET;
    public String VERSION;
    public String IMEI;
    public int USERID;
    public List<AT_DATA> AT_DATA;
}
