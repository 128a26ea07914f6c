/*
 * Request body of the PhotoList call; TemplateType "multistamp", Max 20 and WaitApprove false hold
 * unless the caller changes them.
 */
package ObjectClass;

public class PhotoListInfomation {
    public int Userid;
    public String CreateDate;
    public String ApproverEmail;
    public String TemplateType = "multistamp";
    public String VersionAndroid;
    public String VersionNameApp;
    public String RefID; // นำเลข Refid
    public int Max = 20;
    public boolean WaitApprove = false;
}
