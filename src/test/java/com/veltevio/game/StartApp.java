/*
 * Drives the app under Robolectric from a line script and prints each visible change as a tagged
 * line on standard output. start launches the manifest's launcher activity and grants any
 * permission it asked for. It then takes the MainActivity intent that the launcher started and
 * builds that activity inside an AppDriver. After that it runs each script line, calling settle
 * and then report after each one. report keeps the last URL, script count, toast count, dialog and
 * clipboard text in fields, so each call prints only what changed since the call before. click
 * works on the dialog that report last stored.
 */
package com.veltevio.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/**
 * Starts the app with Robolectric as Android's host: the manifest's launcher activity, INTERNET
 * granted when it asks, then MainActivity. Then it plays the page's and the player's part from the
 * file named by -Dscript, a line each: "action {json}", "back", "click text" or "wait ms", and
 * prints what the app shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDriver driver;
    /**
     * Last URL seen loaded in the WebView, kept so that report prints a page line only when the
     * URL changes.
     */
    private String url;
    /**
     * How many entries of driver.scripts have already been printed; report starts from here.
     */
    private int scripts;
    /**
     * Toast count at the previous report, so a new toast is noticed even when its text repeats.
     */
    private int toasts;
    /**
     * Newest showing dialog that report printed; click looks for its buttons here.
     */
    private AlertDialog dialog;
    /**
     * Clipboard text at the previous report, or null when the clipboard was empty.
     */
    private String clip;

    @Test
    public void start() throws Exception {
        // The start activity is taken from the manifest's launch intent, so the run follows
        // whichever class the manifest names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launch " + launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so any permission request
        // made in those steps is recorded before the next line reads it.
        Activity loader = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // This is null when the launcher asked for nothing; only then is the grant step skipped.
        ShadowActivity.PermissionsRequest asked = shadowOf(loader).getLastRequestedPermission();
        if (asked != null) {
            System.out.println("asks for " + String.join(", ", asked.requestedPermissions) + ": granted");
            AppDriver.answerPermissions(loader, true);
        }
        Intent main = null;
        // This drains every queued started-activity intent and keeps the last one that names
        // MainActivity. Draining here also keeps the launcher's intents out of the first report,
        // which reads the same queue.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                main = next;
            }
        }
        System.out.println("started " + main.getComponent().getClassName());
        // The activity is rebuilt from the intent the launcher started, so any extras the launcher
        // put on it reach MainActivity.
        driver = new AppDriver(Robolectric.buildActivity(MainActivity.class, main).setup());
        driver.settle();
        report();

        // With no -Dscript the list is empty, and only the start-up report above is printed.
        String script = System.getProperty("script", "");
        List<String> lines = script.isEmpty() ? Collections.emptyList()
                : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);
        for (String line : lines) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without being echoed.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The line splits at the first run of whitespace only. For example, "action {\"a\":
            // 1}" gives the command "action" and keeps the whole JSON, spaces included, in rest.
            String[] parts = line.split("\\s+", 2);
            String rest = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                case "back":
                    // Only a key-down event is sent; no matching key-up follows.
                    driver.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    break;
                case "click":
                    click(rest);
                    break;
                case "wait":
                    // This both sleeps in real time and moves the main looper's clock on by the
                    // same amount. Work on other threads then gets wall time, and delayed messages
                    // posted to the main thread come due and run.
                    long ms = Long.parseLong(rest);
                    Thread.sleep(ms);
                    ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
                    break;
                default:
                    // Any other first word is sent as an action with the rest as its JSON. For
                    // example, "ready" alone becomes send("ready", "{}").
                    driver.send(parts[0], rest.isEmpty() ? "{}" : rest);
            }
            // Each command is followed by settle and then report, so its effects are printed
            // before the next line runs.
            driver.settle();
            report();
        }
    }

    /**
     * Checks the positive, negative and neutral buttons of the stored dialog in that order and
     * clicks the first whose text matches exactly. It prints "no button" when nothing matches,
     * which includes the case where no dialog has been shown yet.
     */
    private void click(String text) {
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog == null ? null : dialog.getButton(which);
            if (button != null && text.contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        }
        System.out.println("no button " + text);
    }

    /**
     * Compares what the app now shows with the values held in the fields, prints one tagged line
     * for each change, and then updates the fields.
     */
    private void report() {
        String loaded = driver.webView() == null ? null : shadowOf(driver.webView()).getLastLoadedUrl();
        // A null URL is stored without printing, so the next page that loads is printed even if it
        // is the same one as before.
        if (loaded != null && !loaded.equals(url)) {
            System.out.println("page " + loaded);
        }
        url = loaded;
        // This resumes from the stored count. If two entries were printed before and the list now
        // holds four, it prints entries 2 and 3.
        for (; scripts < driver.scripts.size(); scripts++) {
            System.out.println("script " + driver.scripts.get(scripts));
        }
        // Only the count is compared, so when several toasts appear between reports only the
        // newest text is printed.
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // A dialog is printed once, when it is a new instance that is showing; a button with empty
        // text is left out of the list.
        if (latest != null && latest != dialog && latest.isShowing()) {
            StringBuilder buttons = new StringBuilder();
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                Button button = latest.getButton(which);
                if (button != null && button.getText().length() > 0) {
                    buttons.append(" [").append(button.getText()).append(']');
                }
            }
            System.out.println("dialog " + shadowOf(latest).getTitle() + " / " + shadowOf(latest).getMessage() + buttons);
            dialog = latest;
        }
        // This drains the started-activity queue. An explicit intent prints its class; an implicit
        // one prints its action and its data string.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started " + (next.getComponent() != null
                    ? next.getComponent().getClassName() : next.getAction() + " " + next.getDataString()));
        }
        ClipData primary = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Only the first clip item is read; an item with no text gives the string "null".
        String text = primary == null ? null : String.valueOf(primary.getItemAt(0).getText());
        if (text != null && !text.equals(clip)) {
            System.out.println("clipboard " + text);
        }
        clip = text;
        // This line is printed on every report while the activity is finishing, not only the first
        // time.
        if (driver.activity.isFinishing()) {
            System.out.println("finishing " + driver.activity.getClass().getSimpleName());
        }
    }
}
