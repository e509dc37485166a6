/*
 * Activity that supplies shared screen setup for layouts, ads, network callbacks, the navigation
 * drawer and in-app notifications. setContentView can wrap a screen's layout inside a drawer
 * layout, then wires annotated fields and click methods by reflection across this class and up to
 * two superclasses. onCreate counts activity creations in FMCDB and, on every count-th one, loads
 * an interstitial ad; its show is posted on a Handler and then run, cancelled or triggered early
 * by Back. Network results arrive through INetworkListener callbacks that toggle the shared
 * LoadingBar, refresh unread badges and handle auth failures by clearing data and returning to
 * login. In-app notification data bumps the stored counts and, when tapped, opens the matching
 * screen.
 */
package com.app.findmycrush.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.findmycrush.R;
import com.app.findmycrush.Utils;
import com.app.findmycrush.adapter.MenuAdapter;
import com.app.findmycrush.alerter.Duration;
import com.app.findmycrush.alerter.FMCInAppAlert;
import com.app.findmycrush.alerter.IAppNotificationListener;
import com.app.findmycrush.autowiredlib.Autowired;
import com.app.findmycrush.autowiredlib.HideOnLoad;
import com.app.findmycrush.autowiredlib.OnClick;
import com.app.findmycrush.components.ActivityStack;
import com.app.findmycrush.components.LoadingBar;
import com.app.findmycrush.components.SaldoEditText;
import com.app.findmycrush.components.SaldoTextView;
import com.app.findmycrush.components.SaldoTypefaceSpan;
import com.app.findmycrush.core.Chat;
import com.app.findmycrush.core.FMCDB;
import com.app.findmycrush.core.Menu;
import com.app.findmycrush.core.MenuDetail;
import com.app.findmycrush.core.NotificationData;
import com.app.findmycrush.core.Response;
import com.app.findmycrush.drawerbehavior.AdvanceDrawerLayout;
import com.app.findmycrush.network.INetworkListener;
import com.app.findmycrush.network.NetworkAccess;
import com.app.findmycrush.network.NetworkRequestParameter;
import com.app.findmycrush.network.NetworkResponseParser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ru.nikartm.support.ImageBadgeView;

/**
 * Implementing Runnable lets the activity post itself to handler; run() is the delayed ad show
 * that the ad load callbacks schedule.
 */
public class AbstractActivity extends AppCompatActivity implements INetworkListener, NavigationView.OnNavigationItemSelectedListener, Runnable , MenuAdapter.OnMenuClick, IAppNotificationListener {

    /**
     * loader is created in onCreate, so this returns null before then.
     */
    public LoadingBar getLoader() {
        return loader;
    }

    public boolean isShowSlider() {
        return showSlider;
    }

    public void setShowSlider(boolean showSlider) {
        this.showSlider = showSlider;
    }

    @HideOnLoad
    private SaldoTextView notificaitonCount;
    /**
     * Used only as the object argument to getInt on R.id fields; those fields are static, so the
     * value passed is ignored.
     */
    private R.id idsOfSaldo;
    protected AdvanceDrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    /**
     * Assigned in onCreate; logEvent needs onCreate to have run first.
     */
    protected FirebaseAnalytics mFirebaseAnalytics;
    private InterstitialAd mInterstitialAd;
    private RewardedAd rewardedAd;
    /**
     * Set once an interstitial or rewarded ad opens; onBackPressed then only cancels the pending
     * show instead of showing another ad.
     */
    private boolean onAdOpened;
    private String imageString="";
    private byte imageBytes[];

