/*
 * Keeps app-wide caches in static fields: contracts keyed by int id, plus lists of banners, goods,
 * categories and vendors. Each cache is filled by an add or put method and emptied by a clear
 * method, and its getter returns the live collection itself. Two boolean flags and one shared
 * AwsCallDispatcher sit behind static accessors. As the Application subclass, it installs multidex
 * before the base context attaches, starts Crashlytics and records the start time in onCreate,
 * builds an analytics tracker on first use, sends the user to the splash activity while isReady is
 * false, and reports connectivity.
 */
package com.app.dragondrum.shareapp.static_constant;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.SparseArray;

import com.app.dragondrum.shareapp.object.banner;
import com.app.dragondrum.shareapp.object.category;
import com.app.dragondrum.shareapp.object.contract_parsed;
import com.app.dragondrum.shareapp.object.vendor;
import com.app.dragondrum.shareapp.rsp.GoodItem;
import com.app.dragondrum.shareapp.service.aws.AwsCallDispatcher;
import com.app.dragondrum.shareapp.ui_splash.act_splash;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Date;

public class application_variable extends Application {
    /**
     * Contracts keyed by int id; putting the same id again replaces the earlier entry.
     */
    private static SparseArray<contract_parsed> contractCache = new SparseArray<>();
    /**
     * These lists live for the whole process and are shared by every caller with no locking.
     */
    private static ArrayList<banner> bannerList = new ArrayList<>();
    private static ArrayList<GoodItem> goodItemList = new ArrayList<>();
    private static ArrayList<category> categoryList = new ArrayList<>();
    private static ArrayList<vendor> vendorList = new ArrayList<>();

    /**
     * Boxed Booleans: the getters unbox them, so storing null through a setter makes getFlagN or
     * isRequestBusy throw NullPointerException.
     */
    private static Boolean primaryFlag = false;
    private static Boolean secondaryFlag = false;
    /**
     * Created once at class load; getAwsService hands out this same instance to every caller.
     */
    private static AwsCallDispatcher awsHelper = new AwsCallDispatcher();

    public static ConnectivityManager connectivityManager;
    public static long startTime;
    /**
     * Only read in this class; while it is false, ensureReady restarts the task at the splash
     * activity.
     */
    public static boolean isReady;
    public static AlarmManager alarmManager;
    public static PendingIntent alarmIntent;

    /**
     * Set to the running Application object in onCreate.
     */
    private static application_variable instance;

    public static void putContract(int cid, contract_parsed cp) {
        contractCache.put(cid, cp);
    }

    public static void addBanner(banner b){
        bannerList.add(b);
    }

    public static void addCategory(category c) { categoryList.add(c); }

    public static void addVendor(vendor v) { vendorList.add(v); }

    public static void addGoodItem(GoodItem g) {
        goodItemList.add(g);
    }

    public static void setFlagN(Boolean flag) {
        primaryFlag = flag;
    }

    public static void setRequestBusy(Boolean flag) {
        secondaryFlag = flag;
    }

    public static void clearContracts() {
        contractCache.clear();
    }

    /**
     * Returns the live cache, so a change made by one caller is seen by every other reader.
     */
    public static SparseArray<contract_parsed> getContracts() {
        return contractCache;
    }

    public static void clearBanners(){
        bannerList.clear();
        // trimToSize after clear shrinks the backing array to zero capacity, releasing memory held
        // by a large earlier list.
        bannerList.trimToSize();
    }
    public static ArrayList<banner> getBanners(){
        return bannerList;
    }

    public static void clearGoodItems(){
        goodItemList.clear();
        goodItemList.trimToSize();
    }
    public static ArrayList<GoodItem> getGoodItems(){
        return goodItemList;
    }

    public static void clearCategories(){
        categoryList.clear();
        categoryList.trimToSize();
    }
    public static ArrayList<category> getCategories(){
        return categoryList;
    }

    public static void clearVendors(){
        vendorList.clear();
        vendorList.trimToSize();
    }
    public static ArrayList<vendor> getVendors(){
        return vendorList;
    }

    public static boolean getFlagN() {
        return primaryFlag;
    }

    public static boolean isRequestBusy() {
        return secondaryFlag;
    }

    public static AwsCallDispatcher getAwsService() {
        return awsHelper;
    }

    private Tracker tracker;

    /**
     * Synchronized so that two threads calling at once still create only one tracker. The first
     * call builds it and enables advertising-id collection; every later call returns that same
     * tracker.
     */
    public final synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
            tracker.enableAdvertisingIdCollection(true);
        }
        return tracker;
    }


    @Override
    public void attachBaseContext(Context base) {
        // Secondary dex files are installed at the earliest hook, before the framework finishes
        // attaching and before other app code loads classes.
        android.support.multidex.MultiDex.install(base);
        super.attachBaseContext(base);
    }
    /*
        Checks whether the Splash Activity has finished running, if it hasn't, it will
        move to the activity.
     */
    public final boolean ensureReady() {
        // Verify if the splash activity is running. If not, start it.
        new StringBuilder("id = ").append(startTime);
        // The result tells the caller whether the splash activity was launched, so the caller
        // knows to finish itself.
        boolean shouldFinish = false;
        if (!isReady) {
            // makeRestartActivityTask clears the current task and starts act_splash as its new
            // root.
            startActivity(Intent.makeRestartActivityTask(new Intent(this, act_splash.class).getComponent()));
            shouldFinish = true;
        }
        return shouldFinish;
    }

    public final boolean isNetworkAvailable() {

        // The ConnectivityManager is fetched once and cached in the shared static field for later
        // calls.
        if (connectivityManager == null) {
            connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // A null active network means no connection; a connecting network counts as available, as
        // does a connected one.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        instance = this;
        // Epoch milliseconds at the moment the application object was created.
        startTime = new Date().getTime();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
