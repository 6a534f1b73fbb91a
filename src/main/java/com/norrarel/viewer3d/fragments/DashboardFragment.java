/*
 * Shows the dashboard: a two-column grid of categories read live from the database node
 * "categories", plus an import flow that takes the user from picking a 3D model file on the device
 * to opening it in ModelViewActivity. LoadMenu builds the grid on first layout and on each swipe
 * refresh, and its adapter listens between onResume and onStop. Importing is a chain of system
 * pickers: ImportModelFromDevice resets state, onActivityResult receives each pick, onLoadModel
 * and askForRelatedFiles choose by file extension which companion files to ask for, and two dialog
 * builders either open the next picker or open the model as it is. The map loadModelParameters
 * carries the model uri, loader code and pending file names across these callbacks, and
 * launchModelRendererActivity empties it when the viewer starts. View setup also creates the
 * storage folders, a notification channel, a rating prompt and an optional banner ad.
 */
package com.norrarel.viewer3d.fragments;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.norrarel.engine3dviewer.services.collada.ColladaLoader;
import com.norrarel.engine3dviewer.services.wavefront.WavefrontLoader;
import com.norrarel.engine3dviewer.util.android.AssetUtils;
import com.norrarel.engine3dviewer.util.android.ContentUtils;
import com.norrarel.viewer3d.Common.Common;
import com.norrarel.viewer3d.Model.Category;
import com.norrarel.viewer3d.R;
import com.norrarel.viewer3d.ViewHolder.MenuViewHolder;
import com.norrarel.viewer3d.activities.ModelViewActivity;
import com.norrarel.viewer3d.activities.ModelsList;
import com.norrarel.viewer3d.utils.AppRater;
import com.norrarel.viewer3d.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Most members read the activity and context cached in onViewCreated, so they expect that call to
 * have run first.
 */
public class DashboardFragment extends Fragment {

    /**
     * Set by createFolder to the app-specific external folder named by R.string.dir_name; being
     * static, it is shared by every instance and can be read without a fragment reference.
     */
    public static File projectDir;
    ProgressDialog progressDialog;
    SwipeRefreshLayout swipe_layout;
    FloatingActionButton importButton;
    RecyclerView recyclerView_menu;
    RecyclerView.LayoutManager layoutManager;
    FirebaseDatabase database;
    Context context;
    DatabaseReference category;
    String version;
    private Activity activity;
    private AdView mAdView;
    private SharedPreferences prefs;
    PackageInfo pInfo;
    private FirebaseAnalytics mFirebaseAnalytics;

    private static final String TAG = "DashboardFragment";
    /**
     * Holds the state of one import: "model" is the picked Uri, "type" the loader code (0 obj, 1
     * stl, 2 dae, 3 gltf), "file" the name that a single material or texture pick is bound to, and
     * "files" the list of dae image names still to pick. It is cleared when a device import starts
     * and when the viewer is launched.
     */
    private Map<String, Object> loadModelParameters = new HashMap<String, Object>();
    /**
     * Each import step uses its own request code so onActivityResult can tell which step a picker
     * result belongs to.
     */
    private static final int REQUEST_CODE_LOAD_MODEL = 1101;
    private static final int REQUEST_CODE_OPEN_MATERIAL = 1102;
    private static final int REQUEST_CODE_OPEN_TEXTURE = 1103;
    private static final int REQUEST_CODE_ADD_FILES = 1200;


    /**
     * The current category adapter; LoadMenu replaces it, and onResume and onStop start and stop
     * its listening.
     */
    FirebaseRecyclerAdapter<Category, MenuViewHolder> adapter;

    String myVersion = android.os.Build.VERSION.RELEASE;


    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.dashboard_menu, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {

            // context and activity are cached first because nearly every later step and callback
            // reads them.
            context = getContext();
            activity = getActivity();

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

            // getPackageInfo declares PackageManager.NameNotFoundException, which is why the catch
            // below names it.
            pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            version = pInfo.versionName;
            importButton = getView().findViewById(R.id.import_files);

            prefs = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());

            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait...");

