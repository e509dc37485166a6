/*
 * Shows a paged two-column grid of user profiles, filtered by a gender that is stored between
 * launches. Each load sends a query built from pageNumber, pageElements and gender to
 * NetworkAccess.loadProfiles, and the reply comes back through onFinish or onFailure. The shared
 * users object holds every loaded page and the server's total, and the adapter draws from it
 * directly. The loading flag and pageNumber are shared by the scroll listener, pull-to-refresh,
 * the filter menu and the callbacks. On resume the activity also checks for an app update, and on
 * back press it may prompt for a review.
 */
package com.app.findmycrush.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.findmycrush.R;
import com.app.findmycrush.adapter.ProfileAdapter;
import com.app.findmycrush.autowiredlib.Autowired;
import com.app.findmycrush.autowiredlib.OnClick;
import com.app.findmycrush.core.FMCDB;
import com.app.findmycrush.core.Gender;
import com.app.findmycrush.core.PaginationResponse;
import com.app.findmycrush.core.Response;
import com.app.findmycrush.core.UserInformation;
import com.app.findmycrush.network.NetworkAccess;
import com.app.findmycrush.network.NetworkRequestParameter;
import com.app.findmycrush.network.NetworkResponseParser;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Iterator;

import org.json.JSONObject;

public class HomeActivity extends AbstractActivity implements ProfileAdapter.OnGridClickListener {
    @Autowired
    RecyclerView recyclarView;

    @Autowired
    SwipeRefreshLayout refreshLayout;

    private GridLayoutManager mLayoutManager;

    @Autowired
    ImageView filter;

    /**
     * Holds every page loaded so far plus the server's total. The adapter wraps this same object,
     * so clearing or filling its list and then calling notifyDataSetChanged is enough to redraw
     * the grid.
     */
    private PaginationResponse<UserInformation> users;

    private ProfileAdapter profileAdapter;

    /**
     * Zero-based number of the page last requested. The scroll listener raises it, onFailure
     * lowers it, and the filter menu and a finished refresh reset it to 0.
     */
    private int pageNumber = 0;

    @Autowired
    AppCompatTextView tvTitle;

    /**
     * Page size sent as the size parameter with every profile request.
     */
    private int pageElements = 20;

    /**
     * Overwritten in onCreate with the stored selection before the first load, so this default
     * only lasts until then.
     */
    private String gender = Gender.ALL.toString();

    /**
     * Set while a next-page request is in flight so repeated scroll events do not ask for the same
     * page twice; onFinish and onFailure clear it.
     */
    private boolean loading = false;

    private boolean genderFilterStatus = false;

    /**
     * Request code for the immediate update flow, matched in onActivityResult.
     */
    static final int RC_APP_UPDATE = 1111;

    private AppUpdateManager mAppUpdateManager;

    private PackageInfo packageInfo;

