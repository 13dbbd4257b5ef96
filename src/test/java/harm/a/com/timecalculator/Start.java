/*
 * Runs MainActivity interactively under Robolectric by wrapping the whole session in a single
 * JUnit test. main starts Host through JUnitCore. Host.run drives the views from standard input
 * until it closes, and the process exit code reports whether that run failed.
 */
package harm.a.com.timecalculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric is this app's host here, and this launcher does the host's part. It runs
 * the real MainActivity, prints the screen (each view with an id, by its id name, with its text or
 * image), then reads standard input a line at a time: "id text" types the text into that field,
 * "id" taps that view, in the image dialog while it shows or else on the screen. After each line it
 * prints the screen and any new toast. Between lines it runs the main thread's posted work.
 */
public class Start {

    /**
     * Robolectric's environment only exists inside its test runner, so the interactive host is run
     * as a test and its failures are printed here.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {

        private Activity activity;
        /**
         * Number of toasts already printed, so each new toast is reported once.
         */
        private int toasts;

        @Test
        public void run() throws Exception {
            final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
            // Reading stdin blocks, so it happens on its own thread and the loop below can keep
            // the main looper running between inputs.
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = in.readLine()) != null)
                        lines.add(line.trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Daemon, so a read still waiting on stdin does not keep the JVM alive.
            reader.setDaemon(true);
            reader.start();

            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            print();
            while (true) {
                // The 100 ms timeout lets the looper be idled regularly even with no input, so
                // posted work such as timed updates keeps running.
                String line = lines.poll(100, TimeUnit.MILLISECONDS);
                shadowOf(Looper.getMainLooper()).idle();
                // The session ends only once stdin is closed and every queued line has been
                // handled.
                if (line == null && !reader.isAlive() && lines.isEmpty())
                    return;
                if (line == null || line.isEmpty())
                    continue;
                // Limit 2 keeps spaces inside the text: "et_dis 1 2" types "1 2" into et_dis.
                String[] parts = line.split(" ", 2);
                View view = find(parts[0]);
                if (view == null)
                    System.out.println("no view " + parts[0]);
                else if (parts.length > 1)
                    ((TextView) view).setText(parts[1]);
                else
                    view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                print();
            }
        }

        private Dialog shownDialog() {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() ? dialog : null;
        }

        private View find(String name) {
            // getIdentifier returns 0 for an unknown id name.
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            if (id == 0)
                return null;
            // The showing dialog is searched first, so an id found there takes precedence over the
            // screen.
            View view = shownDialog() != null ? shownDialog().findViewById(id) : null;
            return view != null ? view : activity.findViewById(id);
        }

        private void print() {
            System.out.println("----");
            print(activity.findViewById(android.R.id.content));
            if (shownDialog() != null)
                print(shownDialog().getWindow().getDecorView());
            // Compares against the stored count so only toasts shown since the last print are
            // reported.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }

        private void print(View view) {
            int id = view.getId();
            // Only ids from the app's own package are named, skipping views that have framework
            // ids; children are still visited.
            if (id != View.NO_ID && activity.getPackageName().equals(activity.getResources().getResourcePackageName(id))) {
                String name = activity.getResources().getResourceEntryName(id);
                if (view instanceof TextView)
                    System.out.println(name + ": " + ((TextView) view).getText());
                else if (view instanceof ImageView)
                    System.out.println(name + ": " + activity.getResources().getResourceEntryName(
                            shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()));
            }
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    print(((ViewGroup) view).getChildAt(i));
        }
    }
}