            // Both run during view setup, before the import button can be pressed, so the folder
            // attempt has already happened by the first import.
            AppRaterInit();
            createFolder();

            importButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImportModelFile();
                }
            });

            // Common.showAd is read once per view creation; when it is false the banner is never
            // requested.
            if (Common.showAd)
                LoadBannerAd();
            FCMServiceInit();

            swipe_layout = getView().findViewById(R.id.swipe_layout);

            database = FirebaseDatabase.getInstance();
            category = database.getReference("categories");

            recyclerView_menu = getView().findViewById(R.id.recycler_view);

            recyclerView_menu.setLayoutManager(new GridLayoutManager(activity, 2));
            LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(recyclerView_menu.getContext(), R.anim.layout_fall_down);
            recyclerView_menu.setLayoutAnimation(animationController);
            swipe_layout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
                    android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
            swipe_layout.setOnRefreshListener(() -> {
                // Without a connection a toast is shown and the spinner stops, and the list keeps
                // whatever adapter it already had.
                if (Common.isNetworkAvailable(activity.getBaseContext())) {
                    progressDialog.show();
                    LoadMenu();
                } else {
                    Toast.makeText(activity, "Please check your connection!!", Toast.LENGTH_SHORT).show();
                    swipe_layout.setRefreshing(false);
                    return;
                }
            });

            // post defers the first load until the view has been attached and laid out, so the
            // list and its fall-down animation start on a visible screen.
            swipe_layout.post(() -> {
                if (Common.isNetworkAvailable(activity.getBaseContext())) {
                    progressDialog.show();
                    LoadMenu();
                } else {
                    Toast.makeText(activity, "Please check your connection!!", Toast.LENGTH_SHORT).show();
                    return;
                }
            });
        } catch (Resources.NotFoundException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }


    /*
     *
     *
     *
     *  This Method is use to check file format information dialog box flag is set or not.
     *  if not set, then show file format information dialog box,
     *  otherwise we can import model files from external storage
     *
     *
     * */
    public void ImportModelFile() {
        // Dialog_Check defaults to false, so until the checkbox in showFileFormatDialog saves
        // true, every import shows the format dialog first.
        if (prefs.getBoolean("Dialog_Check", false)) {
            ImportModelFromDevice();
        } else {
            showFileFormatDialog();
        }
    }


    private void createFolder() {
        try {
            String folderName = getString(R.string.dir_name);
            projectDir = activity.getApplicationContext().getExternalFilesDir(folderName);
            File modelsDir = new File(projectDir, "Models");
            boolean createDir;
            // createDir ends true only if the project folder exists or was made and the Models
            // subfolder then exists or was made. For example, if the project folder is made but
            // mkdirs on Models returns false, the second line yields false and the toast shows; if
            // Models already exists, the first result is kept.
            createDir = !projectDir.exists() ? projectDir.mkdirs() : true;
            createDir = !modelsDir.exists() ? modelsDir.mkdirs() : createDir;
            if (!createDir) {
                Toast.makeText(context, "Failed to Create Directory!!", Toast.LENGTH_SHORT).show();
            }

            // Sends a media-scanner request for the project folder's file uri.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(projectDir);
            intent.setData(contentUri);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Utils.LOG(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Every dashboard action is logged under one event name, dashboard_event, and told apart by
     * the event_type parameter; failures are printed and never reach the caller.
     */
    private void LogFirebaseEvent(String event) {
        try {
            Bundle params = new Bundle();
            params.putString("event_type", event);
            mFirebaseAnalytics.logEvent("dashboard_event", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes 2 days and 4 launches as the prompt thresholds, the prompt texts, and a store link
     * built from this app's package name, then calls show on each view creation.
     */
    private void AppRaterInit() {
        AppRater ar = new AppRater(activity);
        ar.setDaysBeforePrompt(2);
        ar.setLaunchesBeforePrompt(4);
        ar.setPhrases("Rate 3D Model Viewer", "Has this app helped you view 3d models? Would you please rate this app on Play Store? Thank you for your support!", "Rate Now", "Later", "No, Thanks");
        ar.setTargetUri("https://play.google.com/store/apps/details?id=" + activity.getApplicationContext().getPackageName());
        ar.show();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Rate opens the store app through a market uri; if no app handles it, startActivity
        // throws ActivityNotFoundException and the same page opens as a web link instead.
        if (item.getItemId() == R.id.rate_app) {
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // To count with Play market backstack, After pressing back button,
            // to taken back to our application, we need to add following flags to intent.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            }
            LogFirebaseEvent("rate_app");
            return true;
        } else if (item.getItemId() == R.id.menu_share) {
            // Share builds a plain-text send intent and always goes through a chooser; any
            // exception is swallowed without feedback, and no event is logged then.
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                String sAux = "\nCheck out the \"3D Model Viewer\" app on Google Play Store:\n\n";
                sAux = sAux + "https://play.google.com/store/apps/details?id=com.norrarel.viewer3d \n\n";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(sendIntent, "Share via:"));
                LogFirebaseEvent("share_app");
            } catch (Exception ignored) {
            }
            // Share reports the item as not consumed even when the chooser opened.
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showFileFormatDialog() {
        try {
            // The lookup result only serves as the parent for layout params during inflation; with
            // attachToRoot false the dialog view is not added to it, and a null parent is also
            // accepted.
            ViewGroup viewGroup = getView().findViewById(android.R.id.content);
            final View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.import_model_dialog, viewGroup, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(dialogLayout);
            final AlertDialog dialog = builder.create();
            // Not cancelable, so back and outside taps do nothing; the Got it card is the only way
            // out, and it always goes on to the file picker.
            dialog.setCancelable(false);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            CheckBox popup_check = dialogLayout.findViewById(R.id.popup_check);
            try {
                // The box starts unchecked each time the dialog opens; checking it saves
                // Dialog_Check as true so later imports skip this dialog, and unchecking saves
                // false again.
                popup_check.setChecked(false);
                popup_check.setOnCheckedChangeListener((compoundButton, b) -> {
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("Dialog_Check", popup_check.isChecked());
                    editor.apply();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


            CardView okButton = dialogLayout.findViewById(R.id.got_it_card);
            okButton.setOnClickListener(view -> {
                dialog.dismiss();
                ImportModelFromDevice();
            });
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void LoadMenu() {
        // The old adapter stops listening before it is replaced, so only one adapter at a time
        // holds a listener on categories.
        if (adapter != null)
            adapter.stopListening();
        // The query is the whole categories node; each child is read as a Category and shown in
        // the order the query returns.
        FirebaseRecyclerOptions<Category> options = new FirebaseRecyclerOptions.Builder<Category>()
                .setQuery(category, Category.class).build();
        adapter = new FirebaseRecyclerAdapter<Category, MenuViewHolder>(options) {

            @Override
            protected void onBindViewHolder(MenuViewHolder viewHolder, int position, Category model) {

                /*Log category name*/
                Utils.LOG("name:", model.getName());

                /*load images with picasso*/
                Picasso.get()
                        .load(model.getImage().trim())
                        .placeholder(R.drawable.viewer_img2)
                        .error(R.drawable.viewer_img2)
                        .into(viewHolder.imageView);

                //set Category name text
                viewHolder.txtMenuName.setText(model.getName());

                /*Add Item Press Event*/
                viewHolder.setItemClickListener((view, clickedPosition, isLongClick) -> {
                    /*Get Category Id and send to new Activity*/
                    Intent modelsList = new Intent(activity, ModelsList.class);

                    /*Get key from adapter using position*/
                    modelsList.putExtra("CategoryId", adapter.getRef(clickedPosition).getKey());
                    // The key extra is read through the adapter field when the click happens, so
                    // it comes from whichever adapter is current then; the transition is
                    // overridden right after startActivity so the right_in and exit_left pair
                    // replaces the default animation.
                    startActivity(modelsList);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.exit_left);
                });
            }

            @Override
            public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // attachToRoot is false because RecyclerView attaches item views itself.
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item, parent, false);
                return new MenuViewHolder(itemView);
            }
        };

        // Listening starts before the adapter is attached; rows appear as data snapshots arrive,
        // which happens asynchronously after this method has returned.
        adapter.startListening();
        recyclerView_menu.setAdapter(adapter);
        // The refresh spinner, the layout animation and the progress dialog are all handled as
        // soon as the adapter is in place, not when its data arrives.
        swipe_layout.setRefreshing(false);
        /*Set Animation after loading data*/
        recyclerView_menu.getAdapter().notifyDataSetChanged();
        recyclerView_menu.scheduleLayoutAnimation();

        progressDialog.dismiss();

    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter stays null until LoadMenu first runs, and LoadMenu is not called while offline.
        if (adapter != null)
            adapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onResume so the database listener is dropped while the fragment is stopped.
        if (adapter != null)
            adapter.stopListening();
    }

    public void FCMServiceInit() {
        // Notification channel importance levels:
        // IMPORTANCE_NONE -> 0, IMPORTANCE_MIN -> 1, IMPORTANCE_LOW -> 2,
        // IMPORTANCE_DEFAULT -> 3, IMPORTANCE_HIGH -> 4

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
            // Channels exist only from API 26; the id and name come from string resources, and
            // creating a channel whose id already exists does not add a second one, so repeating
            // this on every view creation still leaves one channel.
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    private void LoadBannerAd() {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(activity, initializationStatus -> Utils.LOG("ADS_LOG", "MobileAds on Initialization complete"));
        // The banner request is sent right away, without waiting for the initialization callback
        // above, which only logs.
        mAdView = getView().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


    /*
     *
     *
     *
     * This Method is to load our 3D Model file from asset
     *
     *
     * */
    public void LoadFromAsset(View view) {
        // Takes a View so it can serve as a click handler; it opens the asset chooser.
        loadModelFromAssets();
    }

    /*This Method is to load 3D Model file from the device*/
    public void LoadFromPath(View view) {
        ImportModelFromDevice();
    }

    /*This Method is to load our 3D Model file from Assets*/
    private void loadModelFromAssets() {
        // The chooser lists files under the models asset folder whose names end in obj, stl or dae
        // in any case; for example cube.OBJ matches and scene.gltf does not.
        AssetUtils.createChooserDialog(activity, "Select file", null, "models", "(?i).*\\.(obj|stl|dae)", path -> {
            // path is null when the chooser closes without a choice, and then nothing is launched.
            if (path == null)
                return;
            ContentUtils.provideAssets(activity);
            launchModelRendererActivity(Uri.parse("assets://" + activity.getPackageName() + "/" + path));
        });
    }

    private void ImportModelFromDevice() {
        // Each device import starts from empty state: the parameters, the documents already given
        // to ContentUtils and its current directory are all reset before the first picker opens.
        loadModelParameters.clear();
        ContentUtils.clearDocumentsProvided();
        ContentUtils.setCurrentDir(null);
        askForFile(REQUEST_CODE_LOAD_MODEL, "*/*");
    }

    private void askForFile(int requestCode, String type) {
        // createGetContentIntent builds the picker request for the given MIME type and the chooser
        // wraps it; when no app can take it, startActivityForResult throws and a toast asks for a
        // file provider.
        Intent intent = Intent.createChooser(ContentUtils.createGetContentIntent(type), "Select file");
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Error. Please install a file content provider", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ContentUtils is given the activity before any of its calls below.
        ContentUtils.setThreadActivity(activity);
        try {

            switch (requestCode) {

                case REQUEST_CODE_LOAD_MODEL:

                    // A cancelled model pick, or an OK result without a uri, ends the import here
                    // and nothing opens.
                    if (resultCode != Activity.RESULT_OK)
                        return;
                    Uri uri = data.getData();
                    if (uri == null)
                        return;

                    onLoadModel(uri);
                    break;

                case REQUEST_CODE_OPEN_MATERIAL:

                    // The picked material is bound to the name that ShowAlertDialog saved under
                    // "file", then read for a texture reference; a cancelled pick opens the model
                    // without its material.
                    if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                        ContentUtils.addUri((String) loadModelParameters.get("file"), data.getData());
                        String textureFile = WavefrontLoader.getTextureFile(data.getData());
                        if (textureFile != null) {
                            ShowImportPopup(activity, "Select texture file", "This model references a texture file (" +
                                    textureFile + "). Please select it", textureFile, true);
                        } else {
                            launchModelRendererActivity(getUserSelectedModel());
                        }
                    } else {
                        launchModelRendererActivity(getUserSelectedModel());
                    }
                    break;

                case REQUEST_CODE_OPEN_TEXTURE:


                    // A picked texture is bound to the name ShowImportPopup saved under "file";
                    // picked or not, the model opens next.
                    if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                        ContentUtils.addUri((String) loadModelParameters.get("file"), data.getData());
                    }
                    launchModelRendererActivity(getUserSelectedModel());
                    break;

                case REQUEST_CODE_ADD_FILES:

                    // This is the same list object that is stored in the map, so removing its head
                    // here carries the progress over to the next result. With [a.png, b.png], the
                    // first pick is bound to a.png and b.png is asked for next. The second pick is
                    // bound to b.png, the list is then empty, and the model opens.
                    // A cancelled or empty pick opens the model without the files still to pick.
                    List<String> files = (List<String>) loadModelParameters.get("files");
                    if (resultCode == Activity.RESULT_OK && data.getData() != null && files != null && !files.isEmpty()) {
                        ContentUtils.addUri(files.remove(0), data.getData());
                        if (files.isEmpty()) {
                            launchModelRendererActivity(getUserSelectedModel());
                        } else {
                            String file = files.get(0);
                            ShowImportPopup(activity, "Select file", "Please select file " + file, null
                                    , false);
                        }
                    } else {
                        launchModelRendererActivity(getUserSelectedModel());
                    }
                    break;


            }
        } catch (Exception e) {
            // Any exception in these steps is logged and shown in a toast, and the import stops
            // there without opening the viewer.
            Log.e("MenuActivity", e.getMessage(), e);
            Toast.makeText(activity, "Unexpected exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    private void onLoadModel(Uri uri) throws IOException {
        // The uri's path part is logged as a file path; for a content uri this is the provider's
        // path, not a real file.
        Utils.LOG("FIlePATH : ", new File(uri.getPath()).getAbsolutePath());
        loadModelParameters.put("model", uri);
        if (uri.toString().toLowerCase().endsWith(".obj")) {
            askForRelatedFiles(0);
        } else if (uri.toString().toLowerCase().endsWith(".stl")) {
            askForRelatedFiles(1);
        } else if (uri.toString().toLowerCase().endsWith(".dae")) {
            askForRelatedFiles(2);
        }
       else if (uri.toString().toLowerCase().endsWith(".gltf")) {
           askForRelatedFiles(3);
        }
    }

    private Uri getUserSelectedModel() {
        return (Uri) loadModelParameters.get("model");
    }

    private void askForRelatedFiles(int loader) throws IOException {
        // type is stored before any prompt so launchModelRendererActivity can pass it on,
        // whichever branch finishes the import.
        loadModelParameters.put("type", loader);
        switch (loader) {
            case 0:
                // For obj the model is read for its material library name; with none it opens at
                // once.
                String materialFile = WavefrontLoader.getMaterialLib(getUserSelectedModel());
                if (materialFile == null) {
                    launchModelRendererActivity(getUserSelectedModel());
                } else {
                    //Prompt user to choose material file
                    ShowAlertDialog(activity, "Select material file", "This model references a material file (" +
                            materialFile + "). Please select it", materialFile, true);
                }
                break;
            case 1:
            // stl and gltf need no extra files and open right away.
            case 3:
                launchModelRendererActivity(getUserSelectedModel());
                break;
            case 2:
                // For dae the model stream is read for referenced image names; with one or more,
                // the list is stored under "files", the first name is asked for, and
                // onActivityResult works through the rest.
                List<String> images = ColladaLoader.getImages(ContentUtils.getInputStream(getUserSelectedModel()));
                if (images != null && !images.isEmpty()) {
                    //Prompt user to choose files from picker
                    Log.i("MenuActivity", "Prompting user to choose files from picker...");
                    loadModelParameters.put("files", images);
                    String file = images.get(0);
                    ShowAlertDialog(activity, "Select texture", "This model references a  file (" +
                            file + "). Please select it", null
                            , false);

                } else {
                    launchModelRendererActivity(getUserSelectedModel());
                }
                break;
        }
    }

    private void launchModelRendererActivity(Uri uri) {
        Log.i("Menu", "Launching renderer for '" + uri + "'");

        Intent intent = new Intent(activity.getApplicationContext(), ModelViewActivity.class);
        try {

            URI.create(uri.toString());
            intent.putExtra("uri", uri.toString());
        } catch (Exception ex) {
            try {
                intent.putExtra("uri", new URI(uri.getScheme(),
                        uri.getAuthority(), uri.getPath(), uri.getQuery(), uri.getFragment()).toString());
            } catch (URISyntaxException e) {
                Toast.makeText(activity, "Error: " + uri, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Both extras are strings; type is the loader code from askForRelatedFiles, for example
        // "2" for a dae model.
        intent.putExtra("immersiveMode", "false");
        if (!loadModelParameters.isEmpty()) {
            intent.putExtra("type", loadModelParameters.get("type").toString());
            // Clearing here ends the import, so the next import or asset launch starts without
            // these parameters.
            loadModelParameters.clear();
        }
        startActivity(intent);
    }


    /**
     * Asks for the first companion file of an import. Cancel opens the model without it. Ok with
     * material true saves file under "file" and opens a picker for the material; with material
     * false it opens a picker for the head of the "files" list. Both pickers accept any type.
     */
    public void ShowAlertDialog(Activity activity, String title, CharSequence message, String file, boolean material) {
        final ViewGroup parent = null;
        final View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.alert_dialog, parent, false);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setView(dialogLayout);
        final android.app.AlertDialog dialog = builder.create();
        // Not cancelable, so one of the two cards must be pressed and the import always moves on.
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView alert_title = dialogLayout.findViewById(R.id.title);
        alert_title.setText(title);
        TextView description = dialogLayout.findViewById(R.id.description);
        description.setText(message);

        CardView cancelButton = dialogLayout.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                launchModelRendererActivity(getUserSelectedModel());
            }
        });

        CardView okButton = dialogLayout.findViewById(R.id.continue_button);
        TextView ok_text = dialogLayout.findViewById(R.id.continue_button_txt);
        ok_text.setText("Ok");
        okButton.setOnClickListener(view -> {
            dialog.dismiss();
            if (material) {
                loadModelParameters.put("file", file);
                askForFile(REQUEST_CODE_OPEN_MATERIAL, "*/*");
            } else {
                askForFile(REQUEST_CODE_ADD_FILES, "*/*");
            }
        });

        dialog.show();

    }

    /**
     * Same layout and buttons as ShowAlertDialog, used for the picks after the first: Ok with
     * material true asks for the texture named by file under REQUEST_CODE_OPEN_TEXTURE, otherwise
     * for the next dae file under REQUEST_CODE_ADD_FILES, and both pickers are limited to image
     * types.
     */
    public void ShowImportPopup(Activity activity, String title, CharSequence message, String file, boolean material) {
        final ViewGroup parent = null;
        final View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.alert_dialog, parent, false);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setView(dialogLayout);
        final android.app.AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView alert_title = dialogLayout.findViewById(R.id.title);
        alert_title.setText(title);
        TextView description = dialogLayout.findViewById(R.id.description);
        description.setText(message);

        CardView cancelButton = dialogLayout.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(view -> {
            dialog.dismiss();
            launchModelRendererActivity(getUserSelectedModel());
        });

        CardView okButton = dialogLayout.findViewById(R.id.continue_button);
        TextView ok_text = dialogLayout.findViewById(R.id.continue_button_txt);
        ok_text.setText("Ok");
        okButton.setOnClickListener(view -> {
            dialog.dismiss();
            if (material) {
                loadModelParameters.put("file", file);
                askForFile(REQUEST_CODE_OPEN_TEXTURE, "image/*");
            } else {
                askForFile(REQUEST_CODE_ADD_FILES, "image/*");
            }
        });

        dialog.show();

    }

}
