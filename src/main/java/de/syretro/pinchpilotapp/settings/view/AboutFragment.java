/*
 * Shows the settings about screen: it inflates its layout and fills three text views, one with the
 * app name plus fixed version values, one with the contact text and one with the disclaimer text.
 */
package de.syretro.pinchpilotapp.settings.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.syretro.pinchpilotapp.R;

/**
 * Fragment for the about section of the settings
 * <p>
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Passing false leaves attaching to the fragment manager, which adds the returned view to
        // the container itself; attaching here as well would add it twice.
        View view = inflater.inflate(R.layout.fragment_settings_about, container, false);
        ((TextView) view.findViewById(R.id.aboutAppNameVersion)).setText(
                String.format("%s Version %s  (%s)",
                        getString(R.string.app_name),
                        "1.2.4",
                        311));
        ((TextView) view.findViewById(R.id.aboutContactInfo)).setText(
                R.string.drivetest_address);
        ((TextView) view.findViewById(R.id.aboutDisclaimer)).setText(
                R.string.eula_text);
        return view;
    }
}
