/*
 * Robolectric tests drive the real MainActivity through its views. Each test starts from a freshly
 * set-up activity, types into fields by id and clicks views. It then checks the TextView text, the
 * latest toast, the latest dialog still showing, and the counters the activity keeps in the "ZMX"
 * shared preferences. Timed behaviour is checked with real sleeps followed by draining the paused
 * main looper, and process exit is caught through a temporary SecurityManager. launch() may be
 * called again mid-test to get a new activity, while preferences written by the earlier one stay
 * in place.
 */
package harm.a.com.timecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so a test can drive later lifecycle steps of the current activity, such as destroy().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        launch();
    }

    private void launch() {
        // setup() takes the activity through create, start and resume, so views are laid out
        // before any test step; calling this again replaces both fields with a new instance.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private long parse(int id) throws Exception {
        // Turns a displayed timestamp back into epoch milliseconds so tests can compare it with
        // the system clock; text not matching this pattern makes the test fail with a
        // ParseException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(text(id)).getTime();
    }

    /** Lets the clock thread post, then runs what it posted on the paused main looper. */
    private void runPosted(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static class ExitCalled extends SecurityException {
    }

    /** System.exit would end the test JVM: a SecurityManager turns it into ExitCalled. */
    private void assertExits(Runnable action) {
        // checkPermission is emptied so installing and later removing this manager, and everything
        // else the test does, stays allowed; only checkExit is turned into an exception.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }
        });
        // fail() throws an AssertionError, which the catch below does not take, so an action that
        // returns normally still fails the test.
        try {
            action.run();
            fail("the process did not exit");
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (!(cause instanceof ExitCalled) && cause.getCause() != null)
                cause = cause.getCause();
            assertTrue(cause instanceof ExitCalled);
        } finally {
            // Removed in finally so a failed check does not leave exit blocked for the tests that
            // follow.
            System.setSecurityManager(null);
        }
        // The activity is expected to have called finish() before the exit attempt.
        assertTrue(activity.isFinishing());
    }

    private String image(ImageDialog dialog) {
        ImageView image = dialog.findViewById(R.id.iv_image);
        // Robolectric's drawable shadow records the resource id the drawable was loaded from,
        // which is turned into its entry name for comparison.
        int id = shadowOf(image.getDrawable()).getCreatedFromResId();
        return activity.getResources().getResourceEntryName(id);
    }

    private ImageDialog shownDialog() {
        ImageDialog dialog = (ImageDialog) ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so it only counts while still showing;
        // otherwise null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void start_launcherOpensCalculatorScreen() {
        // The launcher intent must resolve to MainActivity, and an activity built from that intent
        // must come up with the empty "-" result and a visible add button.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("-", text(R.id.tv_result));
        assertTrue(activity.findViewById(R.id.btn_add).isShown());
    }

    @Test
    public void clock_showsNowTwiceASecondUntilDestroyed_andAgainWhenRecreated() throws Exception {
        // The clock updates arrive on the main looper, so the test waits up to 20 rounds of 100
        // ms, about two seconds, for the first text.
        for (int i = 0; i < 20 && text(R.id.tv_now).isEmpty(); i++)
            runPosted(100);
        assertTrue(Math.abs(System.currentTimeMillis() - parse(R.id.tv_now)) < 2000);
        String first = text(R.id.tv_now);
        // After more than a second the shown seconds must have changed.
        runPosted(1100);
        assertNotEquals(first, text(R.id.tv_now));

        controller.destroy();
        // These first 600 ms let anything posted before destroy run, so 'last' is the final value;
        // the following 1100 ms must bring no further change.
        runPosted(600);
        String last = text(R.id.tv_now);
        runPosted(1100);
        assertEquals(last, text(R.id.tv_now));

        launch();
        for (int i = 0; i < 20 && text(R.id.tv_now).isEmpty(); i++)
            runPosted(100);
        assertTrue(Math.abs(System.currentTimeMillis() - parse(R.id.tv_now)) < 2000);
    }

    @Test
    public void add_discountsTheSecondSpanOnly() throws Exception {
        type(R.id.et_hour_01, "1");
        type(R.id.et_min_01, "30");
        type(R.id.et_min_02, "30");
        type(R.id.et_dis, "20");
        long now = System.currentTimeMillis();
        tap(R.id.btn_add);
        // Worked example: the first span is 90 minutes and the second is 30; a discount of 20
        // leaves 24 of the second span, so 90 + 24 = 114 minutes, 1 hour 54, and the end time is
        // about now plus 114 minutes.
        assertEquals("114分钟  或  1小时54分钟", text(R.id.tv_result02));
        assertTrue(Math.abs(now + 114 * 60 * 1000 - parse(R.id.tv_result)) < 2000);
    }

    @Test
    public void subtract_takesTheSecondSpanOff_andRefusesZeroOrLess() {
        type(R.id.et_hour_01, "2");
        type(R.id.et_min_02, "30");
        tap(R.id.btn_sub);
        assertEquals("90分钟  或  1小时30分钟", text(R.id.tv_result02));

        // The second span now totals 2 hours, equal to the first, so the difference is zero and
        // must be refused with a toast, leaving both results as they were.
        String result = text(R.id.tv_result);
        type(R.id.et_hour_02, "1");
        type(R.id.et_min_02, "60");
        tap(R.id.btn_sub);
        assertEquals("玩归玩，闹归闹，别跟明哥开玩笑", ShadowToast.getTextOfLatestToast());
        assertEquals(result, text(R.id.tv_result));
        assertEquals("90分钟  或  1小时30分钟", text(R.id.tv_result02));
    }

    @Test
    public void span_isShownInMinutes_andInHoursFromAnHour() {
        // Columns: hours, minutes, seconds of the first span, then the expected span text; the
        // hour form appears from 60 minutes, and minutes are padded to two digits only when
        // seconds follow an hour.
        String[][] cases = {
                {"", "45", "", "45分钟"},
                {"", "", "30", "0分钟30秒"},
                {"1", "", "", "60分钟  或  1小时"},
                {"1", "", "5", "60分钟5秒  或  1小时00分钟5秒"},
                {"1", "2", "5", "62分钟5秒  或  1小时2分钟5秒"},
        };
        for (String[] c : cases) {
            type(R.id.et_hour_01, c[0]);
            type(R.id.et_min_01, c[1]);
            type(R.id.et_sec_01, c[2]);
            tap(R.id.btn_add);
            assertEquals(c[3], text(R.id.tv_result02));
        }
    }

    @Test
    public void rangeChecks_passTheBound_refuseOneOverWithTheFieldsToast_andNoNumber() {
        // Each row: the field, the largest value it accepts, and the toast expected when one more
        // than that is entered.
        Object[][] fields = {
                {R.id.et_hour_01, 24, "不要逗我好吗，小老弟"},
                {R.id.et_min_01, 999, "你存心来捣乱的？"},
                {R.id.et_sec_01, 60, "不支持这么算"},
                {R.id.et_hour_02, 24, "我说另请高明吧，我也是在不是谦虚"},
                {R.id.et_min_02, 999, "咱能认真点算吗？"},
                {R.id.et_sec_02, 60, "我看你就是闲的"},
        };
        for (Object[] f : fields) {
            tap(R.id.btn_clean);
            int id = (Integer) f[0];
            type(id, String.valueOf(f[1]));
            tap(R.id.btn_add);
            assertNotEquals("-", text(R.id.tv_result02));
            String result = text(R.id.tv_result02);

            type(id, String.valueOf((Integer) f[1] + 1));
            tap(R.id.btn_add);
            assertEquals(f[2], ShadowToast.getTextOfLatestToast());
            assertEquals(result, text(R.id.tv_result02));
        }
        // Each row is an hour and a discount text that must both be rejected with the no-number
        // toast.
        String[][] noNumbers = {{"", "."}, {"99999999999", ""}};
        for (String[] c : noNumbers) {
            tap(R.id.btn_clean);
            // Adding on empty fields first writes "0分钟", the value a rejected input must leave
            // unchanged.
            tap(R.id.btn_add);
            type(R.id.et_hour_01, c[0]);
            type(R.id.et_dis, c[1]);
            tap(R.id.btn_add);
            assertEquals("请输入有效的数字", ShadowToast.getTextOfLatestToast());
            assertEquals("0分钟", text(R.id.tv_result02));
        }
    }

    @Test
    public void clear_emptiesTheInputsAndDashesTheResults() {
        int[] inputs = {R.id.et_hour_01, R.id.et_min_01, R.id.et_sec_01,
                R.id.et_hour_02, R.id.et_min_02, R.id.et_sec_02, R.id.et_dis};
        for (int id : inputs)
            type(id, "1");
        tap(R.id.btn_add);
        tap(R.id.btn_clean);
        for (int id : inputs)
            assertEquals("", text(id));
        assertEquals("-", text(R.id.tv_result));
        assertEquals("-", text(R.id.tv_result02));
    }

    @Test
    public void exit_finishesAndEndsTheProcess() {
        assertExits(() -> tap(R.id.btn_exit));
    }

    @Test
    public void hiddenPictures_twoToastsThenTheirImages_keptAcrossLaunches() {
        // Each row: the label, the image shown on the first relaunch after two taps, and the image
        // shown on the relaunch after that.
        int[][] labels = {{R.id.tv_image01, R.mipmap.icon_back01, R.mipmap.icon_back03},
                {R.id.tv_image02, R.mipmap.icon_back02, R.mipmap.icon_back04}};
        String[] keys = {"01", "02"};
        for (int i = 0; i < labels.length; i++) {
            String toast = null;
            for (int tap = 1; tap <= 2; tap++) {
                tap(labels[i][0]);
                assertNotEquals(toast, ShadowToast.getTextOfLatestToast());
                toast = ShadowToast.getTextOfLatestToast();
                assertNull(shownDialog());
                // Each label's tap count is stored under its own key, "01" or "02", and grows by
                // one per tap.
                assertEquals(tap, activity.getSharedPreferences("ZMX", Context.MODE_PRIVATE).getInt(keys[i], 0));
            }
            // The stored count survives relaunching; only a new activity opens the image on the
            // next tap.
            launch();
            tap(labels[i][0]);
            assertEquals(activity.getResources().getResourceEntryName(labels[i][1]), image(shownDialog()));
            shownDialog().dismiss();
            launch();
            tap(labels[i][0]);
            assertEquals(activity.getResources().getResourceEntryName(labels[i][2]), image(shownDialog()));
            shownDialog().dismiss();
        }
    }

    @Test
    public void nameCounter_silentToTen_toastsAfter_exitsAtFourteen_showsImageFrom22() throws Exception {
        // Six silent taps bring the stored "i3" count to 10.
        for (int tap = 0; tap < 6; tap++)
            tap(R.id.tv_name);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(10, activity.getSharedPreferences("ZMX", Context.MODE_PRIVATE).getInt("i3", 0));
        String[] toasts = {"你很烦耶", "你很无聊吗？搁这一直点", "一看你就没对象，闲的", "好吧，这其实是一个退出按钮"};
        for (String toast : toasts) {
            tap(R.id.tv_name);
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        tap(R.id.tv_name);
        assertEquals("拜拜您嘞", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The exit is posted with a delay after the farewell toast, so the activity is not
        // finishing yet; waiting 700 ms and running the looper triggers it.
        assertExits(() -> {
            try {
                runPosted(700);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(15, activity.getSharedPreferences("ZMX", Context.MODE_PRIVATE).getInt("i3", 0));

        launch();
        // The count starts at 15 after the relaunch; the seven taps taking it to 22 show no
        // dialog, and the next tap does.
        for (int tap = 15; tap < 22; tap++)
            tap(R.id.tv_name);
        assertNull(shownDialog());
        tap(R.id.tv_name);
        assertEquals("icon_lulu", image(shownDialog()));
        // With the count set to 34 directly, the next tap must still show icon_lulu and leave the
        // stored count at 34.
        activity.getSharedPreferences("ZMX", Context.MODE_PRIVATE).edit().putInt("i3", 34).commit();
        shownDialog().dismiss();
        tap(R.id.tv_name);
        assertEquals("icon_lulu", image(shownDialog()));
        assertEquals(34, activity.getSharedPreferences("ZMX", Context.MODE_PRIVATE).getInt("i3", 0));
    }

    @Test
    public void imageDialog_fullWidthAndHeight_closesOnTap() {
        // Presetting "01" to 3 skips the two toasts, so the first tap opens the dialog.
        activity.getSharedPreferences("ZMX", Context.MODE_PRIVATE).edit().putInt("01", 3).commit();
        tap(R.id.tv_image01);
        ImageDialog dialog = shownDialog();
        assertTrue(dialog.isShow());
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog window must span the display's full width and match its parent's height.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), lp.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, lp.height);
        dialog.findViewById(R.id.iv_image).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(dialog.isShow());
    }
}
