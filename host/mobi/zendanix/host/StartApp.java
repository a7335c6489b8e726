/*
 * The start command, Robolectric as the Android host; not in surefire's default run, and run in
 * Maven's own JVM (pom profile "start"), so an app's System.exit ends the run as it ends a process:
 * mvn -B -q test -Dtest=StartApp -Dsteps="float_window_nor mio_confirm_btn=6 ic_launcher"
 * Steps: NAME taps view R.drawable.NAME, NAME=text types into it, confirm / cancel answer the
 * dialog on screen, back presses back. Prints toasts, dialogs, changed button texts, float view.
 */
package mobi.zendanix.host;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.yxymf.net.mi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import mobi.zendanix.TestSupport;
import mobi.zendanix.integrate.channeldemo.MyActivity;
import standin.statserver.StatServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs as one JUnit test: start launches MyActivity, then plays each step from the steps system
 * property, printing after launch and after every step only what changed since the last report.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Kept so finishAsHost can run pause, stop and destroy on the same activity the steps drove.
     */
    private ActivityController<MyActivity> controller;
    private MyActivity activity;
    /**
     * Last text seen per view entry name, filled at launch and overwritten by each walk, so a
     * button is printed only when its text differs from the previous report.
     */
    private final Map<String, String> texts = new HashMap<>();
    /**
     * Number of toasts already printed; report starts from this index and advances it, so each
     * toast is printed once (dialogs below work the same way).
     */
    private int toasts;
    private int dialogs;
    private ViewGroup decor;
    /**
     * Decor children right after launch; a larger count later is read as the float view being up,
     * e.g. 1 child at launch and 2 after a step prints float view shown.
     */
    private int decorViews;
    private boolean floatShown;

    @Test
    public void start() throws Exception {
        // Stopped in the finally block whether the steps end, throw or return early through
        // finishAsHost.
        StatServer server = TestSupport.startServer();
        try {
            System.out.println("launching MyActivity: create, start, resume");
            // visible attaches the window, which the decor child count and walk rely on.
            controller = Robolectric.buildActivity(MyActivity.class).create().start().resume().visible();
            activity = controller.get();
            decor = (ViewGroup) activity.getWindow().getDecorView();
            decorViews = decor.getChildCount();
            System.out.println("MyActivity resumed, layout:");
            walk(activity.findViewById(android.R.id.content), true);
            TestSupport.settle();
            report();
            // A missing or blank property splits to one empty string, so the loop runs once,
            // performs nothing and still checks whether the activity is finishing.
            for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
                if (!step.isEmpty()) {
                    System.out.println("> " + step);
                    perform(step);
                    TestSupport.settle();
                    report();
                }
                // Tested after every token, empty ones too: once the activity is finishing, for
                // example after an exit dialog is confirmed, the host teardown runs and later
                // steps are dropped.
                if (activity.isFinishing()) {
                    finishAsHost();
                    return;
                }
            }
        } finally {
            server.stop();
        }
    }

    private void perform(String step) {
        // Taken before the step so confirm and cancel only answer a dialog still showing; with
        // none, confirm falls through to the R.drawable lookup and usually prints no confirm on
        // screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // For mio_confirm_btn=6 the name is mio_confirm_btn and the text 6; for ic_launcher the
        // name equals the step, so the view is clicked.
        String name = step.split("=")[0];
        if (step.matches("confirm|cancel") && dialog != null && dialog.isShowing()) {
            dialog.getButton(step.equals("confirm")
                    ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        } else if (step.equals("back")) {
            activity.onBackPressed();
        } else if (!ReflectionHelpers.hasField(R.drawable.class, name)) {
            say("no " + name + " on screen");
        } else {
            View view = activity.findViewById(ReflectionHelpers.<Integer>getStaticField(R.drawable.class, name));
            if (name.equals(step)) {
                view.performClick();
            } else {
                ((TextView) view).setText(step.substring(name.length() + 1));
            }
        }
    }

    private void report() {
        var shown = shadowOf(activity.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            say("toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
        }
        var shownDialogs = ShadowDialog.getShownDialogs();
        for (; dialogs < shownDialogs.size(); dialogs++) {
            AlertDialog dialog = (AlertDialog) shownDialogs.get(dialogs);
            // Title and message come from the shadow; each button that exists and is visible is
            // appended in positive, negative, neutral order, as in dialog: T | M [OK] [Cancel].
            String line = "dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage();
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE,
                    AlertDialog.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    line += " [" + button.getText() + "]";
                }
            }
            say(line);
        }
        walk(activity.findViewById(android.R.id.content), false);
        // True when the last printed state differs from whether the decor now has more children
        // than at launch; the state flips and the change is printed.
        if (floatShown != decor.getChildCount() > decorViews) {
            floatShown = !floatShown;
            say(floatShown ? "float view shown" : "float view hidden");
        }
    }

    /** At launch prints the views, later the buttons whose text changed. */
    private void walk(View view, boolean launch) {
        // Views without an id and the content root are not printed, since getResourceEntryName
        // needs a resource id; their children are still walked.
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            String name = activity.getResources().getResourceEntryName(view.getId());
            String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
            if (launch) {
                texts.put(name, text);
                say(view.getClass().getSimpleName() + " " + name + ": " + text);
            } else if (view instanceof Button && !text.equals(texts.put(name, text))) {
                say("button " + name + ": " + text);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            walk(((ViewGroup) view).getChildAt(i), launch);
        }
    }

    private static void say(String line) {
        System.out.println("  " + line);
    }

    /** Pause, stop, destroy as the host does; an app's System.exit there ends the run. */
    private void finishAsHost() {
        System.out.println("finishing: pause, stop, destroy");
        // Runs only if the JVM shuts down while registered, that is, if teardown calls
        // System.exit; removed after destroy so a normal end prints nothing.
        Thread hook = new Thread(() -> System.out.println("app process ended: System.exit"));
        Runtime.getRuntime().addShutdownHook(hook);
        controller.pause().stop().destroy();
        Runtime.getRuntime().removeShutdownHook(hook);
        // Prints the toasts, dialogs and float view removal that the teardown itself caused.
        report();
        System.out.println("MyActivity destroyed");
    }
}
