/*
 * Holds HRMS, a record with place and result strings.
 */
package ObjectClass;

public class GetDataResult {
    public static class HRMS
    {
        public String place;
        public String result;
    }
}
