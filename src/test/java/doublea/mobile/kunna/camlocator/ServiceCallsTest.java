/*
 * Drives the app's service clients (CDSService, CDSServiceJSON, IS_Photostamp) directly against
 * the local photostamp server that ServiceTest starts before each test, and checks both their
 * answers and what the server stored. Within a test, order matters: the photo-list and
 * approve-reference checks read check-ins saved earlier in that test through checkIn. The last
 * test points the service URL at port 1 on this machine to see how each client reports a call that
 * gets no answer.
 */
package doublea.mobile.kunna.camlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.util.Base64;

import IS_Service.IS_Photostamp;

import ObjectClass.GetDataModels;
import ObjectClass.PhotoListInfomation;
import ObjectClass.URLPhotostamp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The service calls that no screen of this app makes, each as a caller makes it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallsTest extends ServiceTest {

    /**
     * Saves one check-in for user id 101 with a one-byte Base64 image, varying only the note and
     * template, and returns the service's answer as text; the photo-list test expects these
     * answers to count up as 1, 2, 3.
     */
    String checkIn(String note, String template) {
        return new CDSService(app).SavePhotoCheckIn("101", "somchai", "stamp123", "2026-12-01 09:00:00", "", 60, "3.7.4",
                "Photo Stamp", "", "13.7,100.5", note, Base64.encodeToString(new byte[] {1}, Base64.DEFAULT), template);
    }

    @Test
    public void fakeGpsAndAutoTrackAreStoredForAKnownUserOnly() {
        CDSService cds = new CDSService(app);
        // The password decides the answer: the right one gives OK, a wrong one gives NG.
        assertEquals("OK", cds.SaveFake("somchai", "stamp123", "2026-12-01 09:00:00", "", "3.7.4", "13.7,100.5", "mock app", "1"));
        assertEquals("NG", cds.SaveFake("somchai", "bad", "2026-12-01 09:00:00", "", "3.7.4", "13.7,100.5", "mock app", "1"));

        AutoTrackData track = new AutoTrackData();
        track.USERID = 101;
        track.AT_DATA = new ArrayList<>();
        // An AutoTrack upload with an empty point list is refused, one with a single point is
        // accepted, and the same point under the unknown user id 999 is refused again.
        assertFalse(cds.ATWebService(track));
        track.AT_DATA.add(new AT_DATA());
        assertTrue(cds.ATWebService(track));
        track.USERID = 999;
        assertFalse(cds.ATWebService(track));
        // Only the one accepted upload is in the server's AutoTrack store; the empty list and the
        // unknown user left nothing behind.
        assertEquals(1, service.stored("AutoTrack").size());
    }

    @Test
    public void photoListGivesTheUsersCheckInsNewestFirstFiltered() throws Exception {
        // The notes carry their references in the form #{ref1,ref2}; the second check-in uses the
        // Default template and has none.
        assertEquals("1", checkIn("Old #{101-1001,A205}", "multistamp"));
        assertEquals("2", checkIn("Site", "Default"));
        assertEquals("3", checkIn("New #{101-1002,A205}", "multistamp"));
        PhotoListInfomation ask = new PhotoListInfomation();
        ask.Userid = 101;
        URLPhotostamp list = new IS_Photostamp().GetURLPhotoStamp(ask);
        // Two of the three check-ins are listed, and the Default one without a reference is left
        // out; the newest, number 3 with reference 101-1002, comes first.
        assertEquals(2, list.Results.size());
        assertEquals("101-1002", list.Results.get(0).Infomation.Refid);

        // Setting RefID narrows the list to the check-in with that reference, here the older one.
        ask.RefID = "101-1001";
        assertEquals("Old #{101-1001,A205}", new IS_Photostamp().GetURLPhotoStamp(ask).Results.get(0).Infomation.Note);
        // Under user id 205, which made none of these check-ins, the list is empty even with the
        // same RefID.
        ask.Userid = 205;
        assertTrue(new IS_Photostamp().GetURLPhotoStamp(ask).Results.isEmpty());
    }

    @Test
    public void templateAndGetDataAnswerJsonTextAndGetDataTLandsInTheSession() throws Exception {
        GetDataModels models = new GetDataModels();
        models.DataType = "TEMPLATE";
        // GetTemplate returns JSON text; the server's data holds five templates under list.
        assertEquals(5, new JSONObject(new IS_Photostamp().GetTemplate(models)).getJSONArray("list").length());

        CDSServiceJSON json = new CDSServiceJSON();
        // GetData returns the raw JSON answer as text: an advisor end for ADV-7 gives its monthly
        // figure, and ADV-8 gives result fail.
        assertEquals(12500.0, new JSONObject(json.GetData("APP_KEY_PLACEHOLDER", "ADV-7", "101", "ADVISOR_END")).getDouble("monthly"), 0);
        assertEquals("fail", new JSONObject(json.GetData("APP_KEY_PLACEHOLDER", "ADV-8", "101", "ADVISOR_END")).getString("result"));
        // GetData2 takes its extra parameters as a list; a weekly booking of room R2 gives the
        // entry id R2-1, and the unknown room R9 fails.
        assertEquals("R2-1", new JSONObject(json.GetData2("cfSQe48A", "101", "MEETINGROOM", new ArrayList<>(Arrays.asList("Weekly", "R2")))).getString("entryid"));
        assertEquals("fail", new JSONObject(json.GetData2("cfSQe48A", "101", "MEETINGROOM", new ArrayList<>(Arrays.asList("Weekly", "R9")))).getString("result"));

        // a legal job opens once, and its end gives back the job's id
        assertEquals("L-002", new JSONObject(json.GetData("cfSQe48A", "L-002", "101", "LEGAL_STARTJOB")).getString("id"));
        // A second start of L-002 under user 205 fails.
        assertEquals("fail", new JSONObject(json.GetData("cfSQe48A", "L-002", "205", "LEGAL_STARTJOB")).getString("result"));
        // LEGAL_ENDJOB is sent with an empty reference, yet the answer names L-002, the job user
        // 101 opened; once ended, a second end fails.
        assertEquals("L-002", new JSONObject(json.GetData("cfSQe48A", "", "101", "LEGAL_ENDJOB")).getString("id"));
        assertEquals("fail", new JSONObject(json.GetData("cfSQe48A", "", "101", "LEGAL_ENDJOB")).getString("result"));

        // the approve id is valid only for the approver the photo names
        checkIn("Please approve #{101-1042,A205}", "multistamp");
        // The check needs the check-in saved just above: 205 matches the A205 in its note, while
        // 101, the user who took the photo, is refused.
        assertTrue(new JSONObject(json.checkRef("TICKET_PLACEHOLDER", "101-1042", "205", "MULTISTAMP_CHECKGENID")).getBoolean("result"));
        assertFalse(new JSONObject(json.checkRef("TICKET_PLACEHOLDER", "101-1042", "101", "MULTISTAMP_CHECKGENID")).getBoolean("result"));

        SharedPreferences session = app.getSharedPreferences(app.getString(R.string.app_session), 0);
        models.DataType = "MULTISTAMP_APPROVERDATA";
        models.Ref = "malee@example.com";
        // GetDataT returns null straight away, and the approver data reaches the session under
        // GETDATA_SESSION only later, which is why await polls for the key while running the main
        // looper.
        assertNull(new IS_Photostamp(app).GetDataT(models));
        await(() -> session.contains("GETDATA_SESSION"));
        assertEquals("Malee", new JSONObject(session.getString("GETDATA_SESSION", null)).getString("FirstName"));
    }

    @Test
    public void aFailedCallGivesNull() {
        // The clients now point at port 1 on this machine, so the calls below get no answer.
        System.setProperty("photostamp.url", "http://127.0.0.1:1/");
        // A failed GetData yields null rather than a JSON error, and a failed check-in save yields
        // NG.
        assertNull(new CDSServiceJSON().GetData("cfSQe48A", "", "101", "TEMPLATE"));
        assertEquals("NG", new CDSService(app).SavePhotoCheckIn("101", "somchai", "stamp123", "", "", 60, "3.7.4",
                "Photo Stamp", "", "", "", "", "Default"));
    }
}
