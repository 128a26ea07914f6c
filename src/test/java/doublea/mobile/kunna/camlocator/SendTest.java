/*
 * Sends queued check-ins by two routes. The first is ResendDataActivity's Send button, with the
 * service refusing first because the user's stored password was changed. The second is the alarm
 * FullScreenViewActivity_New schedules when it stops; its PendingIntent is fired by hand. The
 * upload id then shows on the next viewer once and is blank on the one after.
 */
package doublea.mobile.kunna.camlocator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import new_camera.FullScreenViewActivity_New;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendTest extends ServiceTest {

    void setServicePassword(String pass) {
        // Changes the password the service holds for its first user, so the app's stored password
        // no longer matches.
        service.getData().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("Pass", pass);
    }

    @Test
    public void aRefusedCheckInStaysInResendUntilItGoesOnSend() throws Exception {
        signIn("somchai", "stamp123");
        takePhoto(Robolectric.buildActivity(Camera_capture.class).setup().get(), 13.7, 100.5);
        // The photo is already queued, so the send below uses the old password and is refused.
        setServicePassword("changed");

        ResendDataActivity resend = Robolectric.buildActivity(ResendDataActivity.class).setup().get();
        ListView waiting = resend.findViewById(R.id.listViewResend);
        TextView status = resend.findViewById(R.id.textResendStatus);
        assertEquals(1, waiting.getAdapter().getCount());
        resend.findViewById(R.id.buttonSend).performClick();
        await(() -> status.length() > 0);
        assertEquals("0 of 1 sent", status.getText().toString());
        // A refused check-in stays in the list.
        assertEquals(1, waiting.getAdapter().getCount());

        setServicePassword("stamp123");
        resend.findViewById(R.id.buttonSend).performClick();
        await(() -> "1 of 1 sent".equals(status.getText().toString()));
        assertEquals(0, waiting.getAdapter().getCount());
        // After the password matches again, one send clears the list and the service holds exactly
        // one check-in.
        assertEquals(1, service.stored("SavePhotoCheckIn").size());
    }

    @Test
    public void theAlarmSetWhenTheViewerStopsSendsAndTheViewerShowsTheUploadIdOnce() throws Exception {
        signIn("somchai", "stamp123");
        Intent viewerIntent = takePhoto(Robolectric.buildActivity(Camera_capture.class).setup().get(), 13.7, 100.5);
        ActivityController<FullScreenViewActivity_New> viewer = Robolectric.buildActivity(FullScreenViewActivity_New.class, viewerIntent).setup();
        // Stopping the viewer is what schedules the send alarm.
        viewer.pause().stop();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Firing the alarm's PendingIntent directly stands for the alarm going off.
        alarm.operation.send();
        await(() -> service.stored("SavePhotoCheckIn").size() == 1);
        // The sent photo leaves the local queue.
        await(() -> new Database(app).GetImageData().isEmpty());

        FullScreenViewActivity_New next = Robolectric.buildActivity(FullScreenViewActivity_New.class).setup().get();
        assertEquals("1", ((TextView) next.findViewById(R.id.txt_upload_id)).getText().toString());
        FullScreenViewActivity_New after = Robolectric.buildActivity(FullScreenViewActivity_New.class).setup().get();
        // The id is shown once and then cleared, so a later viewer shows nothing.
        assertEquals("", ((TextView) after.findViewById(R.id.txt_upload_id)).getText().toString());
    }
}
