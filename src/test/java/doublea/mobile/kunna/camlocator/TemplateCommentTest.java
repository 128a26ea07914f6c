/*
 * Checks TemplateCommentActivity, the picker of template comments, and how
 * FullScreenViewActivity_New takes its answer. The picker fetches templates from the service only
 * while the local database has none, and it stores what it fetched; Refresh replaces the stored
 * ones. Its result carries the chosen comment and the template name. The second test plays such a
 * result back into the viewer's template dialog.
 */
package doublea.mobile.kunna.camlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import new_camera.FullScreenViewActivity_New;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TemplateCommentTest extends ServiceTest {

    @Test
    public void templatesAreFetchedWhenNoneAreStoredAndATappedCommentIsReturned() throws Exception {
        signIn("somchai", "stamp123");
        // A fresh sign-in leaves the local template table empty, which makes the picker fetch.
        assertTrue(new Database(app).GetTemplateData().isEmpty());
        TemplateCommentActivity picker = Robolectric.buildActivity(TemplateCommentActivity.class).setup().get();
        Spinner spinner = picker.findViewById(R.id.spinnerTemplate);
        // The fetch answers later; its five templates fill the spinner and are stored.
        await(() -> spinner.getAdapter().getCount() == 5);
        assertEquals(5, new Database(app).GetTemplateData().size());

        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView comments = picker.findViewById(R.id.listViewTemplateComment);
        // The second template holds two comments, and tapping the second returns it and closes the
        // picker.
        assertEquals(2, comments.getAdapter().getCount());
        shadowOf(comments).performItemClick(1);

        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Purchase request", result.getStringExtra("selectedTemplateComment"));
        assertEquals("multistamp", result.getStringExtra("TEMPLATE_DESC_NAME"));
        // The same comment comes back under both selectedTemplateComment and TEMPLATE_DESC, with
        // the template name multistamp.
        assertEquals("Purchase request", result.getStringExtra("TEMPLATE_DESC"));

        // a new start reads the stored templates; Back gives the name and an empty comment
        com.google.gson.JsonArray oneTemplate = new com.google.gson.JsonArray();
        // The server's data is cut to one template, so a count of five afterwards can only come
        // from the database.
        oneTemplate.add(service.getData().getAsJsonArray("templates").get(0));
        service.getData().add("templates", oneTemplate);
        ActivityController<TemplateCommentActivity> again = Robolectric.buildActivity(TemplateCommentActivity.class).setup();
        assertEquals(5, ((Spinner) again.get().findViewById(R.id.spinnerTemplate)).getAdapter().getCount());
        // Back still returns the selected template name, with an empty comment.
        again.get().onBackPressed();
        assertEquals("multistamp", shadowOf(again.get()).getResultIntent().getStringExtra("TEMPLATE_DESC_NAME"));
        assertEquals("", shadowOf(again.get()).getResultIntent().getStringExtra("TEMPLATE_DESC"));

        // Refresh replaces the stored templates with the service's
        again.get().findViewById(R.id.buttonRefresh).performClick();
        // Refresh replaces the stored templates, so one is left, not five plus one.
        await(() -> new Database(app).GetTemplateData().size() == 1);
    }

    @Test
    public void theNewViewersTemplateButtonFillsTheDialogFromThePicker() throws Exception {
        signIn("somchai", "stamp123");
        Intent intent = new Intent(app, FullScreenViewActivity_New.class).putExtra("noComment", true);
        FullScreenViewActivity_New viewer = Robolectric.buildActivity(FullScreenViewActivity_New.class, intent).setup().get();
        viewer.findViewById(R.id.comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_select_template).performClick();
        // The template button starts the picker for a result, and the test answers in the picker's
        // place.
        Intent pick = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(TemplateCommentActivity.class.getName(), pick.getComponent().getClassName());

        // Set to multistamp so the session matches the answer given below.
        app.getSharedPreferences(app.getString(R.string.app_session), 0).edit()
                .putString("selectTemplateTypeName", "multistamp").commit();
        Intent result = new Intent().putExtra("selectedTemplateComment", "Please approve")
                .putExtra("TEMPLATE_DESC_NAME", "multistamp").putExtra("TEMPLATE_DESC", "Please approve");
        shadowOf(viewer).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("multistamp", ((TextView) dialog.findViewById(R.id.txt_template_name)).getText().toString());
        assertEquals("Please approve", ((EditText) dialog.findViewById(R.id.txt_template_desc)).getText().toString());
        EditText ref1 = dialog.findViewById(R.id.editTextRef1);
        // For multistamp, Ref.1 is filled with an id starting 101-1 and locked against editing.
        assertTrue(ref1.getText().toString().startsWith("101-1"));
        assertFalse(ref1.isEnabled());

        // Back from the picker gives an empty comment, which leaves the dialog as it is
        shadowOf(viewer).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("TEMPLATE_DESC_NAME", "multistamp").putExtra("TEMPLATE_DESC", ""));
        assertEquals("Please approve", ((EditText) dialog.findViewById(R.id.txt_template_desc)).getText().toString());
    }
}
