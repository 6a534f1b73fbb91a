/*
 * Shows a two-column grid of 3D models read live from the "Models" node of a Firebase Realtime
 * Database. The user can search the models by name, download and unzip one into app storage, and
 * open its .obj file in ModelViewActivity. onCreate sets up folders, database handles and the
 * grid, then loads the full list through loadAllItems and wires the search bar through
 * SearchItems. Confirming a search swaps in a second adapter built by startSearch, and closing the
 * bar restores the first. A local Viewer3dDB, keyed by each model's database key, decides whether
 * an item shows its download area or opens on tap.
 */
package com.norrarel.viewer3d.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mancj.materialsearchbar.MaterialSearchBar;
import com.norrarel.engine3dviewer.util.android.ContentUtils;
import com.norrarel.viewer3d.Common.Common;
import com.norrarel.viewer3d.Database.Viewer3dDB;
import com.norrarel.viewer3d.Model.Model3D;
import com.norrarel.viewer3d.R;
import com.norrarel.viewer3d.ViewHolder.ModelsViewHolder;
import com.norrarel.viewer3d.utils.Decompress;
import com.norrarel.viewer3d.utils.DownloadFileAsync;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@SuppressWarnings("deprecation")
public class SearchActivity extends AppCompatActivity {
    /**
     * Request code attached to the storage permission request in requestForPermission.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private static final String TAG = "SearchActivity";
    FirebaseDatabase database;
    /**
     * Reference to the "Models" node, shared by the full-list query, the search query and the
     * one-time suggestion load.
     */
    DatabaseReference ModelList;
    /**
     * Overwritten on every bind by either adapter, so it holds the lock icon of whichever item was
     * bound last.
     */
    ImageView lockImage;
    /**
     * Full-list adapter, replaced on every loadAllItems call; its getRef(position) also supplies
     * the key in the download callback.
     */
    FirebaseRecyclerAdapter<Model3D, ModelsViewHolder> adapter;
    /**
     * Search-result adapter, replaced on every confirmed search.
     */
    FirebaseRecyclerAdapter<Model3D, ModelsViewHolder> searchAdapter;
    RecyclerView recyclerView_model3d;
    RecyclerView.LayoutManager layoutManager;
    Viewer3dDB localDB;
    /**
     * modelsDir is the root set by createMainFolder. downloadDir is a per-model folder rewritten
     * by createFolder and by item clicks, and the download callback reads it only when the
     * download finishes.
     */
    File modelsDir, downloadDir;
    /**
     * Together with modelViewHolder and pos_index, these record the most recently clicked download
     * area; both adapters' click handlers write them.
     */
    String model_name, download_url;
    MaterialSearchBar materialSearchBar;
    ModelsViewHolder modelViewHolder;
    /**
     * Filled once by loadSearchedModel and filtered on every keystroke; it is appended to and
     * never cleared.
     */
    List<String> suggestList = new ArrayList<>();
    SwipeRefreshLayout swipe_layout;
    int pos_index;
    /**
     * When non-empty, its "type" entry is passed to the viewer once and the map is then cleared.
     */
    private Map<String, Object> loadModelParameters = new HashMap<>();
    private FirebaseAnalytics mFirebaseAnalytics;
    private AdView mAdView;
    private RewardedAd mRewardedVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_search);
        // Any exception during setup is printed and the screen stays only partly built.
        try {
            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

            // Runs first so modelsDir is set before any download or open builds paths from it.
            createMainFolder();

            database = FirebaseDatabase.getInstance();
            ModelList = database.getReference("Models");
            localDB = new Viewer3dDB(SearchActivity.this);

            recyclerView_model3d = findViewById(R.id.recycler_search);
            // Two columns, vertical scrolling, not reversed.
            GridLayoutManager manager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
            recyclerView_model3d.setLayoutManager(manager);

            //Swipe Layout
            swipe_layout = findViewById(R.id.swipe_layout);
            // Pull-to-refresh rebuilds the full list when online. Offline, loadAllItems is never
            // reached to stop the spinner, so it is stopped here.
            swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (Common.isNetworkAvailable(getBaseContext())) {
                        loadAllItems();
                    } else {
                        Toast.makeText(getBaseContext(), "Please check your connection!!", Toast.LENGTH_SHORT).show();
                        swipe_layout.setRefreshing(false);
                    }
                }
            });

            // Posting defers the first load until the layout's message queue runs it. The offline
            // branch leaves the spinner alone because nothing started it.
            swipe_layout.post(new Runnable() {
                @Override
                public void run() {
                    if (Common.isNetworkAvailable(getBaseContext())) {
                        loadAllItems();
                    } else {
                        Toast.makeText(getBaseContext(), "Please check your connection!!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Needs ModelList already set, since it queries it for suggestions.
            SearchItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializes the Mobile Ads SDK, logging when done, then requests a banner for the adView in
     * the layout.
     */
    private void LoadBannerAd() {
        MobileAds.initialize(SearchActivity.this, initializationStatus -> Log.d("ADS_LOG", "MobileAds on Initialization complete"));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Builds a live query over the whole Models node, replaces the adapter, starts it listening,
     * attaches it to the grid and stops the refresh spinner.
     */
    private void loadAllItems() {
        Query query = ModelList;
        FirebaseRecyclerOptions<Model3D> options =
                new FirebaseRecyclerOptions.Builder<Model3D>()
                        .setQuery(query, Model3D.class)
                        .build();
        // The old adapter's listener is stopped so it does not keep syncing after being replaced.
        if (adapter != null)
            adapter.stopListening();
        adapter = new FirebaseRecyclerAdapter<Model3D, ModelsViewHolder>(options) {

            @Override
            protected void onBindViewHolder(final ModelsViewHolder viewHolder, final int position,
                                            final Model3D model) {

                // Only the item at position 0 hides its lock icon. For example, an item at
                // position 2 shows the lock, and clicking its download area only records its
                // details without downloading.
                if (position == 0) {
                    viewHolder.download_lock.setVisibility(View.GONE);
                } else {
                    viewHolder.download_lock.setVisibility(View.VISIBLE);
                }

                viewHolder.model_name.setText(model.getName());
                Log.wtf("URL ", model.getImage().trim());
                Picasso.get().load(model.getImage().trim()).into(viewHolder.model_image);
                lockImage = viewHolder.download_lock;

                // Download state is looked up by the item's database key, while the files on disk
                // are stored under the model's name.
                if (localDB.isDownloaded(adapter.getRef(position).getKey())) {
                    viewHolder.download_layout.setVisibility(View.GONE);
                } else {
                    viewHolder.download_layout.setVisibility(View.VISIBLE);
                }

                // Records the clicked model in the shared fields before the position check, so
                // every item's click updates them.
                viewHolder.download_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.wtf("Download_URL: ", model.getFile3D().trim());
                        model_name = model.getName();
                        download_url = model.getFile3D();
                        pos_index = position;
                        modelViewHolder = viewHolder;

                        // Only the first model can be downloaded directly
                        if (position == 0) {
                            downloadAndUnzipContent(model.getName(), model.getFile3D(), position, modelViewHolder);
                        }
                    }
                });

                // The key comes from the click position reported by the holder, but the model
                // shown in toasts and paths is the one captured at bind time.
                viewHolder.setItemClickListener((view, clickedPosition, isLongClick) -> {
                    if (localDB.isDownloaded(adapter.getRef(clickedPosition).getKey())) {
                        Toast.makeText(SearchActivity.this, "" + model.getName(), Toast.LENGTH_SHORT).show();
                        try {
                            Log.wtf("LOG2>> ", "Card Clicked!!");
                            //unpacking...
                            downloadDir = new File(modelsDir, model.getName());
                            final String modelDirPath = downloadDir.getAbsolutePath();
                            File[] files = new File(modelDirPath).listFiles();
                            Log.d("Model Path", ":" + modelDirPath);
                            // Every .obj file in the folder launches the viewer, so a folder
                            // holding two .obj files starts two viewer activities.
                            for (File file : files) {
                                if (file.getName().endsWith(".obj")) {
                                    final String download_file = file.getName();
                                    Log.d("Model Files", "Name:" + download_file);
                                    File objFile = new File(modelDirPath + "/" + download_file);
                                    Log.wtf("PATH_FILE: ", objFile.getAbsolutePath());
                                    // Points ContentUtils at the model folder before the viewer
                                    // starts.
                                    ContentUtils.setCurrentDir(objFile.getParentFile());
                                    launchModelRendererActivity(Uri.parse("file://" + objFile.getAbsolutePath()));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SearchActivity.this, "Couldn't open " + model.getName() + "!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.wtf(TAG, "Model is not downloaded... ");
                        Toast.makeText(SearchActivity.this, "Unlock model to view in 3D", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public ModelsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Inflated with attachToRoot false because RecyclerView attaches each item itself.
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.model_3d_item, parent, false);
                return new ModelsViewHolder(itemView);
            }
        };

        // Listening starts Firebase syncing. The adapter is empty when notified and attached, and
        // rows appear as data arrives.
        adapter.startListening();
        adapter.notifyDataSetChanged();
        recyclerView_model3d.setAdapter(adapter);
        swipe_layout.setRefreshing(false); // To remove spinner when data is loaded
    }

    /**
     * Creates the per-model folder and downloads the zip into it, then unzips it there and records
     * the model's key. If the folder cannot be created, it asks for storage permissions instead.
     * The position is resolved against the full-list adapter.
     */
    private void downloadAndUnzipContent(String model_name, String fileUrl, final int position,
                                         final ModelsViewHolder viewHolder) {

        // Create folder to download
        if (createFolder(model_name)) {
            // Download file
            DownloadFileAsync downModel = new DownloadFileAsync(downloadDir + "/model_build.zip", this, new DownloadFileAsync.PostDownload() {
                @Override
                public void downloadDone(File file) {
                    try {
                        Log.i(TAG, "file download completed");
                        // Unzips into downloadDir as it stands when the download completes, not
                        // when it started.
                        Decompress unzipper = new Decompress(SearchActivity.this, file, downloadDir);
                        unzipper.unzip();
                        Log.i(TAG, "file unzip completed");
                        // The database key is recorded only once per model, and the download area
                        // is hidden only on that first success. Any exception while unpacking is
                        // printed and told to the user, and the model stays "not downloaded".
                        if (!localDB.isDownloaded(adapter.getRef(position).getKey())) {
                            localDB.addToDownloads(adapter.getRef(position).getKey());
                            viewHolder.download_layout.setVisibility(View.GONE);
                            Toast.makeText(SearchActivity.this, model_name + " was unpacked", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(SearchActivity.this, "Couldn't unpack " + model_name + "!", Toast.LENGTH_SHORT).show();
                    }
                }
            }, "Loading Model..");

            // Starts the task with the model's file URL.
            downModel.execute(fileUrl);
        } else {
            Toast.makeText(SearchActivity.this, " Check for storage permissions... ", Toast.LENGTH_SHORT).show();
            requestForPermission();
        }
    }

    /**
     * Sends the viewer the model URI and immersiveMode as the string "true". It also sends a
     * "type" extra only when loadModelParameters holds entries.
     */
    private void launchModelRendererActivity(Uri modelUri) {
        Log.i("Menu", "Launching renderer for '" + modelUri + "'");
        Intent intent = new Intent(this, ModelViewActivity.class);
        intent.putExtra("uri", modelUri.toString());
        Log.wtf("URI_1   ", "-----------" + modelUri);
        intent.putExtra("immersiveMode", "true");
        if (!loadModelParameters.isEmpty()) {
            intent.putExtra("type", loadModelParameters.get("type").toString());
            loadModelParameters.clear();
        }
        startActivity(intent);
    }

    /**
     * Sets modelsDir once at startup. getExternalFilesDir returns null when shared storage is
     * unavailable; the null check then throws, and the exception is only logged.
     */
    private void createMainFolder() {
        try {
            // Models live in the app's external files folder, under R.string.dir_name/Models,
            // where ModelsList downloads them too.
            modelsDir = getApplicationContext().getExternalFilesDir(getString(R.string.dir_name) + File.separator + "Models");
            // A folder that already exists counts as success without calling mkdirs.
            boolean success = modelsDir.exists() || modelsDir.mkdirs();
            if (!success) {
                Toast.makeText(this, "Failed to Create Directory!!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.wtf(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * As a side effect, sets downloadDir to modelsDir/modelName, for example modelsDir/CHAIR for
     * "CHAIR". Returns false when the folder cannot be made or an exception occurs, which makes
     * the caller request permissions.
     */
    private boolean createFolder(String modelName) {
        boolean success = false;
        try {
            downloadDir = new File(modelsDir, modelName);
            success = downloadDir.exists() || downloadDir.mkdirs();
            if (!success) {
                Toast.makeText(this, "Failed to Create Directory!!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.wtf(TAG, e.getLocalizedMessage());
        }

        return success;
    }

    /**
     * Sets up the search bar, starts the asynchronous suggestion load, filters suggestions as the
     * user types and swaps adapters on search and close.
     */
    public void SearchItems() {
        materialSearchBar = findViewById(R.id.searchBar);
        materialSearchBar.setHint("Search for 3D Model...");

        // Suggestions arrive later, when the single database read completes.
        loadSearchedModel(); //load all item names for suggestions

        materialSearchBar.setCardViewElevation(10);
        materialSearchBar.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Keeps names containing the bar's text, ignoring case. For example, typing "ch"
            // against CHAIR and TABLE leaves only CHAIR. An entry that throws, such as a null
            // name, is printed and skipped.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Make suggestion list as user typed...
                List<String> suggest = new ArrayList<>();
                Log.wtf("ListSize: ", "" + suggestList.size());
                for (String search : suggestList) {
                    try {
                        Log.wtf("search_text: ", materialSearchBar.getText());
                        if (search.toLowerCase().contains(materialSearchBar.getText().toLowerCase())) {
                            suggest.add(search);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Replaces the shown suggestions with the filtered list, which is empty when
                // nothing matches.
                materialSearchBar.setLastSuggestions(suggest);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        materialSearchBar.setOnSearchActionListener(new MaterialSearchBar.OnSearchActionListener() {
            @Override
            public void onSearchStateChanged(boolean enabled) {
                //When search bar is close, Restore original adapter
                if (!enabled) {
                    // Reattaches the full-list adapter, which keeps its own listener and data.
                    recyclerView_model3d.setAdapter(adapter);
                }
            }

            @Override
            public void onSearchConfirmed(CharSequence text) {
                startSearch(text);
            }

            @Override
            public void onButtonClicked(int buttonCode) {
            }
        });
    }

    /**
     * Reads the Models node once and appends each child's name to suggestList, then shows the
     * whole list. On cancellation nothing is added, so suggestions stay empty.
     */
    private void loadSearchedModel() {

        // Load all items for suggestion
        ModelList.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot postSnapShot : dataSnapshot.getChildren()) {
                    //Get data from dataSnapShot
                    Model3D model = postSnapShot.getValue(Model3D.class);
                    Log.wtf("Loaded_items: ", "" + model.getName());
                    //Add name to list
                    suggestList.add(model.getName());
                }
                materialSearchBar.setLastSuggestions(suggestList);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Matches names exactly against the uppercased text. For example, "chair" finds a stored
     * "CHAIR" but not "Chair", and "cha" finds nothing.
     */
    private void startSearch(CharSequence text) {
        final Query query = ModelList.orderByChild("name").equalTo(text.toString().toUpperCase());
        FirebaseRecyclerOptions<Model3D> options =
                new FirebaseRecyclerOptions.Builder<Model3D>()
                        .setQuery(query, Model3D.class)
                        .build();
        // Stops the previous search adapter before replacing it, just as loadAllItems does for the
        // full list.
        if (searchAdapter != null)
            searchAdapter.stopListening();
        // Unlike the full list, no item here gets the position-0 lock rule, and a download click
        // opens the warning dialog instead of downloading.
        searchAdapter = new FirebaseRecyclerAdapter<Model3D, ModelsViewHolder>(options) {

            @Override
            protected void onBindViewHolder(ModelsViewHolder viewHolder, int position, final Model3D model) {
                viewHolder.model_name.setText(model.getName());
                Log.wtf("URL ", model.getImage().trim());
                Picasso.get().load(model.getImage().trim()).into(viewHolder.model_image);
                lockImage = viewHolder.download_lock;

                // Keys come from searchAdapter, so positions refer to the search results, not the
                // full list.
                if (localDB.isDownloaded(searchAdapter.getRef(position).getKey())) {
                    viewHolder.download_layout.setVisibility(View.GONE);
                } else {
                    viewHolder.download_layout.setVisibility(View.VISIBLE);
                }

                viewHolder.download_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.wtf("Download_URL: ", model.getFile3D().trim());
                        model_name = model.getName();
                        download_url = model.getFile3D();
                        pos_index = position;
                        modelViewHolder = viewHolder;
                        ShowDownloadDialog();
                    }
                });

                // Opening follows the same rules as the full list: the model must be recorded in
                // localDB, and each .obj in its folder launches the viewer.
                viewHolder.setItemClickListener((view, clickedPosition, isLongClick) -> {
                    if (localDB.isDownloaded(searchAdapter.getRef(clickedPosition).getKey())) {
                        Toast.makeText(SearchActivity.this, "" + model.getName(), Toast.LENGTH_SHORT).show();
                        try {
                            Log.wtf("LOG2>> ", "Card Clicked!!");

                            //unpacking...
                            downloadDir = new File(modelsDir, model.getName());
                            final String modelDirPath = downloadDir.getAbsolutePath();
                            File[] files = new File(modelDirPath).listFiles();
                            Log.d("Model Path", ":" + modelDirPath);
                            for (File file : files) {
                                if (file.getName().endsWith(".obj")) {
                                    final String download_file = file.getName();
                                    Log.d("Model Files", "Name:" + download_file);
                                    File objFile = new File(modelDirPath + "/" + download_file);
                                    Log.wtf("PATH_FILE: ", objFile.getAbsolutePath());
                                    ContentUtils.setCurrentDir(objFile.getParentFile());
                                    launchModelRendererActivity(Uri.parse("file://" + objFile.getAbsolutePath()));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SearchActivity.this, "Couldn't open " + model.getName() + "!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.wtf(TAG, "Model is not downloaded... ");
                        Toast.makeText(SearchActivity.this, "Unlock model to view in 3D", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public ModelsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.model_3d_item, parent, false);
                return new ModelsViewHolder(itemView);
            }
        };
        // The results adapter replaces the full list in the grid until the search bar closes.
        searchAdapter.startListening();
        searchAdapter.notifyDataSetChanged();
        recyclerView_model3d.setAdapter(searchAdapter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adapter != null)
            adapter.stopListening();
        if (searchAdapter != null)
            searchAdapter.stopListening();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null)
            adapter.startListening();
        if (searchAdapter != null)
            searchAdapter.startListening();
    }


    /**
     * Requests only the storage permissions not yet granted. For example, with read granted and
     * write denied, the array holds just WRITE_EXTERNAL_STORAGE; with both granted, nothing is
     * requested.
     */
    private void requestForPermission() {
        int write_storage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read_storage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();

        //If some permission is not granted, make a permission request
        if (write_storage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (read_storage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        //If some permission is not granted, ask the user.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
        }

    }


    /**
     * Shows a custom dialog that cannot be cancelled by back or outside taps, so only its three
     * controls close it; each of them just dismisses it. Any exception, such as a null window, is
     * printed.
     */
    public void ShowDownloadDialog() {
        try {
            ViewGroup viewGroup = findViewById(android.R.id.content);

            //then we will inflate the custom alert dialog xml that we created
            View dialogView = LayoutInflater.from(this).inflate(R.layout.download_warning_dialog, viewGroup, false);

            //Now we need an AlertDialog.Builder object
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            //setting the view of the builder to our custom view that we already inflated
            builder.setView(dialogView);

            AlertDialog alertDialog = builder.create();

            alertDialog.setCancelable(false);

            // Setting the window background to transparent
            Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            CardView watchAd = dialogView.findViewById(R.id.watch_ad_card);
            CardView notNow = dialogView.findViewById(R.id.not_now_card);
            ImageView cancelBtn = dialogView.findViewById(R.id.cancel_dialog_btn);

            cancelBtn.setOnClickListener(v -> alertDialog.dismiss());

            notNow.setOnClickListener(v -> {
                // dismiss dialog
                alertDialog.dismiss();
            });

            watchAd.setOnClickListener(v -> {

                // dismiss dialog
                alertDialog.dismiss();
            });


            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
