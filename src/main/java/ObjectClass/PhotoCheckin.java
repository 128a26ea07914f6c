/*
 * Defines the body and reply of the SavePhotoCheckIn call. PhotoCheckInModels carries user,
 * device, place, GPS and photo data, which Gson serializes field by field. PhotoCheckInResult
 * holds the Result and Message from the server, and IS_Photostamp reads only Result.
 */
package ObjectClass;

public class PhotoCheckin{

    public static class PhotoCheckInModels {
        public String AgentId;
        public String AgentCode;
        public int UserID;
        public String User;
        public String Pass;
        public String CreateDateTime;
        public String IMEI;
        /**
         * Gson uses the field name as the JSON key, so this exact spelling is the wire name, and
         * renaming the field changes the request.
         */
        public int VerstionAndroid;
        public String VersionNameApp;
        public String AppName;
        public String Place;
        public String GPS;
        public String Note;
        public String Base64;
        public String TemplateType;
        /**
         * Sent under the key isGPS, since Gson keeps the field name including its prefix.
         */
        public boolean isGPS;

        /**
         * Leaves out Base64, which keeps log output short when the photo payload is large, and Pass,
         * so the password never reaches the log.
         */
        @Override
        public String toString() {
            return "PhotoCheckInModels{" +
                    "AgentId='" + AgentId + '\'' +
                    ", AgentCode='" + AgentCode + '\'' +
                    ", UserID=" + UserID +
                    ", User='" + User + '\'' +
                    ", CreateDateTime='" + CreateDateTime + '\'' +
                    ", IMEI='" + IMEI + '\'' +
                    ", VerstionAndroid=" + VerstionAndroid +
                    ", VersionNameApp='" + VersionNameApp + '\'' +
                    ", AppName='" + AppName + '\'' +
                    ", Place='" + Place + '\'' +
                    ", GPS='" + GPS + '\'' +
                    ", Note='" + Note + '\'' +
                    ", TemplateType='" + TemplateType + '\'' +
                    ", isGPS=" + isGPS +
                    '}';
        }
    }

    /**
     * A non-static inner class, unlike PhotoCheckInModels, so outside code can only create one
     * with new through an enclosing PhotoCheckin instance.
     */
    public class PhotoCheckInResult {
        public String Result;
        public String Message;
    }
}
