/*
 * Shows the settings layout and wires its storage management entry to open
 * StorageManagementActivity. newInstance returns a plain instance with no arguments.
 */
package com.norrarel.viewer3d.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norrarel.viewer3d.R;
import com.norrarel.viewer3d.activities.StorageManagementActivity;

public class SettingsFragment extends Fragment {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is set in onViewCreated, once the inflated layout can be searched for the
        // storage_management view.
        view.findViewById(R.id.storage_management).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), StorageManagementActivity.class)));
    }
}
