/*
 * Holds approval records: ApproveData carries an approver's name, staff and position fields, and
 * SaveApprovalModels is the body that IS_Photostamp.SaveApproval posts.
 */
package ObjectClass;

public class MultiStamp {
    public static class ApproveData
    {
        public String FirstName;
        public String LastName;
        public String StaffID;
        public String Position;
        public String result;
    }

    public static class SaveApprovalModels {
            public String Status;
            public String ApprovedFrom;
            public String IMEI;
            public String Base64;
            public String Comment;
            public String Ticket;
            public String ApproveID;
            public String UserID;
        }

    }
