/*
 * Shows the 3D models of one category from the Firebase "Models" node in a two-column grid,
 * unpacks a chosen model into its own folder under the app's external files, and opens an unpacked
 * model file in ModelViewActivity. The category id comes from the "CategoryId" intent extra, which
 * is read once after layout and again on every swipe refresh. In the category list the first row
 * downloads straight away and the others, when ads are on, pass through a short countdown and an
 * ad pop-up. For those rows the rewarded ad's reward callback starts the download from the model
 * name, url, position and holder saved in fields when the row was tapped. A search bar keeps name
 * suggestions for the category and swaps in a second adapter for exact name matches, while the
 * local database records which model keys were unpacked and so decides what each row shows.
 */
package com.norrarel.viewer3d.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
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
import com.norrarel.viewer3d.utils.InternetCheck;
import com.norrarel.viewer3d.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The fields below are shared by the two adapters, the dialogs, the countdown timer and the ad
 * callbacks. Several of them carry state from a tap to a later callback.
 */
public class ModelsList extends AppCompatActivity {

    FirebaseDatabase database;
    /**
     * Root of the "Models" node; the category query filters it by menuId and the search query
     * filters it by name.
     */
    DatabaseReference ModelList;
    /**
     * Records the keys of unpacked models; every bind and click reads it, and it is written only
     * after a successful unzip.
     */
    Viewer3dDB localDB;

    private RecyclerView recyclerView_model3d;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Category list adapter; loadModelList replaces it each time and stops the old one first so
     * only one query stays live.
     */
    FirebaseRecyclerAdapter<Model3D, ModelsViewHolder> adapter;

    //======== Ads Part===========
    private AdView mAdView;
    /**
     * The single loaded rewarded ad, or null; it is set back to null once it has been dismissed or
     * has failed to show, so the same ad is never shown twice.
     */
    private RewardedAd rewardedAd;
    /**
     * Countdown that gives the rewarded ad time to load before the pop-up; createTimer cancels any
     * earlier one before making a new one.
     */
    private CountDownTimer countDownTimer;

    //Will be used to store the counter time left when pausing the countdown timer:
    private long timeRemaining;

    //Will be used to detect when the activity is resumed and know if the countdown 'was finished' or 'paused'
    private boolean appPaused, timerOver;
    /**
     * In seconds; createTimer multiplies it by 1000, so the spinner stays up for 3000 ms.
     */
    private static final long COUNTER_TIME = 3;
    private ProgressDialog progress;
    /**
     * True while a RewardedAd.load request is pending, so InitiateModelLoading does not start a
     * second request on top of it.
     */
    private boolean isLoading;
    /**
     * Text such as "4h 12min " written by CheckAndResetTimer and shown by ShowDownloadDialog2.
     */
    private String unlockTime;
    //=================================

    FirebaseAnalytics mFirebaseAnalytics;

    Toolbar toolbar;

    //Search Functionality
    private MaterialSearchBar materialSearchBar;
    /**
     * Adapter for the search results; it stays null until the first confirmed search.
     */
    private FirebaseRecyclerAdapter<Model3D, ModelsViewHolder> searchAdapter;
    /**
     * Names of every model in the category, rebuilt on each data change and filtered as the user
     * types.
     */
    private List<String> suggestList = new ArrayList<>();
    /**
     * Count of models in the category from the latest snapshot; updateUI uses it to show or hide
     * the empty-list text.
     */
    int itemCount;
    private SharedPreferences prefs;

    /**
     * Starts empty and is replaced by the intent extra, which may be null when the extra is
     * missing.
     */
    String categoryId = "";
    /**
     * Name and archive url of the last tapped model, read later by the reward callback; a tap on
     * another row before the reward arrives replaces them.
     */
    String model_name, download_url;
    private ImageView lockImage;
    private LinearLayout info_text;

    //======================Swipe Layout =========================
    private SwipeRefreshLayout swipe_layout;
    /**
     * When it is not empty, its "type" entry is passed to the renderer once and the map is then
     * cleared.
     */
    private Map<String, Object> loadModelParameters = new HashMap<String, Object>();
    /**
     * modelsDir is the root set by createMainFolder; downloadDir is the current model's folder,
     * set both by createFolder and by item clicks.
     */
    File downloadDir, modelsDir;
    /**
     * Position and holder of the last tapped row, saved with model_name and download_url for the
     * reward callback.
     */
    int pos_index;
    ModelsViewHolder modelViewHolder;
    /**
     * True while the ads pop-up is open; the countdown's onFinish will not open a second pop-up
     * while it is set.
     */
    boolean isPopUpShowing;

    private static final String TAG = "ModelsList";

