/*
 * Holds one image_data row field for field: Camera_capture fills it, Database stores and reads it
 * back, and IS_SendData sends it.
 */
package doublea.mobile.kunna.camlocator;

/**
 * One photo check-in waiting to be sent to the service.
 */
public class ImageData {
    public String userID = null;
    public String ImageName = null;
    public String regisUser = null;
    public String regisPass = null;
    public String DateTime = null;
    public String Address = null;
    public String GPS_lat_lon = null;
    public String IMEI = null;
    public String Application_name = null;
    public int Version_code = 0;
    public String Version_name = null;
    public String Note = null;
}
