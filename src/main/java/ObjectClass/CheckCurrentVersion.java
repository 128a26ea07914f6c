/*
 * Reply of checkCurrentVersion, which Gson fills by field name; fields absent from the JSON stay
 * null, false or 0.
 */
package ObjectClass;

public class CheckCurrentVersion {
    public String VersionName = null;
    public int VersionCode;
    public boolean IsLogin;
    public boolean IsUpdate;
    public String Link = null;
    public String Note = null;
    public boolean ForceUpdate;
}
