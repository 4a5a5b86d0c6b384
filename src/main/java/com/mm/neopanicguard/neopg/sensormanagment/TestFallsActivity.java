/*
 * Test screen for fall detection: it shows each message from the shared FallingSensorManager in a
 * growing text log and has a button that clears the log together with any fall being timed.
 */
package com.mm.neopanicguard.neopg.sensormanagment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mm.neopanicguard.neopg.R;

public class TestFallsActivity extends AppCompatActivity {
    TextView textViewLogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_fall);
        // Each message is appended on a new line, so the log keeps the whole sequence of one test.
        FallingSensorManager.getInstance(this).setUpdate(new FallingSensorManager.Update() {
            @Override
            public void update(String message) {
                textViewLogs.setText(textViewLogs.getText() + "\n" + message);
            }
        });
        textViewLogs = findViewById(R.id.textView5);
        findViewById(com.mm.safer.R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the timestamps makes the next drop start a fresh measurement.
                FallingSensorManager.getInstance(TestFallsActivity.this).clean();
                textViewLogs.setText("");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clear the listener so the shared manager no longer holds this activity.
        FallingSensorManager.getInstance(this).setUpdate(null);
        super.onDestroy();
    }
}
