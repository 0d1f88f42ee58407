/*
 * Binds the stored options to switches, saving each one as soon as it is toggled, and shows the
 * cache folder. The folder chooser is started through the activity, so its result goes to
 * SettingsActivity and not to this fragment. The shown path is read from storage again on resume
 * and whenever the window gets the focus back.
 */
package com.elmerio.talkenglish.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elmerio.talkenglish.R;
import com.elmerio.talkenglish.util.FileUtils;
import com.elmerio.talkenglish.util.StorageUtil;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

/**
 * The stored options that the screens read, and the cache folder, whose chooser answers to
 * SettingsActivity (request 300).
 */
public class SettingsFragment extends Fragment {

    private TextView txtCachePath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // These defaults must match the ones the readers use. PlayerService, for example, also
        // treats a missing CACHE_KEY as true.
        bindSwitch(view, R.id.switch_night_mode, "NIGHT_MODE", false);
        bindSwitch(view, R.id.switch_auto_stop, "AUTO_STOP", false);
        bindSwitch(view, R.id.switch_screen_on, "SCREEN_ON", true);
        bindSwitch(view, R.id.switch_cache, "CACHE_KEY", true);
        txtCachePath = view.findViewById(R.id.txt_cache_path);
        // The chooser opens at the current folder, and its result arrives with request code 300.
        view.findViewById(R.id.btn_cache_path).setOnClickListener(v -> requireActivity().startActivityForResult(
                new Intent(getContext(), DirectoryChooserActivity.class)
                        .putExtra(DirectoryChooserActivity.EXTRA_INITIAL_DIRECTORY, cachePath()), 300));
        // Moving the files stores a new folder; the screen shows it once it has the focus again.
        view.getViewTreeObserver().addOnWindowFocusChangeListener(hasFocus -> {
            if (hasFocus) txtCachePath.setText(cachePath());
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on every resume so that a folder changed while this screen was hidden is shown.
        txtCachePath.setText(cachePath());
    }

    private String cachePath() {
        // When no folder has been stored, the folder from FileUtils.dirPath is shown.
        return StorageUtil.loadString(requireContext(), "CACHE_PATH", FileUtils.dirPath(requireContext()));
    }

    /**
     * The switch shows the stored value, or defValue when none is stored. Each change is written
     * straight back under the same key.
     */
    private void bindSwitch(View view, int id, final String key, boolean defValue) {
        CompoundButton button = view.findViewById(id);
        button.setChecked(StorageUtil.loadBool(requireContext(), key, defValue));
        button.setOnCheckedChangeListener((b, checked) -> StorageUtil.storeBool(requireContext(), key, checked));
    }
}
