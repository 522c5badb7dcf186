/*
 * Shows a welcome line for the venue whose name arrives in the starting intent under the
 * "local_name" extra, which ScanActivity sets after a reservation is saved.
 */
package ch.quamedex.fastregistration.scan;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ch.quamedex.fastregistration.R;

public class FinishActivity extends AppCompatActivity {

    private static final String LOCAL_NAME = "local_name";
    TextView tvLocal;
    String local;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);

        tvLocal = findViewById(R.id.tvLocal);
        Intent intent = getIntent();
        // Null when the extra is absent, and the null is then passed as the format argument.
        local = intent.getStringExtra(LOCAL_NAME);
        tvLocal.setText(getResources().getString(R.string.welcome_to_local, local));
    }
}
