/*
 * Plain holder for a user's profile strings, also reused by TemplateCommentActivity for template
 * rows. toString returns FirstName, which ArrayAdapter shows as the row label, and Clear resets
 * every field to its default.
 */
package doublea.mobile.kunna.camlocator;

public class UserData {
    public String UserID = null;
    public String Email = null;
    public String FirstName = null;
    public String LastName = null;
    public String StaffID = null;
    public String Position = null;
    public String Telephone = null;
    public int ErrorCode = 0;

    public UserData() {

    }

    public UserData(String userID, String firstName) {
        UserID = userID;
        FirstName = firstName;
    }

    public void Clear() {
        UserID = null;
        Email = null;
        FirstName = null;
        LastName = null;
        StaffID = null;
        Position = null;
        Telephone = null;
        ErrorCode = 0;
    }

    @Override
    public String toString() {
        return FirstName;
    }
}
