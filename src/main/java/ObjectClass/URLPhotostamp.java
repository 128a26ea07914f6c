/*
 * Reply of the PhotoList call: Url and Status, plus a Results list whose entries each wrap one
 * Infomation record with reference, user, date, path and note fields.
 */
package ObjectClass;

import java.util.List;

public class URLPhotostamp {
    public String Url;
    public String Status;

    public class Infomation
    {
        public String Refid;
        public String Username;
        public String CreateDate;
        public String Path;
        public String Genid;
        public String Note;
    }

    public List<Results> Results;
    public class Results
    {
        public Infomation Infomation;

    }

}
