/*
 * Lets the user pick a comment template: a spinner lists template names read from the local
 * database, and the list below it shows the comments of the chosen template. Tapping a comment
 * returns it to the calling activity. When the table is empty, or on Refresh, GetData fetches
 * templates from the web service, rewrites the table and calls setSpinner again to rebind. The
 * chosen spinner position and template name are kept in SharedPreferences under APP_DATA.
 * onItemSelected and GetData write them, and setSpinner, onItemClick and onBackPressed read them,
 * so APP_DATA must be set in onCreate before any of these run.
 */
package doublea.mobile.kunna.camlocator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import brinovia.library.General;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateCommentActivity extends Activity {
    UserData User;

    /**
     * Template rows loaded from the database. A spinner position indexes straight into this list,
     * so it must be the same list that is bound to the spinner adapter.
     */
    ArrayList<UserData> templateList;
    UserData templateData;

    ListView listViewTemplateComment;

    /**
     * Stays null until a fetch succeeds. setSpinner treats a non-null value as a sign that the
     * table was already fetched.
     */
    JSONObject jsonData = null;

    private int caller = -1;
    private String APP_DATA = "";

    /**
     * Saved spinner position restored from preferences. It is reset to 0 after each successful
     * fetch because the rows are replaced.
     */
    int selectTemplateType = 0;
    String selectTemplateTypeName = "Default";

    CDSServiceJSON cds_servicejson;
    Database db;

    Button buttonRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // APP_DATA is assigned here, inside the call, and every later preferences read or write
        // uses it, so this must run before setSpinner.
        SharedPreferences Session = getSharedPreferences(APP_DATA = getString(R.string.app_session), MODE_PRIVATE);

        User = new UserData();

        if (extras != null) {
            if (extras.containsKey("caller")) {
                caller = extras.getInt("caller");
            }
        }

        // The layout must be set before setSpinner and the button lookup call findViewById.
        setContentView(R.layout.template_comment_view);

        // Retrieve data from session.
        if (Session.contains("UserID")) {
            // A missing key leaves the field null. UserID is the third string sent to the service
            // on each fetch.
            User.UserID = Session.getString("UserID", null);
        }
        if (Session.contains("FirstName")) {
            User.FirstName = Session.getString("FirstName", null);
        }
        if (Session.contains("LastName")) {
            User.LastName = Session.getString("LastName", null);
        }
        if (Session.contains("StaffID")) {
            User.StaffID = Session.getString("StaffID", null);
        }
        if (Session.contains("Position")) {
            User.Position = Session.getString("Position", null);
        }
        if (Session.contains("Telephone")) {
            User.Telephone = Session.getString("Telephone", null);
        }

        // Runs after the user fields are read, because setSpinner may start a fetch that sends
        // User.UserID.
        setSpinner();

        buttonRefresh = (Button) findViewById(R.id.buttonRefresh);
        buttonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (General.CheckInternetStatus(getApplicationContext())) {
                    // The four strings are passed unchanged to CDSServiceJSON.GetData. A manual
                    // refresh ignores jsonData and refetches whenever the device is online.
                    AsyncTaskTools.execute(new GetData(), "cfSQe48A", "", User.UserID, "TEMPLATE");
                }
                else {
                    Toast.makeText(getApplicationContext(), "Cannot connect internet", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void setSpinner() {
        SharedPreferences Session = getSharedPreferences(APP_DATA, MODE_PRIVATE);
        // Restores the last chosen position and template name; without saved values they stay at 0
        // and "Default".
        if (Session.contains("selectTemplateType")) {
            selectTemplateType = Session.getInt("selectTemplateType", 0);
        }
        Log.i("Brinovia", "selectTemplateType:" + selectTemplateType);
        if (Session.contains("selectTemplateTypeName")) {
            selectTemplateTypeName = Session.getString("selectTemplateTypeName", "Default");
        }
        Log.i("Brinovia", "oncreate selectTemplateTypeName:" + selectTemplateTypeName);

        // Get Data from SQLite
        db = new Database(this);
        // With an empty table the spinner is bound to an empty list first; GetData calls
        // setSpinner again after filling the table, and an empty list that it got is not
        // fetched again.
        templateList = db.GetTemplateData();
        if (templateList.size() == 0 && jsonData == null) {
            if (General.CheckInternetStatus(getApplicationContext())) {
                AsyncTaskTools.execute(new GetData(), "cfSQe48A", "", User.UserID, "TEMPLATE");
            }
            else {
                Toast.makeText(getApplicationContext(), "Cannot connect internet", Toast.LENGTH_SHORT).show();
            }
        }

        Spinner s = (Spinner) findViewById(R.id.spinnerTemplate);
        // ArrayAdapter labels each row with UserData.toString, which returns FirstName, the
        // template's name.
        ArrayAdapter<UserData> adapter = new ArrayAdapter<UserData>(this, android.R.layout.simple_list_item_1, templateList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(adapter);

        // The saved index is applied before the listener is attached. With a non-empty list, the
        // spinner still reports its selection to onItemSelected on first layout, and that is what
        // first fills the comment list.
        s.setSelection(selectTemplateType);

        s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Save data to Session
                SharedPreferences userSession = getApplicationContext().getSharedPreferences(APP_DATA, MODE_PRIVATE);
                SharedPreferences.Editor editor = userSession.edit();
                editor.putInt("selectTemplateType", position);
                // Stores the row's label, which is its FirstName. The synchronous commit below
                // makes it visible to onItemClick and onBackPressed right away.
                editor.putString("selectTemplateTypeName", parent.getItemAtPosition(position).toString());

                // Commit the edits!
                editor.commit();

                setListView(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Fills the list from the template at the given spinner position. Its LastName holds the
     * service's "data" string, which is parsed as a JSON array with one row per element. For
     * example, ["Late","Absent"] gives the two rows Late and Absent. A JSONException is swallowed,
     * so a string that is not an array leaves the list empty.
     */
    public void setListView(int position) {

        ArrayList<String> array_list = new ArrayList<String>();
        try {
            JSONArray jArr = new JSONArray(templateList.get(position).LastName.toString());

            for (int i = 0; i < jArr.length(); i++) {
                array_list.add(jArr.getString(i));
            }
        }
        catch (JSONException e) {
        }

        listViewTemplateComment = (ListView) findViewById(R.id.listViewTemplateComment);

        // Setting the arrayAdapter containing your array list to the ListView.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, array_list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);

                // Forces black 14sp text on every row view, whether new or recycled.
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                return view;
            }
        };

        listViewTemplateComment.setAdapter(arrayAdapter);

        listViewTemplateComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row text is the comment itself. It is returned to the caller under both
                // "selectedTemplateComment" and "TEMPLATE_DESC".
                String selectTemplate = parent.getItemAtPosition(position).toString();

                Intent intentData = new Intent();
                intentData.putExtra("selectedTemplateComment", selectTemplate);
                // The chosen template's name and comment, as the New viewer reads them.
                intentData.putExtra("TEMPLATE_DESC_NAME", getSharedPreferences(APP_DATA, MODE_PRIVATE).getString("selectTemplateTypeName", "Default"));
                intentData.putExtra("TEMPLATE_DESC", selectTemplate);

                setResult(RESULT_OK, intentData);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back still reports RESULT_OK but without "selectedTemplateComment", so the caller must
        // check for the missing extra. The template name comes back with an empty comment.
        Intent intentData = new Intent();
        intentData.putExtra("TEMPLATE_DESC_NAME", getSharedPreferences(APP_DATA, MODE_PRIVATE).getString("selectTemplateTypeName", "Default"));
        intentData.putExtra("TEMPLATE_DESC", "");
        setResult(RESULT_OK, intentData);
        finish();
    }

    /**
     * Fetches templates off the UI thread. On success it replaces the local table and rebuilds the
     * spinner.
     */
    public class GetData extends AsyncTask<String, Integer, JSONObject> {
        /**
         * The dialog is shown when the task is constructed, which happens on the UI thread in
         * onClick or setSpinner. It is dismissed at the end of onPostExecute on every path.
         */
        final ProgressDialog progressDialog = ProgressDialog.show(TemplateCommentActivity.this, "Please wait ...", "Loading data ...", true);

        @Override
        protected JSONObject doInBackground(String... args) {
            cds_servicejson = new CDSServiceJSON();
            // The args are, in order, the four strings given to AsyncTaskTools.execute.
            String result = cds_servicejson.GetData(args[0], args[1], args[2], args[3]);
            Log.i("joke", result);
            Log.i("joke", args[0] + ", " + args[1] + ", " + args[2] + ", " + args[3]);
            JSONObject jObject = null;
            try {
                jObject = new JSONObject(result);
            }
            catch (JSONException e) {
                // Text that does not parse becomes null, which onPostExecute reports as a failure.
                return null;
            }

            return jObject;
        }

        @Override
        protected void onPostExecute(JSONObject jObject) {
            String OK = "";
            try {
                // A response that could not be parsed is reported as a failure.
                if (jObject == null) {
                    throw new JSONException("No data");
                }
                Log.i("joke", "A" + jObject.getString("result"));
                // A missing "result" key throws and lands in the catch as a failure; any value
                // other than "success" shows "Failed.".
                if (jObject.getString("result").equals("success")) {

                    Log.i("brinovia", "====> jsonData: " + jObject);

                    // Setting jsonData before the setSpinner call below stops that call from
                    // starting another fetch, even if the list came back empty.
                    jsonData = jObject;

                    SharedPreferences userSession = getApplicationContext().getSharedPreferences(APP_DATA, MODE_PRIVATE);
                    SharedPreferences.Editor editor = userSession.edit();
                    // After the table is replaced, the old index may point at a different template
                    // or past the end, so the selection goes back to the first row.
                    editor.putInt("selectTemplateType", 0);
                    editor.putString("selectTemplateTypeName", "Default");

                    editor.commit();

                    db = new Database(TemplateCommentActivity.this);
                    // The table is cleared before any row is inserted. If a later item lacks a
                    // key, getString throws, the catch reports failure, and only the rows inserted
                    // before it remain.
                    db.RemoveTemplateDataAll();

                    JSONArray jsonArray = jsonData.getJSONArray("list");

                    for (int index = 0; index < jsonArray.length(); index++) {
                        templateData = new UserData();

                        JSONObject item = (JSONObject) jsonArray.get(index);

                        // UserData fields are reused as columns. "name" becomes the spinner label
                        // (FirstName) and "data" becomes the comment array string (LastName) that
                        // setListView parses. "desc", "desc2" and "required" go into StaffID,
                        // Position and Telephone.
                        templateData.UserID = String.valueOf(item.getInt("id"));
                        templateData.FirstName = item.getString("name");
                        templateData.LastName = item.getString("data");
                        templateData.StaffID = item.getString("desc");
                        templateData.Position = item.getString("desc2");
                        templateData.Telephone = item.getString("required");

                        db.InsertTemplateData(templateData);
                    }

                    // Reloads templateList from the new table and rebinds the spinner, which in
                    // turn refills the comment list.
                    setSpinner();

                    OK = "Done.";
                    Toast.makeText(getApplicationContext(), OK, Toast.LENGTH_SHORT).show();
                }
                else {
                    OK = "Failed.";
                    Toast.makeText(getApplicationContext(), OK, Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException e) {
                OK = "Failed." + e.getMessage();
                Toast.makeText(getApplicationContext(), OK, Toast.LENGTH_SHORT).show();
            }
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            super.onPostExecute(jObject);
        }
    }

    /**
     * From API 11 it runs tasks on the shared thread pool, so several fetches may run at once;
     * older versions use plain execute.
     */
    public static class AsyncTaskTools {

        @SuppressLint("NewApi")
        public static <P, T extends AsyncTask<P, ?, ?>> void
        execute(T task, P... params) {
            if (Build.VERSION.SDK_INT >= 11)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            else
                task.execute(params);
        }

        /**
         * Overload for tasks that take no parameters; it passes a null array as the params.
         */
        public static <P, T extends AsyncTask<P, ?, ?>> void
        execute(T task) {
            execute(task, (P[]) null);
        }

    }
}
