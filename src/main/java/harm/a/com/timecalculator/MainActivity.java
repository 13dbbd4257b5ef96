/*
 * A time calculator screen that adds or subtracts two hour/minute/second durations, with an
 * optional percentage discount on the second one. The result is shown as the clock time that far
 * from now and as a count of minutes. A background thread refreshes a clock label twice a second
 * until the isStart flag is cleared. Three text views act as hidden tap targets. Their tap counts
 * are stored in SharedPreferences, so the toasts and images they show keep advancing across
 * launches. One ImageDialog instance is reused for every picture.
 */
package harm.a.com.timecalculator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {

    private TextView tv_now, tv_result, tv_result02;
    private EditText et_hour_01, et_min_01, et_sec_01;
    private EditText et_hour_02, et_min_02, et_sec_02;
    private EditText et_dis;
    /**
     * Each instance's own flag, so a recreated screen ticks again. Clearing it ends the ticker
     * thread's loop.
     */
    private boolean isStart = true;
    /**
     * Created once in initView and reused for every image, so each show call replaces the picture
     * in the same dialog.
     */
    private ImageDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initView must run before startTime, because the first tick writes to tv_now. sp must be
        // set before any tap reaches onImage.
        initView();
        sp = getSharedPreferences("ZMX", MODE_PRIVATE);
        startTime();
    }

    /**
     * The loop checks isStart only between sleeps, so after the flag is cleared the thread can
     * still post one more tick. A caught exception, such as an interrupted sleep, is printed and
     * the loop continues.
     */
    private void startTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isStart) {
                    try {
                        showNowTime();
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Called from the ticker thread, so the label update is posted to the UI thread, where views
     * may be changed.
     */
    private void showNowTime() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_now.setText(DateUtils.getCurrentDateTime());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag here is what ends the ticker thread when the screen is destroyed.
        isStart = false;
    }

    private void initView() {
        tv_now = findViewById(R.id.tv_now);
        tv_result = findViewById(R.id.tv_result);
        tv_result02 = findViewById(R.id.tv_result02);
        et_hour_01 = findViewById(R.id.et_hour_01);
        et_min_01 = findViewById(R.id.et_min_01);
        et_sec_01 = findViewById(R.id.et_sec_01);
        et_hour_02 = findViewById(R.id.et_hour_02);
        et_min_02 = findViewById(R.id.et_min_02);
        et_sec_02 = findViewById(R.id.et_sec_02);
        et_dis = findViewById(R.id.et_dis);
        dialog = new ImageDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shared click handler. btn_clean resets every field and puts "-" in both results. btn_add
     * adds the durations, and any other view subtracts the second duration from the first.
     */
    public void onStart(View v) {
        if (v.getId() == R.id.btn_clean) {
            et_hour_01.setText("");
            et_min_01.setText("");
            et_sec_01.setText("");
            et_hour_02.setText("");
            et_min_02.setText("");
            et_sec_02.setText("");
            et_dis.setText("");
            tv_result.setText("-");
            tv_result02.setText("-");
        } else {
            final String hour01 = et_hour_01.getText().toString();
            final String min01 = et_min_01.getText().toString();
            final String sec01 = et_sec_01.getText().toString();
            final String hour02 = et_hour_02.getText().toString();
            final String min02 = et_min_02.getText().toString();
            final String sec02 = et_sec_02.getText().toString();
            final String dis = et_dis.getText().toString();
            // A blank discount field leaves the factor at 1, so the second duration is used
            // unchanged.
            double discount = 1;
            int h1, m1, s1, h2, m2, s2;
            try {
                // The field is read as a percentage off. For example, "20" gives 1 - 20/100 = 0.8.
                if (!TextUtils.isEmpty(dis.trim()))
                    discount = 1 - (Double.parseDouble(dis) / 100);
                // Each blank or whitespace-only field counts as 0. A parsed value above its limit
                // (hours 24, minutes 999, seconds 60) shows a toast and returns before any result
                // is changed.
                if (TextUtils.isEmpty(hour01.trim()))
                    h1 = 0;
                else {
                    h1 = Integer.parseInt(hour01);
                    if (h1 > 24) {
                        Toast.makeText(this, "不要逗我好吗，小老弟", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (TextUtils.isEmpty(min01.trim()))
                    m1 = 0;
                else {
                    m1 = Integer.parseInt(min01);
                    if (m1 > 999) {
                        Toast.makeText(this, "你存心来捣乱的？", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (TextUtils.isEmpty(sec01.trim()))
                    s1 = 0;
                else {
                    s1 = Integer.parseInt(sec01);
                    if (s1 > 60) {
                        Toast.makeText(this, "不支持这么算", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (TextUtils.isEmpty(hour02.trim()))
                    h2 = 0;
                else {
                    h2 = Integer.parseInt(hour02);
                    if (h2 > 24) {
                        Toast.makeText(this, "我说另请高明吧，我也是在不是谦虚", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (TextUtils.isEmpty(min02.trim()))
                    m2 = 0;
                else {
                    m2 = Integer.parseInt(min02);
                    if (m2 > 999) {
                        Toast.makeText(this, "咱能认真点算吗？", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (TextUtils.isEmpty(sec02.trim()))
                    s2 = 0;
                else {
                    s2 = Integer.parseInt(sec02);
                    if (s2 > 60) {
                        Toast.makeText(this, "我看你就是闲的", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            } catch (NumberFormatException e) {
                // Text that is no number, such as a lone decimal point or digits past the int
                // range, shows a toast and leaves the results unchanged.
                Toast.makeText(this, "请输入有效的数字", Toast.LENGTH_SHORT).show();
                return;
            }
            // Taken before the arithmetic, so the clock result is based on the moment of the
            // click.
            long nowTime = System.currentTimeMillis();
            // The input limits keep each sum inside int range: at most 86,400,000 + 59,940,000 +
            // 60,000 ms before the widening to long.
            long time01 = h1 * 60 * 60 * 1000 + m1 * 60 * 1000 + s1 * 1000;
            // Only the second duration is discounted, and the cast drops any fractional
            // millisecond. For example, 45 min × 0.8 gives 2,160,000 ms, which is 36 min.
            long time02 = (long) ((h2 * 60 * 60 * 1000 + m2 * 60 * 1000 + s2 * 1000) * discount);
            StringBuilder result01 = new StringBuilder();
            StringBuilder result02 = new StringBuilder();
            long result;
            if (v.getId() == R.id.btn_add) {
                result = time01 + time02;
            } else {
                // Subtraction must leave a positive result, so equal durations are rejected as
                // well as a larger second one.
                if (time01 <= time02) {
                    Toast.makeText(this, "玩归玩，闹归闹，别跟明哥开玩笑", Toast.LENGTH_SHORT).show();
                    return;
                }
                result = time01 - time02;
            }
            // The first result is the wall-clock time that lies result milliseconds after the
            // click, formatted by DateUtils.
            tv_result.setText(DateUtils.format(nowTime + result));
            // h1, m1 and s1 are reused to split result into whole hours, the minutes left over and
            // the seconds left over.
            h1 = (int) (result / (60 * 60 * 1000));
            result = result % (60 * 60 * 1000);
            m1 = (int) (result / (60 * 1000));
            s1 = (int) (result % (60 * 1000) / 1000);
            while (s1 >= 60) {
                s1 = s1 - 60;
                m1++;
            }
            while (m1 >= 60) {
                m1 = m1 - 60;
                h1++;
            }
            // The first form always counts total minutes, with seconds added only when they are
            // non-zero. For example, 7,560,000 ms gives "126分钟".
            result01.append(h1 * 60 + m1).append("分钟");
            if (s1 != 0)
                result01.append(s1).append("秒");
            // Under one hour only the minutes form is shown. For example, 1h30m minus 36 min
            // leaves 54 min, which shows "54分钟".
            if (h1 == 0) {
                tv_result02.setText(result01);
            } else {
                result02.append(h1).append("小时");
                if (m1 != 0)
                    result02.append(m1).append("分钟");
                if (s1 != 0) {
                    // When there are seconds but no leftover minutes, "00分钟" keeps the minutes
                    // slot. For example, 1h 0m 5s gives "1小时00分钟5秒".
                    if (m1 == 0)
                        result02.append("00分钟");
                    result02.append(s1).append("秒");
                }
                // Example: 1h30m plus 36 min is 2h6m, shown as "126分钟  或  2小时6分钟".
                tv_result02.setText(result01 + "  或  " + result02);
            }
        }

    }


    /**
     * The flag is cleared first so the ticker stops. System.exit(0) then ends the whole process,
     * not just this activity.
     */
    public void onExit(View v) {
        isStart = false;
        finish();
        System.exit(0);
    }

    /**
     * Assigned in onCreate and read only by onImage, which holds the tap counters under the keys
     * "01", "02" and "i3".
     */
    private SharedPreferences sp;

    /**
     * commit writes synchronously, which is why the lint warning is suppressed. It also means each
     * counter is stored before the delayed exit at count 14 ends the process.
     */
    @SuppressLint("ApplySharedPref")
    public void onImage(View v) {
        // The counters for the first two views start at 0 when missing. "i3" starts at 4, so on a
        // fresh install six silent taps (4 to 9) come before the first toast at count 10.
        int clicks01 = sp.getInt("01", 0);
        int clicks02 = sp.getInt("02", 0);
        int count = sp.getInt("i3", 4);
        switch (v.getId()) {
            case R.id.tv_image01:
                // On taps 1 and 2 this view shows a toast and stores the new count. Tap 3 adds
                // image 1 and stores 3. From then on every tap shows image 3, and the counter
                // stays at 3.
                if (clicks01 == 0) {
                    sp.edit().putInt("01", ++clicks01).commit();
                    Toast.makeText(this, "爪子拿开，这是你能点的吗", Toast.LENGTH_SHORT).show();
                } else if (clicks01 == 1) {
                    sp.edit().putInt("01", ++clicks01).commit();
                    Toast.makeText(this, "再点下去，后果不是你能承当的", Toast.LENGTH_SHORT).show();
                } else if (clicks01 < 3) {
                    Toast.makeText(this, "看到这张图，就是我的人了", Toast.LENGTH_SHORT).show();
                    dialog.show(1);
                    sp.edit().putInt("01", ++clicks01).commit();
                } else {
                    dialog.show(3);
                }
                break;
            case R.id.tv_image02:
                // Follows the same three-step pattern as the first view, with images 2 and then 4.
                if (clicks02 == 0) {
                    sp.edit().putInt("02", ++clicks02).commit();
                    Toast.makeText(this, "别点了，什么都没有", Toast.LENGTH_SHORT).show();
                } else if (clicks02 == 1) {
                    sp.edit().putInt("02", ++clicks02).commit();
                    Toast.makeText(this, "差不多得了", Toast.LENGTH_SHORT).show();
                } else if (clicks02 < 3) {
                    Toast.makeText(this, "既然看到了图，加个村子不？", Toast.LENGTH_SHORT).show();
                    dialog.show(2);
                    sp.edit().putInt("02", ++clicks02).commit();
                } else {
                    dialog.show(4);
                }
                break;
            case R.id.tv_name:
                // Below 10 the tap only increments the stored count. Each step from 10 to 33
                // stores the next count and shows its own toast, and from 22 on it also opens
                // image 5.
                if (count < 10) {
                    sp.edit().putInt("i3", ++count).commit();
                } else if (count == 10) {
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "你很烦耶", Toast.LENGTH_SHORT).show();
                } else if (count == 11) {
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "你很无聊吗？搁这一直点", Toast.LENGTH_SHORT).show();
                } else if (count == 12) {
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "一看你就没对象，闲的", Toast.LENGTH_SHORT).show();
                } else if (count == 13) {
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "好吧，这其实是一个退出按钮", Toast.LENGTH_SHORT).show();
                } else if (count == 14) {
                    // At count 14 the counter is stored as 15 before the exit, so the next launch
                    // continues at the following message. The 500 ms delay gives the toast time to
                    // appear before finish and System.exit run on the UI thread.
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "拜拜您嘞", Toast.LENGTH_SHORT).show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                    System.exit(0);
                                }
                            });
                        }
                    }).start();
                } else if (count == 15) {
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "小伙子还挺倔", Toast.LENGTH_SHORT).show();
                } else if (count == 16) {
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "猪撞树上，你撞猪上了吧", Toast.LENGTH_SHORT).show();
                } else if (count == 17) {
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "……", Toast.LENGTH_SHORT).show();
                } else if (count == 18) {
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "你还想怎样", Toast.LENGTH_SHORT).show();
                } else if (count == 19) {
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "你很机车耶", Toast.LENGTH_SHORT).show();
                } else if (count == 20) {
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "我真没什么好东西了", Toast.LENGTH_SHORT).show();
                } else if (count == 21) {
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "这是你逼我的", Toast.LENGTH_SHORT).show();
                } else if (count == 22) {
                    // Counts 22 to 33 each pair a long toast with image 5 and advance the counter
                    // by one.
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "那就让你看看世界上最好看的鹿鹿吧", Toast.LENGTH_LONG).show();
                    dialog.show(5);
                } else if (count == 23) {
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "青雨桃灼真绝色，花开时节动京城", Toast.LENGTH_LONG).show();
                    dialog.show(5);
                } else if (count == 24) {
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "回眸一笑百媚生，六宫粉黛无颜色", Toast.LENGTH_LONG).show();
                    dialog.show(5);
                } else if (count == 25) {
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "淡眉如秋水，玉肌伴轻风", Toast.LENGTH_LONG).show();
                    dialog.show(5);
                } else if (count == 26) {
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "疑是仙女下凡来，回眸一笑胜星华", Toast.LENGTH_LONG).show();
                    dialog.show(5);
                } else if (count == 27) {
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "明眸流转，巧笑嫣然，顾盼生辉", Toast.LENGTH_LONG).show();
                    dialog.show(5);
                } else if (count == 28) {
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "手如柔荑，肤如凝脂", Toast.LENGTH_LONG).show();
                    dialog.show(5);
                } else if (count == 29) {
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "领如蝤蛴，齿如瓠犀", Toast.LENGTH_LONG).show();
                    dialog.show(5);
                } else if (count == 30) {
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "螓首蛾眉，巧笑倩兮，美目盼兮", Toast.LENGTH_LONG).show();
                    dialog.show(5);
                } else if (count == 31) {
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "✿✿ヽ(°▽°)ノ✿", Toast.LENGTH_LONG).show();
                    dialog.show(5);
                } else if (count == 32) {
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "ξ( ✿＞◡❛)", Toast.LENGTH_LONG).show();
                    dialog.show(5);
                } else if (count == 33) {
                    sp.edit().putInt("i3", ++count).commit();
                    Toast.makeText(this, "ヾ(✿ﾟ▽ﾟ)ノ", Toast.LENGTH_LONG).show();
                    dialog.show(5);
                } else {
                    // From 34 on, the counter is no longer changed, and every tap only reopens
                    // image 5.
                    dialog.show(5);
                }
                break;
            default:
                break;
        }
    }

}