    /**
     * mainView is non-null only when setContentView(int) built the drawer layout; without it, for
     * example with showSlider false, the message falls back to a Toast.
     */
    protected void displayMessage(String message) {
        if (mainView != null) {
            Snackbar.make(mainView, message, Snackbar.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A new InterstitialAd replaces any earlier one on each call; showAd later checks isLoaded, so
     * an ad still loading is not shown.
     */
    public void loadIntrinsticAd(){
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.INTRENSIC_ADUNIT_ID));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Showing is delayed 300 ms after load, and removeCallbacks cancels it when the
                // user has already left by Back; an ad that loads after that is not shown.
                if (handler != null) {
                    handler.postDelayed(AbstractActivity.this,300L);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                onAdOpened=true;

            }
        });
    }

    /**
     * Running count of activity creations, read from FMCDB and incremented in onCreate; showAd
     * compares it with FMCDB.getCount() to choose the interstitial or the rewarded ad.
     */
    public long loadAd;
    /**
     * Created in onCreate and set to null by removeCallbacks; the ad load callbacks check it for
     * null, so nothing is posted once it is cleared.
     */
    private Handler handler;
    /**
     * Must be set before setContentView(int), which reads it to decide whether to wrap the layout
     * in the drawer.
     */
    private boolean showSlider=true;



    /**
     * The badge is first set from the stored unread count; the server request, made only when a
     * token is stored, later refreshes it through onFinish.
     */
    private void loadNotificationsCount(){
        FMCDB fmcdb= new FMCDB(this);
        if(!fmcdb.getToken().isEmpty()){
            NetworkAccess.loadNotifications(this);
        }
        long unreadCount= fmcdb.getUnReadCount();
        if(conversation!=null){
            conversation.setBadgeValue((int)unreadCount);
            updateNotificationInformation(fmcdb);
        }
    }

    protected void displayToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    protected void displayMessage(String message, View v) {
        Snackbar.make(v, message, Snackbar.LENGTH_LONG).show();
    }
    /**
     * Bound by loadOnClicks to the view with this id when the layout contains it.
     */
    @OnClick(id = R.id.conversation)
    public void onConversationClick(View view) {
        launchActivity(ConversationsActivity.class);
    }

    @HideOnLoad
    protected ImageBadgeView conversation;

    private boolean showAd=true;

    public boolean isShowAd() {
        return showAd;
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    /**
     * Cancels every notification this app has posted to the status bar; onCreate calls it, so
     * opening any screen clears them.
     */
    public void cancelNotifications() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /**
     * The rewarded ad uses the same delayed run() show as the interstitial; showAd picks it when
     * loadAd is not a multiple of the FMCDB count.
     */
    public void loadRewardAd(){
        rewardedAd = new RewardedAd(this,
                 getString(R.string.REWARDADUNIT_ID));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                if (handler != null) {
                    handler.postDelayed(AbstractActivity.this,300L);
                }
            }
        };

        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Hands this activity to ActivityStack each time it becomes visible, before the badge is
        // refreshed.
        ActivityStack.getInstance().setNotificaitonStand(this);
        loadNotificationsCount();
    }

    protected void showKeyBoard(SaldoEditText editText){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText,0);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: handler must exist before any ad load callback can post to it.
        cancelNotifications();
        handler= new Handler();
        FMCDB fmcdb= new FMCDB(this);
        // Worked example with stored 4 and getCount() 5: loadAd becomes 5, and 5 % 5 == 0, so an
        // interstitial loads and 5 is saved. With stored 5 it becomes 6, 6 % 5 == 1, and only 6 is
        // saved. getCount() must not be zero, since the modulo would throw ArithmeticException.
        loadAd=fmcdb.getLoadAd();
        loadAd+=1;
        if((loadAd%fmcdb.getCount())==0){
            if(isShowAd()){
                if (loadAd % fmcdb.getCount() == 0) {
                    loadIntrinsticAd();
                }
                else{
                    loadIntrinsticAd();
                }
                // The counter is saved here only when ads are enabled; with showAd false on a
                // multiple, the same value is read again next time.
                fmcdb.setLoadAd(loadAd);
            }
        }else{
            fmcdb.setLoadAd(loadAd);
        }
        // Created before ActivityStack registration, so startLoader and cancelLoader find a loader
        // from this point on.
        loader = new LoadingBar(this);
        ActivityStack.getInstance().addActivity(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        MobileAds.initialize(this, getString(R.string.APPLICATION_ID));
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
    }

    /**
     * Starts the activity without extras; the overloads below put "PROFILE_ID" or "PARCEL_INFO"
     * extras, which receiving screens read by those keys.
     */
    protected void launchActivity(Class activity){
        Intent intent= new Intent(this,activity);
        startActivity(intent);
    }

    protected void launchActivity(Class activity, long userId){
        Intent intent= new Intent(this,activity);
        intent.putExtra("PROFILE_ID",userId);
        startActivity(intent);
    }

    protected void launchActivityForResult(Class activity, long userId){
        Intent intent= new Intent(this,activity);
        intent.putExtra("PROFILE_ID",userId);
        // Results come back to onActivityResult with request code 201.
        startActivityForResult(intent,201);
    }

    /**
     * For example, logEvent("SHARE","SHARE") logs event SHARE with a bundle entry SHARE set to
     * this activity's class name.
     */
    protected void logEvent(String event, String eventName){
        Bundle bundle = new Bundle();
        bundle.putString(eventName, getClass().getName());
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    protected void launchActivity(Class activity, Parcelable parcelable){
        Intent intent= new Intent(this,activity);
        intent.putExtra("PARCEL_INFO",parcelable);
        startActivity(intent);
    }

    protected void launchActivity(Class activity, Parcelable parcelable, int reqCode){
        Intent intent= new Intent(this,activity);
        intent.putExtra("PARCEL_INFO",parcelable);
        startActivityForResult(intent,reqCode);
    }

    @Override
    public void setContentView(int layoutResId) {
        // With the slider on, the screen layout is inflated into the mainView frame of
        // activity_drawer_layout, so ids from both layouts are reachable through findViewById
        // during loadViews.
        if(isShowSlider()) {
            super.setContentView(R.layout.activity_drawer_layout);
            mainView = LayoutInflater.from(this).inflate(layoutResId, null);
            ((FrameLayout) findViewById(R.id.mainView)).addView(mainView);
            setDrawerMenu();
        }else{
            super.setContentView(layoutResId);
        }
        // Wiring runs after the content exists; it would find no views if it ran earlier.
        loadViews();
    }

    /**
     * Needs activity_drawer_layout to be set, since drawer_layout, menu_items and mainView come
     * from it.
     */
    private void setDrawerMenu() {
        drawer = findViewById(R.id.drawer_layout);
        toggle= new ActionBarDrawerToggle(this, drawer,R.string.drawer_open,R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        RecyclerView recyclerView= findViewById(R.id.menu_items);
        // Scale 0.96, corner radius 20 and elevation 8 are applied to the content while the start
        // drawer is open.
        drawer.setViewScale(GravityCompat.START, 0.96f);
        drawer.setRadius(GravityCompat.START, 20.0f);
        drawer.setViewElevation(GravityCompat.START, 8.0f);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // menuDetails is kept so updateNotificationInformation can change counts in place and
        // notify menuAdapter.
        menuDetails=getMenus();
        menuAdapter=new MenuAdapter(menuDetails,this);
        recyclerView.setAdapter(menuAdapter);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        loadViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    /**
     * Read in parallel with menuOrdinal by index in getMenus, so both arrays must have the same
     * length and order.
     */
    private String [] menus=new String[]{"Home","Profile","Visitors","Share","Logout"};
    private Menu [] menuOrdinal=new Menu [] {Menu.HOME,Menu.USER_PROFILE,Menu.VISITOR,Menu.SHARE,Menu.SIGN_OUT};

    private View mainView;
    @Autowired
    SaldoTextView skip;
    @Autowired
    FloatingActionButton profile;
    /**
     * Covers the concrete class, its superclass and its superclass's superclass. For a direct
     * subclass, the first superclass step reaches this class's private fields such as conversation
     * and notificaitonCount.
     */
    private void loadViews(){
        loadWithReference(getClass().getDeclaredFields());
        // getMethods adds inherited public methods, so an @OnClick method may be seen more than
        // once; binding it again only replaces the listener with an equal one.
        loadOnClicks(getClass().getMethods());
        loadOnClicks(getClass().getDeclaredMethods());
        if(getClass().getSuperclass()!=null){
            loadWithReference(getClass().getSuperclass().getDeclaredFields());
            loadOnClicks(getClass().getSuperclass().getDeclaredMethods());
            if(getClass().getSuperclass().getSuperclass()!=null){
                loadWithReference(getClass().getSuperclass().getSuperclass().getDeclaredFields());
                loadOnClicks(getClass().getSuperclass().getSuperclass().getDeclaredMethods());
            }
        }
    }

    private MenuAdapter menuAdapter;

    /**
     * Returns false, so a selected NavigationView item is not shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return false;
    }

    /**
     * Loads the typeface from assets on each call and spans it over the whole title, from 0 to
     * length.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(getAssets(), "Quicksand-Bold.ttf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new SaldoTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * The value is read from Settings.Secure, so it is per device and app-signing key, not per
     * install of this screen.
     */
    public String getAndroidId(){
        return  Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Resolves each annotated field's view id by name through the generated R.id class. A blank or
     * missing Autowired id falls back to the field name. An unknown name throws
     * NoSuchFieldException, and a view of the wrong type makes field.set throw; both are caught
     * and printed, leaving the field unchanged.
     */
    private void loadWithReference(Field [] declaredFields) {
        for(Field field:declaredFields){
            if(field.isAnnotationPresent(Autowired.class) || field.isAnnotationPresent(HideOnLoad.class)){
                String id = null;
                Autowired autowired=field.getAnnotation(Autowired.class);
                if(autowired!=null) {
                    id = autowired.id();
                }
                String name=field.getName();

                if(id==null || id.equalsIgnoreCase("")){
                    id=name;
                }
                try {
                    // The id name is looked up reflectively at runtime, so a renamed resource
                    // fails silently here rather than at compile time.
                    int i= R.id.class.getField(id).getInt(idsOfSaldo);
                    View view=findViewById(i);
                    if(!field.isAccessible()){
                        field.setAccessible(true);
                    }
                    if(field.isAnnotationPresent(Autowired.class)) {
                        field.set(this, view);
                    }
                    // A field with both annotations is set twice to the same view; only
                    // @HideOnLoad hides it.
                    if(field.isAnnotationPresent(HideOnLoad.class)){
                        field.set(this,view);
                        if(view!=null){
                            // A missing view leaves the field null and nothing is hidden.
                            view.setVisibility(View.GONE);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Methods with id -1 or no matching view in the current layout are skipped without error.
     */
    private void loadOnClicks(Method [] declaredMethods) {
        for(final Method method:declaredMethods){
            if(method.isAnnotationPresent(OnClick.class)){
                OnClick onClick=method.getAnnotation(OnClick.class);
                if(onClick.id()!=-1) {
                    View view = findViewById(onClick.id());
                    if (view != null) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!method.isAccessible()) {
                                        method.setAccessible(true);
                                    }
                                    // The handler method must take exactly one View parameter; any
                                    // other signature makes invoke throw, and that is only
                                    // printed. Invoking a superclass Method on this still
                                    // dispatches to a subclass override.
                                    method.invoke(AbstractActivity.this, v);
                                } catch (Exception ie) {
                                    ie.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private LoadingBar loader;
    /**
     * Both guards keep show and cancel idempotent, so overlapping requests don't stack dialogs.
     */
    protected void startLoader(){
        if(loader!=null && !loader.isShowing())
            loader.show();
    }

    protected void cancelLoader(){
        if(loader!=null && loader.isShowing())
            loader.cancel();
    }

    @Override
    public void onActivityStart(String requestName) {
        // Notification count requests run without the loader; a null request name still shows it.
        if(requestName==null || !requestName.equalsIgnoreCase(NetworkRequestParameter.NOTIFICAITON_COUNT.toString()))
        {
        startLoader();
        }
    }
    @Override
    public void onFailure(Response response) {
        cancelLoader();
        if(response.getError()!=null){
            if(response.getError().getError()==null){
                displayMessage("Seems to be an error from findmycrush Please try again Later");
            }else{
                displayMessage("Something went wrong can you please try again later");
            }
        }else if(response.getErrorMessage()!=null){
            if(!response.getErrorMessage().isEmpty()){
                displayMessage("Something went wrong can you please try again later");
            }else{
                displayMessage("Seems to be an error from findmycrush Please try again Later");
            }
        }
    }

    @Override
    public void onFinish(Object o, String requestName) {
            // The loader is cancelled for every finished request, including ones that never showed
            // it.
            cancelLoader();
            if (requestName.equalsIgnoreCase(NetworkRequestParameter.NOTIFICAITON_COUNT.toString())) {
                // Parses and stores the count, then refreshes badges from the returned FMCDB.
                FMCDB fmcdb = NetworkResponseParser.saveNotificationCount(o, this);
                updateNotificationDetails(fmcdb);
            }
    }

    /**
     * runOnUiThread runs the update at once on the UI thread, otherwise posts it, so callers on
     * other threads can use it. Nothing happens on screens without the conversation view.
     */
    public void updateNotificationDetails(final FMCDB fmcdb) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (conversation!=null) {
                    long unreadCount = fmcdb.getUnReadCount();
                    conversation.setBadgeValue((int) unreadCount);
                    updateNotificationInformation(fmcdb);
                }
            }
        });
    }

    /**
     * Returns true for null or "", and false for whitespace such as " ".
     */
    public boolean isEmpty(String inputString){
        boolean skip=false;
        if(inputString==null || inputString.isEmpty()){
            skip=true;
        }
        return skip;
    }
    public void shareToFriends(){
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT,"Find My Crush - Free Online dating application to find genuine people around you to connect , chat, meet and more. Download now. https://play.google.com/store/apps/details?id=com.app.findmycrush");
        sharingIntent.setType("text/plain");
        // A null title lets the system chooser use its default heading.
        startActivity(Intent.createChooser(sharingIntent,null));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @OnClick(id = R.id.drawerButton)
    public void onBackButtonClick(View view){
        // Requires drawer, which setDrawerMenu sets only when showSlider is on.
        if(drawer.isDrawerOpen(GravityCompat.START)){
            drawer.closeDrawer(GravityCompat.START);
        }else {
            drawer.openDrawer(Gravity.LEFT);
        }
    }
    @OnClick(id = R.id.profile)
    public void onProfileClick(View view) {
        launchActivity(ProfileActivity.class);
    }

    /**
     * Worked example with getCount() 5: loadAd 10 gives 10 % 5 == 0, so a loaded interstitial
     * shows; loadAd 7 gives 2, so a loaded rewarded ad is tried instead. Both also require
     * FMCDB.isShowAds().
     */
    public void showAd(){
        if(isShowAd()) {
            if (loadAd % new FMCDB(this).getCount() == 0) {
                if(mInterstitialAd!=null && mInterstitialAd.isLoaded()) {
                    if(new FMCDB(this).isShowAds()){
                        mInterstitialAd.show();
                    }
                }
            }else {
                if (rewardedAd != null && rewardedAd.isLoaded()) {
                    if(new FMCDB(this).isShowAds()){
                        rewardedAd.show(this, new RewardedAdCallback() {
                            @Override
                            public void onRewardedAdOpened() {
                                // Recorded so a later Back press doesn't try to show a second ad.
                                onAdOpened = true;
                            }

                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {

                            }
                        });
                    }
                }
            }
        }
    }
    /**
     * handler is set to null, so the ad load callbacks post nothing afterwards. This makes the
     * scheduled show a one-shot per activity.
     */
    public void removeCallbacks(){
        if (handler!=null){
            handler.removeCallbacks(this);
            handler=null;
        }
    }

    @Override
    public void onBackPressed() {
        // On the first Back without an opened ad, the pending delayed show is cancelled and an ad
        // that is already loaded is shown at once; either way no delayed show survives Back.
        if(!onAdOpened){
            removeCallbacks();
            try{
                showAd();
            }catch(Exception ie){
                ie.printStackTrace();
            }
        }else{
            removeCallbacks();
        }
        // An open drawer takes the Back press and the activity stays; otherwise default back
        // handling runs.
        if(drawer!=null) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Deregistered first, so ActivityStack no longer holds this activity while it is being
        // destroyed.
        ActivityStack.getInstance().removeActivity(this);
        cancelLoader();
        super.onDestroy();
        // Clears any pending delayed ad show so run() cannot fire after the activity is gone.
        removeCallbacks();
    }

    private static final String TAG = "BaseActivity";

    protected String getDeviceToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // A failed instance id request is logged with its exception under TAG, and
                        // nothing else happens.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        task.getResult().getToken();
                    }
                });
        return null;
    }

    @Override
    public void onFailure(Response response, String logType) {
        // 401 and 403 clear stored data and the activity stack and open login; LoginActivity
        // itself is excluded, so a failure on the login screen does not relaunch it.
        if (response.getResponseCode() == 401 || response.getResponseCode() == 403) {
            if(!(this instanceof LoginActivity)) {
                logEvent("TOKEN_EXPIRED", "TOKEN_EXPIRED");
                new FMCDB(this).clearData();
                ActivityStack.getInstance().clearList();
                launchActivity(LoginActivity.class);
            }
        }else if (response.getResponseCode() == 400 || response.getResponseCode() == 404) {
            displayMessage("Seems to be you dont have an access to this user/chat please try again later");
        } else {
            // Other codes are logged to analytics as "ER_" plus logType, and the JSON from
            // getErrorObject is sent through NetworkAccess.saveLog.
            displayMessage("Something went wrong please try again after some time.");
            logEvent("ER_"+logType, "ER_"+logType);
            NetworkAccess.saveLog(getErrorObject(response,logType));
        }
    }

    @Override
    public void run() {
        showAd();
        removeCallbacks();
    }

    /**
     * Builds one entry per menus element with count 0, paired with the menuOrdinal value at the
     * same index.
     */
    private List<MenuDetail> getMenus() {
        List<MenuDetail> result= new ArrayList<>();
        for(int i=0;i<menus.length;i++){
            MenuDetail menuDetail=new MenuDetail();
            menuDetail.setCount(0L);
            menuDetail.setName(menus[i]);
            menuDetail.setMenuOrdinal(menuOrdinal[i]);
            result.add(menuDetail);
        }
        return result;
    }

    private List<MenuDetail> menuDetails;

    /**
     * Only entries whose ordinal is CONVERSATION or VISITOR get new counts; the others keep the 0
     * set by getMenus.
     */
    private void updateNotificationInformation(FMCDB fmcdb) {
        if(menuDetails!=null) {
            for (int i = 0; i < menuDetails.size(); i++) {
                MenuDetail menuDetail = menuDetails.get(i);
                if (menuDetail.getMenuOrdinal() == Menu.CONVERSATION) {
                    menuDetail.setCount(fmcdb.getUnReadCount());
                } else if (menuDetail.getMenuOrdinal() == Menu.VISITOR) {
                    menuDetail.setCount(fmcdb.getUnViewedUsersCount());
                }
            }
            if (menuAdapter != null) {
                menuAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onMenuClick(MenuDetail menuDetail) {
        // Closing the drawer is posted to the UI thread, while the launch below runs right away on
        // the calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(drawer.isDrawerOpen(GravityCompat.START)){
                    drawer.closeDrawer(GravityCompat.START);    // This causes the Navigation Drawer to close
                }
            }
        });
        if(menuDetail.getMenuOrdinal()== Menu.HOME){
            // The stack is cleared before HomeActivity starts, so the new home screen is not added
            // on top of existing screens.
            ActivityStack.getInstance().clearList();
            launchActivity(HomeActivity.class);
        }else if(menuDetail.getMenuOrdinal()== Menu.CONVERSATION){
            launchActivity(ConversationsActivity.class);
        }else if(menuDetail.getMenuOrdinal()== Menu.USER_PROFILE){
            launchActivity(ProfileActivity.class);
        }else if(menuDetail.getMenuOrdinal()==Menu.SHARE){
            shareToFriends();
            logEvent("SHARE","SHARE");
        }else if(menuDetail.getMenuOrdinal()==Menu.VISITOR){
            launchActivity(VisitorsActivity.class);
        }else if(menuDetail.getMenuOrdinal()==Menu.SIGN_OUT){
            logEvent("LOGOUT","LOGOUT");
            // The logout request is started before clearData and clearList, then login opens.
            NetworkAccess.logout(this);
            new FMCDB(this).clearData();
            ActivityStack.getInstance().clearList();
            launchActivity(LoginActivity.class);
        }
    }

    public void reviewApp(final FMCDB database){
        // No adds one to the stored review count and then runs onBackPressed, so the screen may
        // close.
        AlertDialog.Builder alert=new AlertDialog.Builder(this).setTitle("Feed Back")
                .setMessage("Do you like our app? Please support us by write a review").setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        database.setCountOfReview(database.getCountOfReview()+1);
                        dialogInterface.cancel();
                        onBackPressed();
                    }
                });
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // -1 is stored when the user agrees to review.
                database.setCountOfReview(-1L);
                dialogInterface.cancel();
                String appPackageName=getPackageName();
                try {
                    // If the review box throws, the Play Store page for this package opens
                    // instead.
                    showReviewBox();
                }catch (Exception anfe){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appPackageName)));
                }
            }
        }).show();
    }

    public void showReviewBox() {
        Utils.loadReviewBox(this);
    }

   /**
    * A MESSAGE adds one to the unread count and a VISITOR adds one to the unviewed users count,
    * for example 3 unread becomes 4 and the badge shows 4. Other types or null data change
    * nothing.
    */
   public void updateNotificaitonCount(NotificationData notificationData){
       FMCDB fmcdb= new FMCDB(this);
        if (notificationData!=null && notificationData.getType()!=null) {
                        if (notificationData.getType().equalsIgnoreCase("MESSAGE")) {
                            fmcdb.setUnReadCount(fmcdb.getUnReadCount() + 1);
                            updateNotificationDetails(fmcdb);
                        } else if (notificationData.getType().equalsIgnoreCase("VISITOR")) {
                            fmcdb.setUnViewedUsersCount(fmcdb.getUnViewedUsersCount() + 1);
                            updateNotificationDetails(fmcdb);
                        }
        }
   }

    /**
     * Any JSON error is printed and the object built so far is still returned, so a string is
     * always returned.
     */
    public String getErrorObject(Response response, String logType) {
        JSONObject jsonObject= new JSONObject();
        try {
            jsonObject.put("responseCode",response.getResponseCode());
            jsonObject.put("uri",response.getUri());
            jsonObject.put("payLoad",response.getPayload());
            jsonObject.put("error",response.getErrorMessage());
            jsonObject.put("eventType",logType);
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void showNotificaiton(final NotificationData notificationData) {
        View view= LayoutInflater.from(this).inflate(R.layout.in_app_notificaiton_layout,null);
        SaldoTextView message= view.findViewById(R.id.message);
        final AppCompatImageView profileicon = view.findViewById(R.id.profileicon);
        // The avatar is loaded only for a non-empty picture path, center-cropped with 180 px
        // rounded corners and a placeholder icon.
        if(notificationData.getProfilePic()!=null && !notificationData.getProfilePic().isEmpty()){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Glide.with(profileicon.getContext()).load("http://www.media-host.example/"+notificationData.getProfilePic())
                                                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(180)).placeholder(R.mipmap.icon_rounded))
                                                .into(profileicon);
                                    } catch (Exception e) {
                                        // the avatar is optional, a failed load is ignored
                                    }
                                }
                            });
        }
        message.setText(notificationData.getDisplayBody());
        // Counts are bumped before the alert shows, so the badge changes even when the alert is
        // not tapped.
        updateNotificaitonCount(notificationData);
        // Tapping the alert calls launch with the same data.
        FMCInAppAlert.get(this).loadView(view).setDuration(Duration.LONG).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launch(notificationData);
            }
        }).show();
    }

    /**
     * Data of type MESSAGE opens the chat, and VISITOR opens a profile. The receiver id must parse
     * as a long, or Long.valueOf throws NumberFormatException. Any other type, including null,
     * opens the home screen with a placeholder TYPE.
     */
    private void launch(NotificationData data) {
        Intent toActivity=null;
        if("MESSAGE".equalsIgnoreCase(data.getType())){
            toActivity = new Intent(this,MessagesActivity.class);
            toActivity.putExtra("PARCEL_INFO",new Chat(data));
            toActivity.putExtra("TYPE",data.getType());
        }else if("NEW_USER".equalsIgnoreCase(data.getType())){
            toActivity = new Intent(this,HomeActivity.class);
            toActivity.putExtra("TYPE",data.getType());
        }else if("VISITOR".equalsIgnoreCase(data.getType())){
            toActivity= new Intent(this,ProfileActivity.class);
            toActivity.putExtra("TYPE",data.getType());
            toActivity.putExtra("PROFILE_ID",Long.valueOf(data.getReceiverId()));
        }else{
            toActivity = new Intent(this,HomeActivity.class);
            toActivity.putExtra("TYPE",data.getType()!=null?data.getType():"NO_TYPE for Notification");
        }
        startActivity(toActivity);
    }

    @Override
    public boolean isFinished() {
        return isFinishing();
    }
}
