/*
 * Groups the request and reply records of the FakeGPS endpoint, and Gson maps each public field to
 * a JSON key of the same name.
 */
package ObjectClass;

public class FakeGPS {
    public static class FakeGPSModels {
        public String GPS;
        public String BL;
        public String User, Pass, IMEI, versionNameApp;
        public String DateTimes;
        public String Note;
    }

    public static class FakeGPSResult {
        public String Result;
    }
}
