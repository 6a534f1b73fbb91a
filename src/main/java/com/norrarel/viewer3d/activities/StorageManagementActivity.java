/*
 * Shows how much space the app's external-files model directory uses and lets the user delete it.
 * onCreate hides the delete button, then GetLocalData measures the directory, shows the size in
 * whole megabytes and reveals the button when any bytes are present. DeleteLocalStorage opens a
 * confirmation dialog, and confirming deletes the directory tree. If the top-level delete
 * succeeds, the activity measures again one second later. The system back press and OnCLickBack
 * both close the activity with the same slide animation.
 */
package com.norrarel.viewer3d.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.norrarel.viewer3d.R;
import com.norrarel.viewer3d.utils.Utils;

import java.io.File;
import java.util.Objects;

import org.apache.commons.io.FileUtils;

public class StorageManagementActivity extends AppCompatActivity {
    private static final String TAG = "StorageManagementActivity";
    private CardView DeleteButton;
    private File localDataDir;
    private TextView storageTxt;
    private String projectDirPath;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_management);

        context = this;
        storageTxt = findViewById(R.id.storageTxt);
        DeleteButton = findViewById(R.id.DeleteButton);
        // The button starts hidden, so it stays hidden if measuring throws before the visibility
        // check.
        DeleteButton.setVisibility(View.GONE);
        GetLocalData();
    }

    private void GetLocalData() {
        try {
            projectDirPath = getString(R.string.dir_name) + "/";
            localDataDir = getApplicationContext().getExternalFilesDir(projectDirPath);
            Log.wtf("LOG: ", "finding size of directory : " + localDataDir.getAbsolutePath());
            long dirBytes = FileUtils.sizeOfDirectory(localDataDir);
            // Integer division truncates, so 1,572,864 bytes gives 1 MB.
            long dirSize = dirBytes / 1024 / 1024;
            Log.wtf("dirSize: ", dirSize + " MB");
            storageTxt.setText(dirSize + " MB");
            // The button follows the bytes, so data under 1 MB shows 0 MB and can still be deleted.
            if (dirBytes > 0) {
                DeleteButton.setVisibility(View.VISIBLE);
            } else {
                DeleteButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Utils.LOG(TAG, e.getLocalizedMessage());
        }
    }

    public void DeleteLocalStorage(View view) {
        ShowDeletePopup();
    }

    private void ShowDeletePopup() {
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
        AlertDialog.Builder builderAlert = new AlertDialog.Builder(context);
        builderAlert.setView(dialogLayout);
        final AlertDialog dialog = builderAlert.create();
        dialog.setCancelable(true);
        // A transparent window background leaves only the inflated layout visible.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titleTxt = dialogLayout.findViewById(R.id.title);
        TextView descriptionTxt = dialogLayout.findViewById(R.id.description);
        CardView deleteButton = dialogLayout.findViewById(R.id.continue_button);
        TextView deleteButtonTxt = dialogLayout.findViewById(R.id.continue_button_txt);
        titleTxt.setText("Clear App Data");
        descriptionTxt.setText("This will delete all the downloaded models.");
        deleteButtonTxt.setText("Delete Now");
        deleteButton.setOnClickListener(v -> {
            dialog.dismiss();
            // Only the top-level delete decides the result, because the recursive calls' results
            // are ignored. If a child survives, the directory delete fails and no refresh is
            // scheduled.
            if (DeleteDirectory(localDataDir)) {
                CheckForDataAgain();
            }
        });
        CardView cancelButton = dialogLayout.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    private void CheckForDataAgain() {
        // The 1000 ms delay runs GetLocalData on the main thread, so the label and button reflect
        // the deletion.
        new Handler(Looper.getMainLooper()).postDelayed(this::GetLocalData, 1000);
    }

    /**
     * Children are deleted first, since File.delete removes only empty directories.
     */
    private boolean DeleteDirectory(File file) {
        if (file.isDirectory()) {
            File[] entries = file.listFiles();
            for (File entry : entries) {
                DeleteDirectory(entry);
            }
        }
        return file.delete();
    }

    @Override
    public void onBackPressed()
    {
        // Routing the back press through GoToPreviousPage gives it the same animation as the back
        // control.
        GoToPreviousPage();
    }

    public void OnCLickBack(View view) {
        GoToPreviousPage();
    }

    private void GoToPreviousPage() {
        finish();
        // The transition is set right after finish so it applies to this activity's exit.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
}
