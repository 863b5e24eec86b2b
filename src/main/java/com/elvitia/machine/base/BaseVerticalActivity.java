/*
 * Base activity that sizes layouts by screen height through AutoSize, hides the navigation bar and
 * manages the sensor serial port across the lifecycle. Subclasses identify themselves through
 * getClassName. onResume opens the sensor port only for MainActivity and VerifyReadersActivity and
 * closes it on every other screen. Data arriving on that port can become a "play_wecome" event on
 * LiveDataBus. VerifyReadersActivity also writes one byte to the sensor port when it pauses or is
 * destroyed.
 */
package com.elvitia.machine.base;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.elvitia.machine.MainActivity;
import com.elvitia.machine.MyApp;
import com.elvitia.machine.R;
import com.elvitia.machine.VerifyReadersActivity;
import com.elvitia.machine.serial.SerialListener;
import com.elvitia.machine.serial.SerialManager;
import com.elvitia.machine.utils.KeyboardsUtils;
import com.elvitia.machine.utils.LiveDataBus;
import com.elvitia.machine.utils.Util;
import com.milerio.transport.SerialPortFinder;

import me.jessyan.autosize.internal.CustomAdapt;

public abstract class BaseVerticalActivity extends AppCompatActivity implements CustomAdapt, SerialListener{

    /**
     * Set in onCreate and compared with String.equals in onResume, onPause and onDestroy, so
     * getClassName must not return null.
     */
    private volatile String className;
    //RFID
    protected String portRfid;
    //传感器串口
    protected String portSensor;
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 960;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MMKV supplies the saved paths, and /dev/ttyS0 and /dev/ttyS1 are the defaults when
        // nothing is stored.
        portRfid = MyApp.getMmkv().decodeString("portRfid","/dev/ttyS0");
        portSensor = MyApp.getMmkv().decodeString("portSensor","/dev/ttyS1");
        //隐藏底部导航栏
        controlBottomNavigation(false);
        className = getClassName();
        Log.e("TAG", "className: " + className);
    }
    public abstract String getClassName();

    @Override
    protected void onResume() {
        super.onResume();
        if (className.equals(MainActivity.class.getName())
            || className.equals(VerifyReadersActivity.class.getName())){
            // Opens the port only when it is not already connected, so returning to one of these
            // two screens reuses the existing connection.
            if (!SerialManager.getInstance().isConnect(portSensor)) {
                initSerialHelper();
            }
        }else {
            // Closing the port here means sensor data is only handled while MainActivity or
            // VerifyReadersActivity is in front.
            SerialManager.getInstance().close(portSensor);
        }
    }
    private void initSerialHelper() {
        SerialPortFinder serialPortFinder = new SerialPortFinder();
        String[] ports = serialPortFinder.getAllDevicesPath();
        boolean isPort = false;
        for (String port:ports) {
            if (port.equals(portSensor)){
                isPort =true ;
            }
        }
        // If portSensor is not among the paths SerialPortFinder reports, a toast names it and the
        // method returns without calling open.
        if (!isPort){
            Toast.makeText(this,portSensor+"不存在", Toast.LENGTH_SHORT).show();
            return;
        }

        // Registers this activity as listener at 9600 baud, so connectResult and readData below
        // receive this port's events.
        SerialManager.getInstance().open(portSensor, 9600, true, this);

    }
    @Override
    public void connectResult(String path, boolean isSuccess) {
        if (!isSuccess) {
            // The dialog's OK button finishes the activity, so a failed connection ends the
            // screen.
            DisplayError(R.string.error_unknown);
        }
    }

    @Override
    public void readData(String path, byte[] bytes, int size) {
        String className = getClassName();
        Log.e("TAG", "readData: " + className);
        String data = Util.toHexString(bytes);
        Log.d("onDataReceived", data);
        if (path.equals(portSensor)){
            // Only a payload whose Util.toHexString form equals exactly "01" posts true; any other
            // sensor data is only logged.
            if ("01".equals(data)){
                LiveDataBus.getInstance().with("play_wecome",Boolean.class).postValue(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onPause() {
        // The single byte 0xb2 is written to the sensor port before super.onPause, and onDestroy
        // writes it again.
        if (className.equals(VerifyReadersActivity.class.getName())){
            byte[] bytes = new byte[]{(byte) 0xb2};
            SerialManager.getInstance().send(portSensor,bytes);
        }
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        if (className.equals(VerifyReadersActivity.class.getName())){
            byte[] bytes = new byte[]{(byte) 0xb2};
            SerialManager.getInstance().send(portSensor,bytes);
        }
        super.onDestroy();
    }

    protected void DisplayError(int resourceId) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Error");
        b.setMessage(resourceId);
        b.setPositiveButton("OK", (dialog, which) -> finish());
        b.show();
    }
    private void controlBottomNavigation(boolean isShow) {
        if (isShow) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            //沉浸模式下隐藏底部导航栏
            int uiOptions =
                    //隐藏底部导航栏
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;

            // HIDE_NAVIGATION alone brings the bar back on the next touch; adding IMMERSIVE keeps
            // it hidden until the user swipes from the screen edge.
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Checks only on ACTION_DOWN. The event is then always passed to super, so views still
        // receive the touch whether or not the keyboard was hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardsUtils.isShouldHideKeyBord(v, ev)) {
                KeyboardsUtils.hintKeyBoards(v);// 隐藏键盘
            }
        }

        return super.dispatchTouchEvent(ev);
    }


}
