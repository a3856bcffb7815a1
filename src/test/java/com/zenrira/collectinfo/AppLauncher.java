/*
 * A command-line entry that looks for a server at the configured address, starts StubServer when
 * none answers, then runs the nested Run class through JUnit. Run launches the package's launcher
 * activity under Robolectric and loops until a time limit: it idles the main looper, follows
 * started activities onto its own stack, drops finished ones, and prints a screen's visible texts
 * once they hold still. The process exits with 0 only on success, after stopping any stub it
 * started.
 */
package com.zenrira.collectinfo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test): starts the stub server unless one answers at the set address, then launches
 * the manifest's launcher activity under Robolectric, as Android would, and prints each screen it reaches.
 * System properties: collectinfo.server (host:port, default 127.0.0.1:8340), account, password, seconds (default 20).
 */
public class AppLauncher {

    public static void main(String[] args) {
        String address = System.getProperty("collectinfo.server", "127.0.0.1:8340");
        // Writes the resolved address back, so code reading the property sees it even when the
        // default was used.
        System.setProperty("collectinfo.server", address);
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        String host = address.substring(0, address.lastIndexOf(':'));
        int port = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
        StubServer server = null;
        try (Socket socket = new Socket()) {
            // Waits at most 500 ms; any failure, refused or timed out, counts as no server and
            // starts the stub on the same port.
            socket.connect(new InetSocketAddress(host, port), 500);
            System.out.println("== server already answers at " + address);
        } catch (Exception e) {
            server = StubServer.start(port);
            System.out.println("== stub server started at " + address);
        }
        // Running through JUnit lets RobolectricTestRunner set up the Android environment that Run
        // needs.
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        if (server != null) {
            server.stop();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        /**
         * Last text printed per activity, so an unchanged screen is not printed twice.
         */
        private final Map<Activity, String> printed = new LinkedHashMap<>();
        private int toasts;

        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            String account = System.getProperty("account");
            if (account != null && !account.isEmpty()) {
                launch.putExtra("account", account);
                launch.putExtra("password", System.getProperty("password", ""));
            }
            List<Activity> stack = new ArrayList<>();
            stack.add(start(launch));
            // Deadline in milliseconds from the seconds property, 20 by default: 20 gives now plus
            // 20000.
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 20);
            String candidate = null;
            long stableSince = 0;
            while (System.currentTimeMillis() < end && !stack.isEmpty()) {
                // Runs the work posted to the main looper so the screen reflects it before it is
                // read.
                shadowOf(Looper.getMainLooper()).idle();
                printToasts();
                Activity top = stack.get(stack.size() - 1);
                // Starts through the application are checked before those from the top activity.
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next == null) {
                    next = shadowOf(top).getNextStartedActivity();
                }
                // An intent naming a component is launched and pushed; the loop restarts at once,
                // skipping the stability check for this pass.
                if (next != null && next.getComponent() != null) {
                    stack.add(start(next));
                    candidate = null;
                    continue;
                } else if (next != null) {
                    System.out.println("== intent sent outside the app: " + next);
                }
                // Walks from the top down so removing an entry does not shift those not yet
                // visited.
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (stack.get(i).isFinishing()) {
                        System.out.println("== finished: " + stack.remove(i).getClass().getSimpleName());
                        candidate = null;
                    }
                }
                if (stack.isEmpty()) {
                    break;
                }
                top = stack.get(stack.size() - 1);
                String screen = describe(top);
                // A screen prints once its text has stayed the same for over 1.5 s and differs
                // from what was last printed for that activity; any change restarts the timer.
                if (!screen.equals(candidate)) {
                    candidate = screen;
                    stableSince = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - stableSince > 1500 && !screen.equals(printed.get(top))) {
                    printed.put(top, screen);
                    System.out.println(screen);
                }
                Thread.sleep(50);
            }
            printToasts();
        }

        private Activity start(Intent intent) throws Exception {
            ComponentName component = intent.getComponent();
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            System.out.println("== start " + type.getSimpleName() + (intent.getExtras() != null ? " " + new ArrayList<>(intent.getExtras().keySet()) : ""));
            // setup drives the activity through create, start, resume and making it visible.
            return Robolectric.buildActivity(type, intent).setup().get();
        }

        private void printToasts() {
            // Only the latest toast's text is printed, so several toasts in one pass print as one
            // line.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            }
        }

        private String describe(Activity activity) {
            StringBuilder out = new StringBuilder("== screen " + activity.getClass().getSimpleName() + "\n");
            collect(activity.getWindow().getDecorView(), out);
            // The latest dialog from anywhere in the app is added while showing, even if another
            // activity opened it.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
                out.append("   [dialog]\n");
                collect(dialog.getWindow().getDecorView(), out);
            }
            return out.toString();
        }

        private void collect(View view, StringBuilder out) {
            // A hidden view ends the walk for its whole subtree, so nothing below it is visited.
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                // Blank texts are skipped and line breaks become spaces, giving one line per text.
                if (text != null && text.toString().trim().length() > 0) {
                    out.append("   ").append(text.toString().trim().replace('\n', ' ')).append('\n');
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collect(group.getChildAt(i), out);
                }
            }
        }
    }
}
