/*
 * Shows each waiting row as its file name and time. Send runs IS_SendData on a worker thread, then
 * on the UI thread lists what is left and reports how many were sent out of how many were waiting.
 */
package doublea.mobile.kunna.camlocator;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import new_camera.IS_SendData;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the photo check-ins still waiting in Database and sends them again on Send.
 */
public class ResendDataActivity extends Activity {
    TextView textResendStatus;
    ListView listViewResend;
    Button buttonSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resend_data_view);

        textResendStatus = (TextView) findViewById(R.id.textResendStatus);
        listViewResend = (ListView) findViewById(R.id.listViewResend);
        buttonSend = (Button) findViewById(R.id.buttonSend);
        ShowWaitingData();

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counted before sending, from the list on screen, so the status compares the sent
                // count with what was waiting then.
                final int waiting = listViewResend.getAdapter().getCount();
                // Kept disabled until the send returns, so a second tap can't start another send
                // in the meantime.
                buttonSend.setEnabled(false);
                new Thread(new Runnable() {
                    public void run() {
                        final int sent = IS_SendData.SendData(getApplicationContext());
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Rows the service took are gone from Database, so only the unsent
                                // ones remain listed.
                                ShowWaitingData();
                                textResendStatus.setText(getString(R.string.resend_sent, sent, waiting));
                                buttonSend.setEnabled(true);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    void ShowWaitingData() {
        ArrayList<String> rows = new ArrayList<String>();
        for (ImageData data : new Database(this).GetImageData()) {
            // Only the file's own name is shown, followed by the stored DateTime.
            rows.add(new File(data.ImageName).getName() + "  " + data.DateTime);
        }
        listViewResend.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
