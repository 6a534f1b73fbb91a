/*
 * Runs the home screen, where a bottom navigation bar swaps the dashboard and settings fragments
 * or opens other screens, and its centre button starts a model import. The import is a chain of
 * system file pickers whose results arrive in onActivityResult. The extension of the picked model
 * chooses a type. An OBJ then asks for its referenced material file and that material's texture,
 * and a DAE asks for each referenced image, one at a time, before ModelViewActivity starts. The
 * map loadModelParameters carries state between these steps; it is cleared when an import begins
 * and when the renderer launches. Each picked URI is registered with ContentUtils under the name
 * the model uses for it.
 */
package com.norrarel.viewer3d;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.luseen.spacenavigation.SpaceItem;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.luseen.spacenavigation.SpaceOnClickListener;
import com.norrarel.engine3dviewer.services.collada.ColladaLoader;
import com.norrarel.engine3dviewer.services.wavefront.WavefrontLoader;
import com.norrarel.engine3dviewer.util.android.AndroidURLStreamHandlerFactory;
import com.norrarel.engine3dviewer.util.android.ContentUtils;
import com.norrarel.viewer3d.activities.ModelViewActivity;
import com.norrarel.viewer3d.activities.SearchActivity;
import com.norrarel.viewer3d.fragments.DashboardFragment;
import com.norrarel.viewer3d.fragments.SettingsFragment;
import com.norrarel.viewer3d.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class HomeActivity extends AppCompatActivity {

    /**
     * Request codes tell onActivityResult which picker the result belongs to, so each must be
     * distinct.
     */
    private static final int REQUEST_CODE_ADD_FILES = 1200;
    private static final int REQUEST_CODE_LOAD_MODEL = 1101;
    private static final int REQUEST_CODE_OPEN_MATERIAL = 1102;
    private static final int REQUEST_CODE_OPEN_TEXTURE = 1103;
    private Activity activity;
    private SharedPreferences prefs;
    /**
     * Keys in use are "model" (the picked Uri), "type" (an int 0 to 3 set by askForRelatedFiles),
     * "file" (the referenced name the next pick is registered under) and "files" (the Collada
     * image names still to pick).
     */
    private Map<String, Object> loadModelParameters = new HashMap<>();
    private SpaceNavigationView spaceNavigationView;
    /**
     * currentFragment records what frame_layout shows, so tapping the item of the fragment already
     * shown does not re-create it.
     */
    private Fragment fragment, currentFragment;

    static {
        // Runs once at class load, before any URL is built, so URLs opened by the engine go
        // through AndroidURLStreamHandlerFactory; the JVM accepts a factory only once and throws
        // an Error on a second call.
        System.setProperty("java.protocol.handler.pkgs", "org.Alex Carter.util.android");
        URL.setURLStreamHandlerFactory(new AndroidURLStreamHandlerFactory());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        activity = this;
        fragment = null;
        // After recreation the fragment manager restores the previous fragment, and reading it
        // back here keeps the instanceof checks in the listener accurate.
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SetupBottomNavigation(savedInstanceState);
    }


    private void SetupBottomNavigation(Bundle savedInstanceState) {

        spaceNavigationView = findViewById(R.id.nav_view);
        spaceNavigationView.initWithSaveInstanceState(savedInstanceState);
        spaceNavigationView.addSpaceItem(new SpaceItem("Home", R.drawable.ic_home_24));
        spaceNavigationView.addSpaceItem(new SpaceItem("Recent Models", R.drawable.ic_recent_list));
        spaceNavigationView.addSpaceItem(new SpaceItem("3D Modeling", R.drawable.ic_3d_modeling));
        spaceNavigationView.addSpaceItem(new SpaceItem("Setting", R.drawable.ic_settings));
        spaceNavigationView.showIconOnly();
        spaceNavigationView.setCentreButtonIconColorFilterEnabled(false);
        spaceNavigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onCentreButtonClick() {
                // The centre button is separate from the four items and only starts an import.
                ImportModelFile();
            }

            @Override
            public void onItemClick(int itemIndex, String itemName) {
                // Indices 0 and 3 swap fragments, the tag lets the fragment be looked up later by
                // name; 1 and 2 open their screens.
                switch (itemIndex) {
                    case 0:
                        if (!(currentFragment instanceof DashboardFragment)) {
                            fragment = DashboardFragment.newInstance();
                            getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment, "DashboardFragment").commit();
                            currentFragment = fragment;
                        }
                        break;
                    case 1:
                        startActivity(new Intent(activity, SearchActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(activity, a3dmodeling.class));
                        break;
                    case 3:
                        if (!(currentFragment instanceof SettingsFragment)) {
                            fragment = SettingsFragment.newInstance();
                            getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment, "SettingsFragment").commit();
                            currentFragment = fragment;
                        }
                        break;
                }
            }

            @Override
            public void onItemReselected(int itemIndex, String itemName) {
                Log.d("onItemReselected ", itemIndex + " " + itemName);
            }
        });
    }

    /**
     * Dialog_Check is true once the user has ticked "don't show again" in the format dialog, and
     * then the picker opens directly.
     */
    public void ImportModelFile() {

        boolean checkbox = prefs.getBoolean("Dialog_Check", false);
        if(checkbox) {
            ImportModelFromDevice();
        }
        else {
            showFileFormatDialog();
        }
    }

    private void showFileFormatDialog() {

       try {
           ViewGroup viewGroup = findViewById(android.R.id.content);
           View dialogView = LayoutInflater.from(activity).inflate(R.layout.import_model_dialog, viewGroup, false);
           AlertDialog.Builder builder = new AlertDialog.Builder(activity);
           builder.setView(dialogView);
           AlertDialog alertDialog = builder.create();
           alertDialog.setCancelable(false);
           Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

           // Don't show again dialog check box initialization.

           CheckBox checkBox = dialogView.findViewById(R.id.popup_check);
           try {
               checkBox.setChecked(false);
               // The preference is written on every change, so unticking before pressing the
               // button stores false again.
               checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                   SharedPreferences showDialog = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                   SharedPreferences.Editor editor = showDialog.edit();
                   editor.putBoolean("Dialog_Check", checkBox.isChecked());
                   editor.apply();
               });
           } catch (Exception e) {
               e.printStackTrace();
           }

           CardView got_it = dialogView.findViewById(R.id.got_it_card);
           // The dialog is not cancelable, so this card is its only way out, and pressing it
           // always goes on to the picker.
           got_it.setOnClickListener(view -> {
               alertDialog.dismiss();
               ImportModelFromDevice();
           });

           alertDialog.show();
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    /**
     * Clears anything left from an earlier import, so stale "file" or "files" entries cannot leak
     * into this one.
     */
    private void ImportModelFromDevice() {

        loadModelParameters.clear();
        ContentUtils.clearDocumentsProvided();
        ContentUtils.setCurrentDir(null);

        askForFile(REQUEST_CODE_LOAD_MODEL, "*/*");
    }

    /**
     * Wraps a get-content intent in a chooser, and the picked Uri returns to onActivityResult
     * under requestCode; if no app can handle it, a toast is shown instead.
     */
    private void askForFile(int requestCode, String mimeTypes) {
        Intent intent = Intent.createChooser(ContentUtils.createGetContentIntent(mimeTypes), "Select file");

        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Error. Please install a file content provider", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gives ContentUtils the activity before any loader runs, because the loaders read content
        // through it.
        ContentUtils.setThreadActivity(activity);

        try {
            switch (requestCode) {
                // A cancelled model pick or a missing Uri ends the import without launching
                // anything.
                case REQUEST_CODE_LOAD_MODEL: {
                    if (resultCode != RESULT_OK) {
                        return;
                    }
                    Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    onLoadModel(uri);
                    break;
                }
                // A material pick is registered under the name kept in "file". The material is
                // then read for a texture reference, which leads to one more pick. Cancelling
                // opens the model without the material.
                case REQUEST_CODE_OPEN_MATERIAL: {
                    if ((resultCode != RESULT_OK) || (data.getData() == null)) {
                        launchModelRendererActivity(getUserSelectedModel());
                    } else {
                        ContentUtils.addUri((String) loadModelParameters.get("file"), data.getData());
                        String textureFileName = WavefrontLoader.getTextureFile(data.getData());
                        if (textureFileName != null) {
                            ShowImportPopup(activity, "Select texture file",
                                    "This model references a texture file (" + textureFileName + "). Please select it",
                                    textureFileName, true);
                        } else {
                            launchModelRendererActivity(getUserSelectedModel());
                        }
                    }
                    break;
                }
                // This is the last step of the OBJ chain: the texture is registered if one was
                // picked, and the model opens either way.
                case REQUEST_CODE_OPEN_TEXTURE: {
                    if ((resultCode != RESULT_OK) || (data.getData() == null)) {
                        launchModelRendererActivity(getUserSelectedModel());
                    } else {
                        ContentUtils.addUri((String) loadModelParameters.get("file"), data.getData());
                        launchModelRendererActivity(getUserSelectedModel());
                    }
                    break;
                }
                case REQUEST_CODE_ADD_FILES: {
                    // Example with files ["a.png", "b.png"]: the first pick is registered as
                    // "a.png" and removed, and the user is asked for "b.png". The second pick
                    // empties the list and launches the renderer.
                    List<String> files = (List<String>) loadModelParameters.get("files");

                    // A cancelled or empty pick opens the model without the files still to pick.
                    if ((resultCode == RESULT_OK) && (data.getData() != null) && (files != null) && (!files.isEmpty())) {
                        ContentUtils.addUri(files.remove(0), data.getData());
                        if (files.isEmpty()) {
                            launchModelRendererActivity(getUserSelectedModel());
                        } else {
                            String file = files.get(0);

                            ShowImportPopup(activity, "Select file", "Please select file " + file, null, false);
                        }
                    } else {
                        launchModelRendererActivity(getUserSelectedModel());
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            // Any failure in the chain, such as reading the model stream, is logged and shown as a
            // toast, and nothing is launched.
            Log.e("MenuActivity", ex.getMessage(), ex);
            Toast.makeText(activity, "Unexpected exception: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The type comes from the end of the lowercased Uri string: ".obj" gives 0, ".stl" 1, ".dae" 2
     * and ".gltf" 3. A Uri ending in anything else does nothing, so no renderer starts.
     */
    private void onLoadModel(Uri uri) throws IOException {
        Utils.LOG("FIlePATH : ", new File(uri.getPath()).getAbsolutePath());
        loadModelParameters.put("model", uri);
        if (uri.toString().toLowerCase().endsWith(".obj")) {
            askForRelatedFiles(0);
        } else if (uri.toString().toLowerCase().endsWith(".stl")) {
            askForRelatedFiles(1);
        } else if (uri.toString().toLowerCase().endsWith(".dae")) {
            askForRelatedFiles(2);
        }
        if (uri.toString().toLowerCase().endsWith(".gltf")) {
            askForRelatedFiles(3);
        }
    }

    private Uri getUserSelectedModel() {
        return (Uri) loadModelParameters.get("model");
    }

    private void askForRelatedFiles(int type) throws IOException {
        // Stored so launchModelRendererActivity can pass it on as the "type" extra.
        loadModelParameters.put("type", type);
        switch (type) {
            case 0: {
                // Reads the OBJ for its material library name; without one the model renders at
                // once.
                String mtlFileName = WavefrontLoader.getMaterialLib(getUserSelectedModel());
                if (mtlFileName == null) {
                    launchModelRendererActivity(getUserSelectedModel());
                } else {
                    ShowAlertDialog(activity, "Select material file",
                            "This model references a material file (" + mtlFileName + "). Please select it",
                            mtlFileName, true);
                }
                break;
            }
            case 1:
            // STL and glTF ask for no extra files here.
            case 3:
                launchModelRendererActivity(getUserSelectedModel());
                break;
            case 2:
                // Parses the Collada stream for image references. A null or empty list renders at
                // once; otherwise the list is queued under "files" and the first name is
                // requested.
                List<String> list = ColladaLoader.getImages(ContentUtils.getInputStream(getUserSelectedModel()));

                if ((list == null) || (list.isEmpty())) {
                    launchModelRendererActivity(getUserSelectedModel());
                } else {
                    Log.i("MenuActivity", "Prompting user to choose files from picker...");
                    loadModelParameters.put("files", list);
                    String file = list.get(0);
                    ShowAlertDialog(activity, "Select texture",
                            "This model references a  file (" + file + "). Please select it", null, false);
                }
                break;
        }
    }

    /**
     * The Uri is passed as a string extra. If the string does not parse as a java.net.URI, for
     * instance because of unescaped spaces, it is rebuilt with the multi-argument constructor,
     * which quotes illegal characters. If that also fails, a toast is shown and no screen starts.
     */
    private void launchModelRendererActivity(Uri data) {
        Log.i("Menu", "Launching renderer for '" + data + "'");
        Intent intent = new Intent(activity.getApplicationContext(), ModelViewActivity.class);
        try {
            URI.create(data.toString());
            intent.putExtra("uri", data.toString());
        } catch (Exception e) {
            try {
                URI uri = new URI(data.getScheme(), data.getAuthority(), data.getPath(), data.getQuery(), data.getFragment());

                intent.putExtra("uri", uri.toString());
            } catch (URISyntaxException ex) {
                Toast.makeText(activity, "Error: " + data, Toast.LENGTH_LONG).show();
                return;
            }
        }
        intent.putExtra("immersiveMode", "false");
        // The type is copied while state remains, and the map is then cleared so the next import
        // starts empty.
        if (!loadModelParameters.isEmpty()) {
            intent.putExtra("type", loadModelParameters.get("type").toString());
            loadModelParameters.clear();
        }
        startActivity(intent);
    }


    /**
     * Asks the user to pick a file referenced by the model (material library or other related file).
     */

    public void ShowAlertDialog(Activity activity, String title, CharSequence description, String filename, boolean material) {

        View alertView = LayoutInflater.from(activity).inflate(R.layout.alert_dialog, null);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setView(alertView);
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title_txt = alertView.findViewById(R.id.title);
        title_txt.setText(title);
        TextView description_txt = alertView.findViewById(R.id.description);
        description_txt.setText(description);
        // Cancel skips any remaining files and opens the model with what has been gathered so far.
        CardView cancelbtn = alertView.findViewById(R.id.cancel_button);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                launchModelRendererActivity(getUserSelectedModel());
            }
        });

        CardView continuebtn = alertView.findViewById(R.id.continue_button);
        TextView continuebtn_txt = alertView.findViewById(R.id.continue_button_txt);
        continuebtn_txt.setText("Ok");
        continuebtn.setOnClickListener(view -> {
            alertDialog.dismiss();
            // With material true, the referenced name is stored in "file" so the pick is
            // registered under it. Otherwise the pick feeds the Collada queue. Both pickers accept
            // any type.
            if (material) {
                loadModelParameters.put("file", filename);
                askForFile(REQUEST_CODE_OPEN_MATERIAL, "*/*");
            } else {
                askForFile(REQUEST_CODE_ADD_FILES, "*/*");
            }
        });
        alertDialog.show();
    }

    public void ShowImportPopup(Activity activity, String title, CharSequence description, String filename, boolean material) {

        View alertView = LayoutInflater.from(activity).inflate(R.layout.alert_dialog, null);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setView(alertView);
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title_txt = alertView.findViewById(R.id.title);
        title_txt.setText(title);
        TextView description_txt = alertView.findViewById(R.id.description);
        description_txt.setText(description);
        CardView cancelbtn = alertView.findViewById(R.id.cancel_button);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel again opens the model without the requested image.
                alertDialog.dismiss();
                launchModelRendererActivity(getUserSelectedModel());
            }
        });

        CardView continuebtn = alertView.findViewById(R.id.continue_button);
        TextView continuebtn_txt = alertView.findViewById(R.id.continue_button_txt);
        continuebtn_txt.setText("Ok");
        continuebtn.setOnClickListener(view -> {
            alertDialog.dismiss();
            if (material) {
                loadModelParameters.put("file", filename);
                askForFile(REQUEST_CODE_OPEN_TEXTURE, "image/*");
            } else {
                askForFile(REQUEST_CODE_ADD_FILES, "image/*");
            }
        });
        alertDialog.show();
    }

}
