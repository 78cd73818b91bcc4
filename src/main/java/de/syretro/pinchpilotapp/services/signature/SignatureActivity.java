/*
 * Hosts the signature screen: reads an optional target file path from the launching intent and
 * hands it to a new signature fragment that fills the content frame. A missing path reaches the
 * fragment as null, and the fragment then picks a new file itself.
 */
package de.syretro.pinchpilotapp.services.signature;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.services.signature.view.SignatureFragment;

/**
 * Activity to record Signature.
 */

public class SignatureActivity extends AppCompatActivity {
    /**
     * Intent extra key that callers use to name the file to show and overwrite.
     */
    public static final String PATH_KEY = "filePathKey";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signature);

        String filePath = null;

        // With no extras the path stays null rather than failing.
        if (getIntent().getExtras() != null)
            filePath = getIntent().getExtras().getString(PATH_KEY);

        // The fragment is replaced, not added, so a recreated activity holds one signature
        // fragment in the frame.
        getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, SignatureFragment.newInstance(filePath)).commit();
    }
}