    /**
     * The toolbar's up arrow closes the activity with the slide animation; every other item goes
     * straight to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: //Back key press on toolbar
                finish();
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does not call super, so the back key always runs finish with the slide animation instead of
     * the default exit.
     */
    @Override
    public void onBackPressed() {
        try {
            finish();
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setup order matters: the progress dialog must exist before InitiateModelLoading can show it,
     * and modelsDir must be set before any model folder is resolved. Any exception stops the rest
     * of the setup and is only printed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_list);
        try {
            // Shown by InitiateModelLoading and dismissed by the countdown's onFinish.
            progress = new ProgressDialog(this);
            progress.setMessage("Loading, Please wait.. ");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            /// on Complete
            MobileAds.initialize(this, initializationStatus -> {
                Utils.LOG(TAG, "MobileAds on Initialization complete");
            });
            //===========================AdMob Part ==========================
            if (Common.showAd) {
                loadRewardedAd();
            }
            if (Common.showAd) {
                LoadBannerAd();
            }
            //================================================================
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle("Model List");
            setSupportActionBar(toolbar);
            toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true); //Back key on toolbar
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            // createFolder and the item clicks build paths on modelsDir, so this has to run before
            // any row can be tapped.
            createMainFolder();

            database = FirebaseDatabase.getInstance();
            ModelList = database.getReference("Models");

            localDB = new Viewer3dDB(this);

            recyclerView_model3d = findViewById(R.id.recycler_models);
            recyclerView_model3d.setHasFixedSize(true);
            // Two columns, scrolling vertically.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
            recyclerView_model3d.setLayoutManager(gridLayoutManager);

            //============ Info Text ===============
            info_text = findViewById(R.id.info_text);

            //============== Swipe Layout===================
            swipe_layout = findViewById(R.id.swipe_layout);
            swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh re-reads CategoryId from the intent. A missing or empty id leaves
                    // the list as it is. The spinner stops whatever the outcome.
                    swipe_layout.setRefreshing(false);
                    if (getIntent() != null)
                        categoryId = getIntent().getStringExtra("CategoryId");
                    if (categoryId != null && !categoryId.isEmpty()) {
                        if (Common.isNetworkAvailable(getBaseContext())) //check Internet connection...
                        {
                            Utils.LOG("CategoryID: ", categoryId);
                            loadModelList(categoryId);
                        } else {
                            Toast.makeText(getBaseContext(), "Please check your connection!!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            });
            //=================================

            //Default
            swipe_layout.post(new Runnable() {
                @Override
                public void run() {
                    // First load, run once the layout has been attached. SearchItems is called
                    // only here, so the search listeners are added a single time. A missing id or
                    // an offline device leaves both the list and the search bar unset.
                    if (getIntent() != null)
                        categoryId = getIntent().getStringExtra("CategoryId");
                    if (categoryId != null && !categoryId.isEmpty()) {
                        //check Internet connection...
                        if (Common.isNetworkAvailable(getBaseContext())) {
                            loadModelList(categoryId);
                            SearchItems();
                        } else {
                            Toast.makeText(getBaseContext(), "Please check your connection!!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            });

            // The watch-count methods and ShowDownloadDialog2 read prefs; they are reached only
            // after this assignment in a normal setup.
            prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only reloads the default preferences into prefs; nothing is counted here.
     */
    private void getCurrentWatchCount() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    }

    /**
     * Finds the time until the next local midnight and resets the daily watch count. cal2 is today
     * at 00:00:00 (its milliseconds are left as they were), which is normally earlier than now, so
     * the second branch usually runs.
     */
    private void CheckAndResetTimer() {
        Calendar cal1 = Calendar.getInstance();  //get current time & date

        Calendar cal2 = Calendar.getInstance(); //sets calendar time/date
        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);

        long time1 = cal2.getTimeInMillis();   //milliseconds
        long time2 = cal1.getTimeInMillis();    //milliseconds
        if (time1 >= time2) {
            long diff = time1 - time2;
            // Integer division truncates; min takes the minutes left after whole hours, so 4h
            // 12min 30s gives hour 4 and min 12.
            long hour = diff / (60 * 60 * 1000);
            long min = diff / (60 * 1000) % 60;
            String timeTOGetReward = hour + " hour : " + min + " minutes ";
            String new_time = getFormatedTime(time1);
            Utils.LOG("Timer >> ", " time yet to come >> " + new_time);
            Utils.LOG("Timer >> ", "Limit will Reset  in  >>> " + timeTOGetReward);
        } else {

            // add one day to `cal2`
            cal2.add(Calendar.DATE, 1);
            long newTime = cal2.getTimeInMillis();
            String new_time = getFormatedTime(newTime);
            Utils.LOG("Timer >> ", " time passed!!  Next Date-Time is >>> " + new_time);
            long diff = newTime - time2;
            long hour = diff / (60 * 60 * 1000);
            long min = diff / (60 * 1000) % 60;
            String timeTOGetReward = hour + "h " + min + "min ";
            unlockTime = timeTOGetReward;
            Utils.LOG("Timer >> ", " next reward in  >>> " + timeTOGetReward);

            //_______________ reset _______________
            int watchVal = prefs.getInt("WATCH_COUNT", 4);
            Utils.LOG("WatchCount2: ", "" + watchVal);
            if (watchVal > 0) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                editor.putInt("WATCH_COUNT", 0);
                editor.apply();
            }
        }
    }

    //Get Date - Time
    private String getFormatedTime(long currentTime) {
        // Uses the default locale and time zone. "hh" is a 12-hour field with no AM/PM marker, so
        // 13:05 prints as 01:05.
        Date date = new Date(currentTime);
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
        return format.format(date);
    }

    /**
     * Initializes the ads SDK again and loads one banner into the adView of the layout.
     */
    private void LoadBannerAd() {
        MobileAds.initialize(this, initializationStatus -> Log.d("ADS_LOG", "MobileAds on Initialization complete"));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Builds a live query of the children whose menuId equals the id, so the adapter adds, changes
     * and removes rows as the database changes. It replaces the adapter each time the method is
     * called.
     */
    private void loadModelList(String categoryId) {
        Query query = ModelList.orderByChild("menuId").equalTo(categoryId);
        FirebaseRecyclerOptions<Model3D> options =
                new FirebaseRecyclerOptions.Builder<Model3D>()
                        .setQuery(query, Model3D.class)
                        .build();

        // Stops the previous adapter so its query no longer updates a list that is off screen.
        if (adapter != null)
            adapter.stopListening();
        adapter = new FirebaseRecyclerAdapter<Model3D, ModelsViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull final ModelsViewHolder holder, final int position, @NonNull final Model3D model) {
                // show first model only ====>>>
                if (position == 0) {
                    holder.download_lock.setVisibility(View.GONE);
                } else {
                    holder.download_lock.setVisibility(View.VISIBLE);
                }

                holder.model_name.setText(model.getName());
                // The same drawable serves as both the placeholder and the error image, so a
                // broken image url shows the default picture.
                Picasso.get().load(model.getImage().trim())
                        .placeholder(R.drawable.viewer_img2)
                        .error(R.drawable.viewer_img2)
                        .into(holder.model_image);

                lockImage = holder.download_lock;

                //=================== Check if Model was already Downloaded=================
                if (localDB.isDownloaded(adapter.getRef(position).getKey())) {
                    holder.download_layout.setVisibility(View.GONE);
                } else {
                    holder.download_layout.setVisibility(View.VISIBLE);
                }
                //=====================================================

                //============ >Click to Download Model<=========================
                holder.download_layout.setOnClickListener(new View.OnClickListener() {
                    // The model's details go into fields rather than staying local because the
                    // rewarded ad's reward callback, which starts the download, runs later in
                    // showRewardedVideo.
                    @Override
                    public void onClick(View v) {
                        Utils.LOG("Download_URL: ", model.getFile3D().trim());
                        model_name = model.getName();
                        download_url = model.getFile3D();
                        pos_index = position;
                        modelViewHolder = holder;
                        //First model free to use!!
                        if (position == 0) {
                            // Row 0 skips the ad and the network check and downloads at once.
                            downloadAndUnzipContent(model.getName(), model.getFile3D(), position, modelViewHolder);
                        } else if (Common.showAd) {
                            // The ad path needs the network; it shows the spinner and starts the
                            // countdown, and the pop-up follows when the countdown ends.
                            boolean isOnline = InternetCheck.isInternetAvailable(ModelsList.this.getBaseContext());
                            if (isOnline) {
                                InitiateModelLoading();
                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("model_name", model_name);
                                    bundle.putString("event_type", "watch_rewarded_ad");
                                    mFirebaseAnalytics.logEvent("watch_ads_event", bundle);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(ModelsList.this, "No Internet!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // With ads off, every row downloads directly from the details just
                            // saved.
                            downloadAndUnzipContent(model_name, download_url, pos_index, modelViewHolder);
                        }
                    }
                });
                //============= END OF Download Model ===============

                /// ======================Click to Get the Model in 3D =====================================
                holder.setItemClickListener((v, clickedPosition, isLongClick) -> {
                    //Start new Activity(new model 3d activity)
                    boolean isModelDownloaded = localDB.isDownloaded(adapter.getRef(clickedPosition).getKey());
                    if (isModelDownloaded) {
                        Toast.makeText(ModelsList.this, "" + model.getName(), Toast.LENGTH_SHORT).show();
                        ///=================
                        try {
                            // read file from path
                            boolean isAvailable = false;
                            Utils.LOG("LOG2>> ", "Card Clicked!!");
                            //read file from ModelDownloads/model folder
                            downloadDir = new File(modelsDir, model.getName());
                            String path = downloadDir.getAbsolutePath();

                            if (downloadDir != null) {

                                // listFiles returns null when the folder does not exist or is not
                                // a directory, which leaves isAvailable false.
                                File filesNew[] = new File(path).listFiles();
                                Log.d("Model Path", ":" + path);

                                if (filesNew != null)
                                    for (File file : filesNew) {
                                        // Accepts .obj, .stl and .dae files; every matching file
                                        // launches the renderer, so a folder with two such files
                                        // starts two activities.
                                        if (file.getName().endsWith(".obj") || file.getName().endsWith(".stl") || file.getName().endsWith(".dae")) {
                                            // get file(i.e. Sponza.obj) here
                                            String modelName = file.getName();
                                            Log.d("Model Files", "Name:" + modelName);

                                            File objFile = new File(path + "/" + modelName);
                                            Utils.LOG("PATH_FILE: ", objFile.getAbsolutePath());


                                            //========================

                                            ContentUtils.setCurrentDir(objFile.getParentFile());
                                            launchModelRendererActivity(Uri.parse("file://"
                                                    + objFile.getAbsolutePath()));
                                            isAvailable = true;
                                        }
                                    }
                            }
                            // The key is recorded but no model file was found: the details are
                            // saved again and the dialog offers a rewarded ad that downloads the
                            // model once more.
                            if (!isAvailable) {
                                // download file again...
                                Utils.LOG("LOG", "File not available... get file again... ");
                                model_name = model.getName();
                                download_url = model.getFile3D();
                                pos_index = position;
                                modelViewHolder = holder;
                                getModelAgainDialog();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Utils.LOG("ModelsList", "Model not downloaded yet !! ");
                        Toast.makeText(ModelsList.this, "Unlock model to view in 3D", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            //=====================================================================================
            @NonNull
            @Override
            public ModelsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                // Each row is inflated from model_3d_item, attached to its parent later by the
                // RecyclerView.
                View itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.model_3d_item, viewGroup, false);
                return new ModelsViewHolder(itemView);
            }
        };
        // startListening runs the query; setAdapter then swaps this adapter in, replacing search
        // results if they were on screen.
        adapter.startListening();
        adapter.notifyDataSetChanged();
        recyclerView_model3d.setAdapter(adapter);

        //set refreshing -> false...
        swipe_layout.setRefreshing(false);
    }

    /**
     * Shows the empty-category text at zero items; its only caller passes the count from the
     * suggestion loader.
     */
    private void updateUI(int itemCount) {
        if (itemCount > 0) {
            info_text.setVisibility(View.GONE);
        } else {
            info_text.setVisibility(View.VISIBLE);
        }
    }

    private void downloadAndUnzipContent(String model_name, String download_url, int position, ModelsViewHolder holder) {
        // When the folder cannot be created nothing is downloaded; createFolder has already shown
        // the failure toast.
        boolean isCreated = createFolder(model_name);
        if (isCreated) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("model_name", model_name);
                bundle.putString("event_type", "onUnloadingModel");
                mFirebaseAnalytics.logEvent("model3d_event", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // createFolder must run first: it sets downloadDir, and both the zip path and the
            // unzip target come from that field. The unzip callback reads downloadDir when the
            // download completes, not when it starts. The position is one of the list on screen,
            // the search results while they are shown.
            String key = ((recyclerView_model3d.getAdapter() == searchAdapter) ? searchAdapter : adapter).getRef(position).getKey();
            // Receives the zip path inside downloadDir, this activity and the url passed to
            // execute; downloadDone gets the resulting file and unzips it into the model's folder.
            new DownloadFileAsync(downloadDir + "/model_build.zip", this, new DownloadFileAsync.PostDownload() {
                public void downloadDone(File file) {

                    try {
                        Log.i(TAG, "file download completed");
                        new Decompress(ModelsList.this, file, downloadDir).unzip();
                        Log.i(TAG, "file unzip completed");

                        //________Delete file______
                        if (file.exists()) {
                            if (file.delete()) {
                                System.out.println("file removed :" + file.getAbsolutePath());
                            } else {
                                System.out.println("file not removed :" + file.getAbsolutePath());
                            }
                        }

                        //==============Add to Local DB==================
                        boolean isDownloaded = localDB.isDownloaded(key);
                        if (!isDownloaded) {
                            localDB.addToDownloads(key);
                            holder.download_layout.setVisibility(View.GONE);
                            Toast.makeText(ModelsList.this, model_name + " was unpacked", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure in unzipping, deleting or the database write ends here with
                        // a single toast.
                        Toast.makeText(ModelsList.this, "Couldn't unpack " + model_name + "!", Toast.LENGTH_SHORT).show();
                    }
                }

            }, "Loading Model..").execute(download_url);
        } else {
            return;
        }
    }

    //Activity that will Render the Model
    private void launchModelRendererActivity(Uri objUri) {
        Log.i("Menu", "Launching renderer for '" + objUri + "'");
        Intent intent = new Intent(this, ModelViewActivity.class);
        intent.putExtra("uri", objUri.toString());
        Utils.LOG("URI_1   ", "-----------" + objUri);
        intent.putExtra("immersiveMode", "true");
        if (!loadModelParameters.isEmpty()) {
            intent.putExtra("type", loadModelParameters.get("type").toString());
            loadModelParameters.clear();
        }
        startActivity(intent);
    }

    /////////////////////////////////////////Create Models folder .../////////////////////////////////////////
    private void createMainFolder() {
        try {
            String path = getString(R.string.dir_name) + File.separator + "Models";

            modelsDir = getApplicationContext().getExternalFilesDir(path);
            // Stays true when the folder already exists, so the failure toast appears only when
            // mkdirs fails.
            boolean status = true;
            if (!modelsDir.exists()) {
                status = modelsDir.mkdirs();
            }
            if (!status) {
                Toast.makeText(this, "Failed to Create Directory!!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Utils.LOG("ModelsList", e.getLocalizedMessage());
        }
    }

    /////////////////////////////////////////Create Model Folder inside Models folder...../////////////////////////////////
    private boolean createFolder(String dirName) {
        try {
            downloadDir = new File(modelsDir, dirName);
            boolean status = true;
            if (!downloadDir.exists()) {
                status = downloadDir.mkdirs();
            }
            if (!status) {
                Toast.makeText(this, "Failed to Create Directory!!", Toast.LENGTH_SHORT).show();
            }
            return status;
        } catch (Exception e) {
            Utils.LOG("ModelsList", e.getLocalizedMessage());
            return false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////SearchBar Part/////////////////////////////////////////////////////////
    public void SearchItems() {
        //Search model
        materialSearchBar = findViewById(R.id.searchBar);
        materialSearchBar.setHint("Search for 3d models");


        loadSearchedModel(); //Load suggestList
        materialSearchBar.setCardViewElevation(10);
        materialSearchBar.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //When user type their text, we will change suggest list
                List<String> suggest = new ArrayList<>();
                Utils.LOG("ListSize: ", "" + suggestList.size());
                // Case-insensitive substring match: typing "car" keeps both "Race Car" and
                // "CARGO".
                for (String search : suggestList) //Loop in suggest list
                {
                    try {
                        Utils.LOG("search_text: ", materialSearchBar.getText());
                        if (search.toLowerCase().contains(materialSearchBar.getText().toLowerCase()))
                            suggest.add(search);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                materialSearchBar.setLastSuggestions(suggest); //auto complete search
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        materialSearchBar.setOnSearchActionListener(new MaterialSearchBar.OnSearchActionListener() {
            @Override
            public void onSearchStateChanged(boolean enabled) {
                //When search bar is close,
                //restore original adapter
                if (!enabled) {
                    recyclerView_model3d.setAdapter(adapter);
                }
            }

            @Override
            public void onSearchConfirmed(CharSequence text) {
                Utils.LOG("onSearchConfirmed: ", ""+text);
                //when search finish, show result
                startSearch(text);
            }

            @Override
            public void onButtonClicked(int buttonCode) {

            }
        });
    }

    /**
     * Attaches a listener that is never removed, so it keeps the suggestions and the empty-list
     * text current for the life of the activity.
     */
    private void loadSearchedModel() {
        itemCount = 0;
        //Load all models from categoryId and put into suggestList ...
        ModelList.orderByChild("menuId").equalTo(categoryId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The listener stays attached, so this runs again on every change to the category,
                // and each run counts and lists the category afresh.
                itemCount = 0;
                suggestList.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Model3D model3D = postSnapshot.getValue(Model3D.class);
                    itemCount++;
                    Utils.LOG("Loaded_items: ", model3D.getName());
                    // add name to suggest list
                    suggestList.add(model3D.getName());
                }
                // With nothing typed yet, every name in the category is offered as a suggestion.
                materialSearchBar.setLastSuggestions(suggestList);
                updateUI(itemCount);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Exact match of the upper-cased text on the name field across the whole Models node, not only
     * the current category; "chair" queries "CHAIR", so only names stored in upper case can match.
     * The previous search adapter is stopped first.
     */
    private void startSearch(CharSequence text) {
        Query query = ModelList.orderByChild("name").equalTo(text.toString().toUpperCase());
        FirebaseRecyclerOptions<Model3D> options = new FirebaseRecyclerOptions.Builder<Model3D>()
                .setQuery(query, Model3D.class)
                .build();
        if (searchAdapter != null)
            searchAdapter.stopListening();
        searchAdapter = new FirebaseRecyclerAdapter<Model3D, ModelsViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull final ModelsViewHolder holder, final int position, @NonNull final Model3D model) {
                holder.model_name.setText(model.getName());

                lockImage = holder.download_lock;

                //=================== Check if Model was already Downloaded=================
                if (localDB.isDownloaded(searchAdapter.getRef(position).getKey())) {
                    holder.download_layout.setVisibility(View.GONE);
                } else {
                    holder.download_layout.setVisibility(View.VISIBLE);
                }
                //=====================================================

                //============ Click to Download Model=========================
                holder.download_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.LOG("Download_URL: ", model.getFile3D().trim());
                        model_name = model.getName();
                        download_url = model.getFile3D();
                        pos_index = position;
                        modelViewHolder = holder;
                        ShowAdsPopUpDialog();
                    }
                });
                //============= END OF Download Model ===============

                /// ======================Click to Get the Model in 3D =====================================
                holder.setItemClickListener((v, clickedPosition, isLongClick) -> {
                    //Start new Activity(new model 3d activity)
                    boolean isModelDownloaded = localDB.isDownloaded(searchAdapter.getRef(clickedPosition).getKey());
                    if (isModelDownloaded) {
                        Toast.makeText(ModelsList.this, "" + model.getName(), Toast.LENGTH_SHORT).show();
                        ///=================
                        try {
                            // read file from path
                            Utils.LOG("LOG2>> ", "Card Clicked!!");
                            //read file from ModelDownloads/model folder
                            downloadDir = new File(modelsDir, model.getName());
                            String path = downloadDir.getAbsolutePath();


                            File filesNew[] = new File(path).listFiles();
                            Log.d("Model Path", ":" + path);
                            // Only .obj files open here. A missing folder makes listFiles return
                            // null, the loop throws, and the catch shows the "Couldn't open"
                            // toast.
                            for (File file : filesNew) {

                                if (file.getName().endsWith(".obj")) {
                                    // get file(i.e. Sponza.obj) here
                                    String modelName = file.getName();
                                    Log.d("Model Files", "Name:" + modelName);

                                    File objFile = new File(path + "/" + modelName);
                                    Utils.LOG("PATH_FILE: ", objFile.getAbsolutePath());


                                    //========================

                                    ContentUtils.setCurrentDir(objFile.getParentFile());
                                    launchModelRendererActivity(Uri.parse("file://"
                                            + objFile.getAbsolutePath()));
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ModelsList.this, "Couldn't open " + model.getName() + "!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Utils.LOG("ModelsList", "Model is not downloaded... ");
                        Toast.makeText(ModelsList.this, "Unlock model to view in 3D", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            //=====================================================================================
            @NonNull
            @Override
            public ModelsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                View itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.model_3d_item, viewGroup, false);
                return new ModelsViewHolder(itemView);
            }
        };
        searchAdapter.startListening();
        searchAdapter.notifyDataSetChanged();
        recyclerView_model3d.setAdapter(searchAdapter); //Set adapter for SearchResult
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

        //Resume the timer in case it wasn't finished.
        if (!timerOver && appPaused) {
            resumeTimer();
        }
    }

    /**
     * Chooses the dialog variant from WATCH_COUNT: at 2 or more only the "unlock later" card with
     * unlockTime is shown, otherwise the watch and not-now cards. All of its buttons only dismiss
     * the dialog.
     */
    public void ShowDownloadDialog2() {
        try {
            ViewGroup viewGroup = findViewById(android.R.id.content);
            View dialog = LayoutInflater.from(this).inflate(R.layout.download_warning_dialog, viewGroup, false);
            //Creating the Alert Dialog...

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialog);
            final AlertDialog alertDialog = builder.create();
            //============ Make Popup Transparent===========
            alertDialog.setCancelable(false);
            Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //===================================================
            CardView watchAds = dialog.findViewById(R.id.watch_ad_card);
            CardView notNow = dialog.findViewById(R.id.not_now_card);
            ImageView cross = dialog.findViewById(R.id.cancel_dialog_btn);

            //===== Later Option ================
            CardView unlockLater = dialog.findViewById(R.id.unlock_later_card);
            TextView unlockTime = dialog.findViewById(R.id.unlock_time);
            unlockTime.setText("Unlock available in: " + this.unlockTime);

            int watch_count = prefs.getInt("WATCH_COUNT", 0);
            Utils.LOG("WatchCount1: ", "" + watch_count);
            if (watch_count >= 2) {
                watchAds.setVisibility(View.GONE);
                notNow.setVisibility(View.GONE);
                unlockLater.setVisibility(View.VISIBLE);
            } else {
                watchAds.setVisibility(View.VISIBLE);
                notNow.setVisibility(View.VISIBLE);
                unlockLater.setVisibility(View.GONE);
            }
            unlockLater.setOnClickListener((view) -> alertDialog.dismiss());

            cross.setOnClickListener((view) -> alertDialog.dismiss());
            notNow.setOnClickListener((view) -> alertDialog.dismiss());
            watchAds.setOnClickListener((view) -> alertDialog.dismiss());

            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the watch card goes on to showRewardedVideo, which downloads the model from the details
     * saved before the dialog opened.
     */
    public void getModelAgainDialog() {
        try {
            ViewGroup viewGroup = findViewById(android.R.id.content);
            View dialog = LayoutInflater.from(this).inflate(R.layout.load_model_again_dialog, viewGroup, false);
            //Creating the Alert Dialog...

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialog);
            final AlertDialog alertDialog = builder.create();
            //============ Make Popup Transparent===========
            alertDialog.setCancelable(false);
            Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //===================================================
            CardView watchAds = dialog.findViewById(R.id.watch_ad_card2);
            CardView notNow = dialog.findViewById(R.id.not_now_card2);
            ImageView cross = dialog.findViewById(R.id.cancel_dialog_btn2);


            cross.setOnClickListener((view) -> alertDialog.dismiss());
            notNow.setOnClickListener((view) -> alertDialog.dismiss());
            watchAds.setOnClickListener((view) -> {
                alertDialog.dismiss();

                //====Load rewarded Ad=== >>>
                showRewardedVideo();
            });

            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At count 0 it stores now as START_TIME, then measures the hours since START_TIME: at 24 or
     * more it resets the count to 0, otherwise it adds one. From count 0 that gives hours 0 and a
     * count of 1; from count 3 with a start 25 hours ago, the count goes back to 0 without adding
     * one.
     */
    private int updateWatchCount() {
        int hours = 0;
        // set the first watch time
        Calendar cal1 = Calendar.getInstance();  //current time & date
        long time_now = cal1.getTimeInMillis();
        long start_time = cal1.getTimeInMillis();            //now
        int watchVal = prefs.getInt("WATCH_COUNT", 0);

        Utils.LOG(" ******* WatchCount1: ", "" + watchVal);
        if (watchVal == 0) {
            SharedPreferences.Editor editor_time = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
            editor_time.putLong("START_TIME", start_time);
            editor_time.apply();
            Utils.LOG("**** START_TIME", "Time logged >>>  " + start_time);
        }

        //_____ get previous time ____
        long previous_start_time = prefs.getLong("START_TIME", cal1.getTimeInMillis());
        long diff = time_now - previous_start_time;
        // Whole hours, truncated; 23 h 59 min still counts as 23 and adds to the count.
        hours = (int)(diff / (60 * 60 * 1000));
        long min = diff / (60 * 1000) % 60;

        Utils.LOG(" ******* Timer >> ", " time diff >> " + hours + " Hours");

        if (hours >= 24) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
            editor.putInt("WATCH_COUNT", 0);
            editor.apply();
            Utils.LOG(" ******* WATCH >> ", " watch time reset!!");
        } else {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
            watchVal++;
            editor.putInt("WATCH_COUNT", watchVal);
            editor.apply();
            Utils.LOG(" ******* WATCH >> ", " watch time increament ");
        }
        return hours;
    }
    ///========================================ADS PART ============================================================////////////////////////////


    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseTimer();
    }

    /**
     * appPaused is set whenever a timer object exists, even one that already finished; onResume
     * also checks timerOver before restarting.
     */
    private void pauseTimer() {
        //Cancel the timer if it is running
        if (countDownTimer != null) {
            countDownTimer.cancel();
            appPaused = true;
        }
    }

    /**
     * timeRemaining holds whole seconds from the last tick, which is the unit createTimer expects.
     */
    private void resumeTimer() {
        //Restart the countdown timer with the remaining time
        createTimer(timeRemaining);
        appPaused = false;
    }

    /**
     * Loads a rewarded ad if none is loaded yet
     */
    private void loadRewardedAd() {
        Utils.LOG(TAG, "loading rewarded Ads..");
        if (rewardedAd == null) {
            isLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(this, getString(R.string.rewarded_ad_unit_id),
                    adRequest, new RewardedAdLoadCallback() {

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Utils.LOG(TAG, loadAdError.getMessage());
                            rewardedAd = null;

                            isLoading = false;
                        }

                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            rewardedAd = ad;
                            Utils.LOG(TAG, "onAdLoaded");

                            isLoading = false;
                        }

                    });
        } else {
            Utils.LOG(TAG, "rewarded Ad already loaded..");
        }
    }

    /**
     * Starts a load when no ad is held and none is pending, then runs the countdown so the ad has
     * time to arrive before onFinish decides whether to show the pop-up.
     */
    private void InitiateModelLoading() {
        //Display unpacking progress bar
        progress.show();

        if (rewardedAd == null && !isLoading)
            loadRewardedAd();

        createTimer(COUNTER_TIME);
        appPaused = false;
        timerOver = false;
    }

    /**
     * Ticks every 50 ms and stores the rounded-up seconds left, so a pause and resume restarts
     * from about the time that was remaining.
     */
    private void createTimer(long time) {
        //Cancel the existing timer if there is one
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(time * 1000, 50) {
            @Override
            public void onTick(long millisUnitFinished) {
                // Rounds the remaining time up to whole seconds: 2950 ms left gives 2 + 1 = 3,
                // 1000 ms gives 2. resumeTimer passes this number back to createTimer as seconds.
                timeRemaining = ((millisUnitFinished / 1000) + 1);
                Utils.LOG("time remaining: ", "" + timeRemaining);
            }

            @Override
            public void onFinish() {
                if (progress.isShowing())
                    progress.dismiss(); //Dismiss loading...

                // Without a loaded ad the model stays locked and only a toast appears;
                // isPopUpShowing keeps a second pop-up from stacking on an open one.
                if (rewardedAd != null && !isPopUpShowing) {

                    // show to watch or pay...
                    ShowAdsPopUpDialog();    // Show Reward Ads pop up..
                } else {
                    Utils.LOG("status: ", "Couldn't unlock the model!");
                    Toast.makeText(ModelsList.this, "Couldn't unlock the model! Try again later..", Toast.LENGTH_SHORT).show();
                }
                // Marks the countdown as done so onResume will not restart it.
                timerOver = true;

            }
        }.start();
    }

    /**
     * Each button clears isPopUpShowing as it closes the dialog; only the watch card goes on to
     * show the ad.
     */
    public void ShowAdsPopUpDialog() {
        try {
            isPopUpShowing = true;
            ViewGroup viewGroup = findViewById(android.R.id.content);
            View dialog = LayoutInflater.from(this).inflate(R.layout.download_warning_dialog, viewGroup, false);
            //Creating the Alert Dialog...

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialog);
            final AlertDialog alertDialog = builder.create();
            //============ Make Popup Transparent===========
            alertDialog.setCancelable(false);
            Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //===================================================
            CardView watchAds = dialog.findViewById(R.id.watch_ad_card);
            CardView notNow = dialog.findViewById(R.id.not_now_card);
            ImageView cross = dialog.findViewById(R.id.cancel_dialog_btn);


            cross.setOnClickListener((view) -> {
                alertDialog.dismiss();
                isPopUpShowing = false;
            });
            notNow.setOnClickListener((view) -> {
                alertDialog.dismiss();
                isPopUpShowing = false;
            });
            watchAds.setOnClickListener((view) -> {
                alertDialog.dismiss();
                isPopUpShowing = false;
                //Show Rewarded Ad ===> unlock the model
                showRewardedVideo();
            });

            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a loaded ad; without one it only shows a toast. The download starts from the reward
     * callback, so closing the ad early leaves the model locked.
     */
    private void showRewardedVideo() {

        if (rewardedAd == null) {
            Toast.makeText(this, "Please try after sometime..", Toast.LENGTH_SHORT).show();
            Utils.LOG("TAG", "The rewarded ad wasn't ready yet.");
            return;
        }
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Utils.LOG(TAG, "onAdShowedFullScreenContent");
                Toast.makeText(ModelsList.this, "Preparing model...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Utils.LOG(TAG, "onAdFailedToShowFullScreenContent");
                // Don't forget to set the ad reference to null so you
                // don't show the ad a second time.
                rewardedAd = null;
                Toast.makeText(ModelsList.this, "Please try after sometime..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                rewardedAd = null;
                Utils.LOG(TAG, "onAdDismissedFullScreenContent");
                // Preload the next video ad.
                loadRewardedAd();
            }
        });
        // The reward arrives while the ad is showing; the download uses the fields saved at the
        // tap, so it unpacks whichever model was tapped last.
        rewardedAd.show(this, rewardItem -> {
            try {
                Utils.LOG("TAG", "The user earned the reward.");

                Utils.LOG("Reward User: ", "amount: " + rewardItem.getAmount() + " type: " + rewardItem.getType());
                //============== Download and Unzip item==============
                Toast.makeText(this, "Unpacking Model...", Toast.LENGTH_SHORT).show();
                downloadAndUnzipContent(model_name, download_url, pos_index, modelViewHolder);
                //_________Send analytics event1 ____________
                Bundle bundle = new Bundle();
                bundle.putString("model_name", model_name);
                bundle.putString("event_type", "onRewardedVideoCompleted");
                mFirebaseAnalytics.logEvent("watch_ads_event", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


}