    @Autowired
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The topic subscription result is only logged; nothing else depends on it.
        FirebaseMessaging.getInstance().subscribeToTopic("TEST_FMC_NOT").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Log.i("TEST_FMC_NOT",task.isSuccessful()+"");
            }
        });

        Bundle bundle = new Bundle();
        bundle.putString(this.getClass().getName(), "HomeScreen");
        mFirebaseAnalytics.logEvent("Home", bundle);
        filter.setVisibility(View.VISIBLE);
        // Runs asynchronously; the token is sent to the server later, from the completion
        // listener.
        saveNotificationToken();
        users = new PaginationResponse<UserInformation>();
        FMCDB fmcdb=new FMCDB(this);

        // The stored ad setting decides whether the banner is loaded and shown or hidden without
        // loading.
        if (fmcdb.isShowAdsOnMessageView()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        conversation.setVisibility(View.VISIBLE);

        mLayoutManager = new GridLayoutManager(this, 2);
        recyclarView.setLayoutManager(mLayoutManager);
        // The adapter takes the users object itself, so later parsing into it is visible without a
        // new adapter.
        profileAdapter = new ProfileAdapter(users);
        profileAdapter.setOnGridClickListener(this);
        recyclarView.setAdapter(profileAdapter);
        gender =new FMCDB(this).getSelectedGender();
         // The first page is requested with the stored gender, with pageNumber still 0.
         NetworkAccess.loadProfiles(this, getProfiles(gender));

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(HomeActivity.this, v);
                popup.getMenuInflater().inflate(R.menu.menu_gender_filter, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Changing the filter starts over, so the page number and the visible list
                        // are cleared before the new request.
                        pageNumber = 0;
                        users.getResponse().clear();
                        profileAdapter.notifyDataSetChanged();

                        // Menu titles are compared as exact text. A title matching none of the
                        // three keeps the previous gender but still reloads from page 0.
                        if (item.getTitle().equals("Male")) {
                            gender = Gender.MALE.toString();
                        } else if (item.getTitle().equals("Female")) {
                            gender = Gender.FEMALE.toString();
                        } else if (item.getTitle().equals("Both")) {
                            gender = Gender.ALL.toString();
                        }
                        // Persisting the choice makes the next onCreate start with the same
                        // filter.
                        FMCDB fmcdb=new FMCDB(getApplicationContext());
                        fmcdb.setSelectedGender(gender);
                        popup.dismiss();
                        NetworkAccess.loadProfiles(HomeActivity.this, getProfiles(gender));
                        return false;

                    }
                });
                popup.show();
            }
        });


        recyclarView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                // Fires once the last item is on screen. For example, 6 visible children starting
                // at position 14 out of 20 items gives 6 + 14 >= 20.
                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    // More pages are asked for only when the server reported a positive total that
                    // the loaded list has not yet reached, and no request is pending.
                    if (users.getTotal() > 0 && users.getTotal() != users.getResponse().size() && !loading) {
                        loading = true;
                        pageNumber++;
                        NetworkAccess.loadProfiles(HomeActivity.this, getProfiles(gender));
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh asks for page 0. The old items and their page number are kept until the
                // reply arrives, and onFinish resets them only while the refresh spinner is still
                // showing, so a failed refresh goes on paging after the loaded pages.
                loading = true;
                int loadedPage = pageNumber;
                pageNumber = 0;
                NetworkAccess.loadProfiles(HomeActivity.this, getProfiles(gender));
                pageNumber = loadedPage;
            }
        });

        PackageManager packageManager = getPackageManager();
        try {
            // If the lookup fails, packageInfo stays null.
            packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mAppUpdateManager = AppUpdateManagerFactory.create(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mAppUpdateManager.registerListener(installStateUpdatedListener);
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // Only an update that is available and allowed as immediate starts the full-screen
                // flow; the result comes back to onActivityResult with RC_APP_UPDATE.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        mAppUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                HomeActivity.this,
                                RC_APP_UPDATE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate();
                } else {
                    Log.e("chk", "checkForAppUpdateAvailability: something else"
                    );
                }
            }
        });
    }

    @Override
    @OnClick(id = R.id.startConversation)
    public void onProfileClick(View view) {
        // Opens ProfileActivity without a user id, unlike the grid click.
        launchActivity(ProfileActivity.class);
    }

    @Override
    public void onFinish(Object response, String requestName) {
        super.onFinish(response, requestName);
        // Cleared for every request name, not only profile loads.
        loading = false;

        if (requestName.equalsIgnoreCase(NetworkRequestParameter.LOAD_PROFILES.toString())) {
            // A still-refreshing layout marks this reply as the answer to a pull-to-refresh. The
            // old list, total and page number are reset before parsing, so page 0 replaces them
            // instead of being appended.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
                pageNumber = 0;
                users.setTotal(0);
                users.getResponse().clear();
            }

            // Adds the parsed page to users. After a refresh reset it becomes the whole list.
            NetworkResponseParser.parseProfiles(response, users);
            profileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(Response response, String requestName) {
        super.onFailure(response, requestName);

        if (requestName.equalsIgnoreCase(NetworkRequestParameter.LOAD_PROFILES.toString())) {
            // A failed refresh changed no page. Otherwise undo the increment made by the scroll
            // listener so the failed page is asked for again on the next scroll; page 0 never goes
            // negative.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            } else if (pageNumber > 0) {
                pageNumber--;
            }
            loading = false;

        }
    }

    private String getProfiles(String gender) {
        StringBuffer url = new StringBuffer();
        // With pageNumber 2 and the default size, this gives "?page=2&size=20&type=" followed by
        // the gender string.
        url.append("?page=" + pageNumber).append("&size=" + pageElements).append("&type=" + gender);
        return url.toString();
    }
    
    @Override
    public void onClick(int position) {
        // The stored user id string is parsed to a long for the launched screen; a non-numeric id
        // would throw NumberFormatException here.
        launchActivityForResult(ProfileActivity.class, Long.parseLong(users.getResponse().get(position).getUserId()));
        logEvent("USER_PROFILE_VIEW", "USER_PROFILE_VIEW");
    }

    private void popupSnackbarForCompleteUpdate() {
        // Despite the method name, the prompt is a dialog with a single Install button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("New Version is Available");
        builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.cancel();
                    if (mAppUpdateManager != null) {
                        // completeUpdate finishes installing the downloaded update; any exception
                        // from it is only printed.
                        mAppUpdateManager.completeUpdate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The dialog is skipped when the activity is already finishing, since it could not be
        // shown on a closing window.
        if (!isFinishing()) {
            builder.show();
        }
    }

    InstallStateUpdatedListener installStateUpdatedListener = new
            InstallStateUpdatedListener() {
                @Override
                public void onStateUpdate(InstallState state) {

                    // Reacts to install progress reported while the listener is registered in
                    // onPostResume.
                    if (state.installStatus() == InstallStatus.DOWNLOADED) {
                        popupSnackbarForCompleteUpdate();
                    } else if (state.installStatus() == InstallStatus.INSTALLED) {
                        if (mAppUpdateManager != null) {
                            // Once installed there is nothing more to track, so the listener
                            // removes itself.
                            mAppUpdateManager.unregisterListener(installStateUpdatedListener);
                        }
                    } else {
                        Log.i("chk", "InstallStateUpdatedListener: state: " + state.installStatus());
                    }
                }
            };

    public void saveNotificationToken() {
        // Get token
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // The token is wrapped in a JSON body together with a fixed device name
                        // and the Android id.
                        String deviceToken = getupdateDeviceToken(task.getResult().getToken());
                        NetworkAccess.updateDeviceTokenToNullify(HomeActivity.this, deviceToken);
                    }
                });
    }

    /**
     * Any exception while filling the JSON is swallowed, so the returned string may lack some
     * fields.
     */
    private String getupdateDeviceToken(String deviceToken) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceToken", deviceToken);
            jsonObject.put("deviceName", "ANDROID");
            jsonObject.put("deviceId", getAndroidId());
        } catch (Exception e) {

        }
        return jsonObject.toString();
    }

    @Override
    public void onBackPressed() {
        FMCDB fmcdb=new FMCDB(this);
        if (!fmcdb.isReviewed()) {
            // Review prompting happens on the 5th count and on every multiple of 10, including 0.
            // On those presses the activity stays open and the counter is left to reviewApp.
            if (fmcdb.getCountOfReview() == 5) {
                reviewApp(fmcdb);
            }else if(fmcdb.getCountOfReview()%10 == 0){
                reviewApp(fmcdb);
            }else {
                // Any other count is raised by one before leaving. For example, 3 becomes 4. A
                // negative count such as -3 is neither 0 mod 10 nor raised, so back just exits.
                if (fmcdb.getCountOfReview() >= 0) {
                    fmcdb.setCountOfReview(fmcdb.getCountOfReview() + 1);
                }
                super.onBackPressed();
            }
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_APP_UPDATE) {
            // A cancelled or failed immediate update is reported with a log line and a toast.
            if (resultCode != RESULT_OK) {
                Log.e("chk", "onActivityResult: app download failed");
                displayToastMessage("onActivityResult: app download failed");
            }
        }else if(requestCode==201){
            if(resultCode==RESULT_OK){
                if(data!=null){
                    // A missing extra yields 0, which the check below treats as nothing to remove.
                    long blockedUserId=data.getLongExtra(getString(R.string.USERID),0);
                    if(blockedUserId>0){
                        for(UserInformation userInformation:users.getResponse()){
                            // Ids are stored as strings, so the long id is turned back into a
                            // string before comparing.
                            if(userInformation.getUserId().equals(String.valueOf(blockedUserId))){
                                users.getResponse().remove(userInformation);
                                profileAdapter.notifyDataSetChanged();
                                displayMessage("Blocked "+userInformation.getFirstName());
                                // Stopping after the first match also ends the for-each before it
                                // can step on the list that was just changed.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops update callbacks reaching a destroyed activity.
        mAppUpdateManager.unregisterListener(installStateUpdatedListener);
    }
}
