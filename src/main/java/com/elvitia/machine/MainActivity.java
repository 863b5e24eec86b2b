/*
 * Drives the home screen. Each onResume reloads the "cmd" config and rebuilds the grid of feature
 * tiles from its flags. It also starts a thread that posts a message every second to a main-thread
 * Handler to redraw the clock, and sends a one-byte command on the sensor serial port; onPause
 * stops that thread and sends a different byte. A LiveDataBus "play_wecome" event plays the
 * welcome sound. Five taps on the logo within three seconds open the settings screen.
 */
package com.elvitia.machine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import com.elvitia.machine.adapter.ItemAdapter;
import com.elvitia.machine.bean.CMD;
import com.elvitia.machine.bean.ViewBean;
import com.elvitia.machine.databinding.ActivityMainBinding;
import com.elvitia.machine.face_model.BaseActivity;
import com.elvitia.machine.serial.SerialManager;
import com.elvitia.machine.utils.LiveDataBus;
import com.elvitia.machine.utils.Util;
import com.elvitia.machine.view.CommonPopupWindow;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity {


    ActivityMainBinding binding;
    private Thread thread;
    private CMD cmd;
    private MediaPlayer mediaPlayer;

    @Override
    public String getClassName() {
        return MainActivity.class.getName();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Observed with the activity as owner; each event releases any current player and creates
        // a new one, so a repeated event restarts the sound from the beginning.
        LiveDataBus.getInstance().with("play_wecome", Boolean.class).observe(this, aBoolean -> {
            removeMediaPlayer();
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(this, R.raw.wecome);
            }
            mediaPlayer.start();
        });
    }
    /**
     * Nulling the field after release lets the next event create a fresh player; when the field is
     * already null nothing happens.
     */
    private void removeMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        // A new ticker is started on every resume and is interrupted in onPause, so at most one
        // runs while the screen is in front.
        thread = new TimeThread();
        thread.start();
        String cmdStr = MyApp.getMmkv().decodeString("cmd");
        Gson gson = new Gson();

        // Reloading on each resume means config changes saved elsewhere show up when returning to
        // this screen.
        cmd = gson.fromJson(cmdStr, CMD.class);
        binding.banquanTv.setText(cmd.getBanquan());
        initView();
        // 通过串口向传感器发送指令
        byte[] close1 = new byte[1];
        close1[0] = (byte) 0xB1;
        // `portSensor` comes from BaseActivity; 0xB1 is sent here and 0xA1 on pause.
        SerialManager.getInstance().send(portSensor, close1);
    }

    @Override
    protected void onPause() {
        Log.e("TAG", "onPause: ");

        // interrupt() wakes the ticker's sleep with InterruptedException, which makes run()
        // return.
        if (null != thread) {
            //中断线程
            thread.interrupt();
            thread = null;
        }
        removeMediaPlayer();
        // 通过串口向传感器发送指令
        byte[] open1 = new byte[1];
        open1[0] = (byte) 0xA1;
        SerialManager.getInstance().send(portSensor, open1);

        super.onPause();
    }



    @Override
    protected void onDestroy() {
        removeMediaPlayer();
        super.onDestroy();
    }

    class TimeThread extends Thread {
        @Override
        public void run() {
            do {
                try {
                    // Sleeping before the first post means the clock text first appears about one
                    // second after resume.
                    Thread.sleep(1000); // 每秒一次
                    Message msg = new Message();
                    msg.what = 1;  // 信息
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            } while (true);
        }
    }

    /**
     * Bound to the main looper so handleMessage can update views that the ticker thread must not
     * touch.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Date date = new Date();
                    // English locale with "a hh: mm" gives text like "PM 03: 07"; the line above
                    // it shows year, month and day with Chinese unit characters.
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf1 = new SimpleDateFormat("a hh: mm", Locale.ENGLISH);
                    String time = sdf1.format(date);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
                    String currentDate = sdf.format(date);
                    binding.nowTimeTv.setText(currentDate + "\n" + time);
                    break;

            }
        }
    };

    private void initView() {

        // The notes popup opens only when the config has notes text.
        binding.textView5.setOnClickListener(v -> {
            String duzhexuzhi = cmd.getDuzhexuzhi();
            if (!TextUtils.isEmpty(duzhexuzhi)) {
                showNotesReaders(v);
            }
        });
        binding.logoIv.setOnClickListener(v -> afterMany());
        List<ViewBean> viewBeanList = new ArrayList<>();

        // Tiles are added only for enabled flags and in this fixed order, so a tile's position
        // depends on which flags are on; the click handler therefore reads the title from this
        // same list.
        if (Util.isStringOneAndNotEmpty(cmd.getJieshuR())) {
            viewBeanList.add(new ViewBean(R.mipmap.home_bg_color1, R.mipmap.icon_home_borrow_books_while, "我要借书", "I WANT TO BORROW A BOOK"));
        }
        if (Util.isStringOneAndNotEmpty(cmd.getHuanshuR())) {
            viewBeanList.add(new ViewBean(R.mipmap.home_bg_color2, R.mipmap.icon_home_returning_books_while, "我要还书", "I WANT TO RETURN THE BOOK"));
        }
        if (Util.isStringOneAndNotEmpty(cmd.getXujieR())) {
            viewBeanList.add(new ViewBean(R.mipmap.home_bg_color3, R.mipmap.icon_home_purple_bacj_while, "我要续借", "I'D LIKE TO RENEW IT"));
        }
        if (Util.isStringOneAndNotEmpty(cmd.getChaxunR())) {
            viewBeanList.add(new ViewBean(R.mipmap.home_bg_color4, R.mipmap.icon_home_seach_while, "图书查询", "BOOK INQUIRY"));
        }
        if (Util.isStringOneAndNotEmpty(cmd.getBanzhengR())) {
            viewBeanList.add(new ViewBean(R.mipmap.home_bg_color5, R.mipmap.icon_home_add_card_while, "我要办证", "I NEED TO GET A CERTIFICATE"));
        }
        if (Util.isStringOneAndNotEmpty(cmd.getGerenR())) {
            viewBeanList.add(new ViewBean(R.mipmap.home_bg_color6, R.mipmap.icon_home_info_while, "个人中心", "INDIVIDUAL CENTER"));
        }
        // Two tiles per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);

        binding.recyclerView.setLayoutManager(gridLayoutManager);

        ItemAdapter mAdapter = new ItemAdapter(R.layout.item_view, viewBeanList);
        binding.recyclerView.setAdapter(mAdapter);
        mAdapter.addChildClickViewIds(R.id.item_view);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            int id = view.getId();
            if (id == R.id.item_view) {
                String title = viewBeanList.get(position).getTitle();
                // The book-query tile does nothing, the card tile opens AddCardActivity, and every
                // other tile opens VerifyReadersActivity with its title passed as "pageAction".
                if ("图书查询".equals(title)) {
                    return;
                }
                if ("我要办证".equals(title)) {
                    startActivity(new Intent(this, AddCardActivity.class));
                    return;
                }
                Intent intent = new Intent(this, VerifyReadersActivity.class);
                intent.putExtra("pageAction", title);
                startActivity(intent);
            }
        });
    }

    private void showNotesReaders(View v) {
        View view = getLayoutInflater().inflate(R.layout.popup_note_reader, null);
        TextView tvHint = view.findViewById(R.id.item_hint);
        tvHint.setText(cmd.getDuzhexuzhi());
        CommonPopupWindow popWindow = new CommonPopupWindow.PopupWindowBuilder(this)
                .setView(view)
                .setFocusable(true)
                .enableBackgroundDark(true)
                .setOutsideTouchable(true)
                .create();
        // Forces full screen width with height fitted to the text, then centers the popup.
        popWindow.getPopupWindow().setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.getPopupWindow().setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    final static long DURATION = 3000;
    final static int COUNTS = 5;
    /**
     * Uptime stamps of the last COUNTS logo taps, oldest first.
     */
    long[] mHits = new long[COUNTS];

    private void afterMany() {
        // Shifts every stamp one slot left, dropping the oldest. For example, taps at 1000, 1500,
        // 2000, 2500 and 3200 ms give 3200 - 1000 = 2200 ≤ 3000, so settings open.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        //实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间小于DURATION，即连续5次点击
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (mHits[mHits.length - 1] - mHits[0] <= DURATION) {
            startActivity(new Intent(this, SettingActivity.class));
        }

    }

}
