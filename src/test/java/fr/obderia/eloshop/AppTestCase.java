package fr.obderia.eloshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import fr.obderia.eloshop.api.data.AccountInfo;
import fr.obderia.eloshop.api.data.Shop;
import fr.obderia.eloshop.manager.AccountManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.androidquery.util.AQUtility;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopapi.ShopApiServer;

/**
 * Starts the shop API stand-in, resets it and the app's singletons before each test, and drives
 * the app as the host does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ShopApiServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetServerAndApp() throws Exception {
        server = ShopApiServer.start();
        server.data().reset();
        // android-query keeps its file cache in one folder for the whole run.
        File[] cached = AQUtility.getCacheDir(RuntimeEnvironment.getApplication()).listFiles();
        for (File file : cached == null ? new File[0] : cached) file.delete();
        String[][] statics = {
                {"fr.obderia.eloshop.manager.AccountManager", "singleton"},
                {"fr.obderia.eloshop.manager.FavoriteManager", "singleton"},
                {"fr.obderia.eloshop.manager.OfferManager", "sSingleton"},
                {"fr.obderia.eloshop.manager.ShopManager", "sSingleton"},
                {"fr.obderia.eloshop.manager.GameManager", "sSingleton"},
                {"com.sromku.simple.fb.SimpleFacebook", "sInstance"},
                {"fr.obderia.eloshop.services.IBeaconService", "sStarted"},
                {"fr.obderia.eloshop.services.IBeaconService", "sCurrentInstance"},
                {"fr.obderia.eloshop.services.IBeaconService", "sCurrentPendingIntent"},
                {"fr.obderia.eloshop.api.APIPushRegister", "sIsOnRegister"}};
        for (String[] field : statics) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? (Object) false : null);
        }
    }

    /**
     * Launches the app past its first start (the tutorial) unless firstStart.
     */
    protected MainActivity launch(boolean firstStart) {
        if (!firstStart) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(MainFragment.FIRST_TIME, false).commit();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** The host's part of a rotation: the activity is made again from its saved state. */
    protected void rotate() {
        controller.recreate();
        activity = controller.get();
        idle();
    }

    /** Launches the app with an account already made on the server (client 1 of the data). */
    protected MainActivity launchWithAccount() {
        AccountInfo info = new fr.obderia.eloshop.api.data.AccountInfo();
        info.id_client = 1;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AccountManager.ACCOUNT_PREFERENCE, new Gson().toJson(info)).commit();
        launch(false);
        waitForAccountAndShops();
        return activity;
    }

    /** Taps the row of the shop list that shows this shop, and waits for its detail. */
    protected DetailFragment openShopFromList(String name) {
        ListView list = (ListView) activity.findViewById(R.id.listList);
        waitFor("shops", () -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Shop) list.getAdapter().getItem(i)).nom.equals(name)) shadowOf(list).performItemClick(i);
        }
        waitFor("detail of " + name, () -> top() instanceof DetailFragment);
        return (DetailFragment) top();
    }

    protected View find(int id) {
        return activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The list of a section built in code (favourites, offers, help): the row under its title. */
    protected ListView sectionList() {
        return (ListView) ((ViewGroup) ((ViewGroup) find(R.id.main_fragmentPlaceHolder)).getChildAt(0)).getChildAt(1);
    }

    /** Waits for the account refresh that a start with an account makes, and for the shops. */
    protected void waitForAccountAndShops() {
        waitFor("account", () -> AccountManager.getSingleton(activity).getData().email.length() > 0);
        waitFor("shops", () -> ((ListView) find(R.id.listList)).getCount() > 0);
    }

    /** Taps a row of the drawer (position 0 is its scan button). */
    protected void openSection(int position) {
        ListView drawer = (ListView) find(R.id.left_drawer);
        shadowOf(drawer).performItemClick(position);
        idle();
    }

    protected static void clickAlertButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (answers from the stand-in arrive there). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected Fragment top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        Fragment found = null;
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible() && fragment.getId() == R.id.placeholder_content) found = fragment;
        }
        return found;
    }

    protected static String latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Whether a waiter (UIHelper's progress dialog) is on the screen. */
    protected static boolean waiterShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) return true;
        }
        return false;
    }

    protected static void dismissAlerts() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) dialog.dismiss();
        ShadowAlertDialog.reset();
    }

    /** The texts of every visible TextView below root, in order. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    protected String screen() {
        return String.join(" | ", texts(activity.getWindow().getDecorView()));
    }
}
