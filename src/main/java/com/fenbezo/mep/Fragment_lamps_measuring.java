/*
 * Reads the device's ambient light sensor and shows each reading twice: a rounded value on a
 * dashboard gauge and an unrounded value in a text block of sensor details. onCreate looks up the
 * sensor, onResume registers this fragment as its listener and onPause unregisters it, so readings
 * arrive only while the fragment is resumed. Two buttons share one click listener that hides or
 * restores the upper and lower layouts, and each click swaps which of the two buttons is visible.
 */
package com.fenbezo.mep;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The fragment is its own SensorEventListener, so the same object is passed to both
 * registerListener and unregisterListener.
 */
public class Fragment_lamps_measuring extends Fragment implements SensorEventListener {
    private SensorManager sensorManager;
    /**
     * Set once in onCreate; it is null when the device has no light sensor.
     */
    private Sensor lightSensor;
    private LinearLayout topLayout, bottomLayout;
    private Button hideButton, showButton;
    private TextView infoText;
    private DashboardView1 dashboardView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, so the sensor is looked up before any view exists.
        // It asks for Sensor.TYPE_LIGHT, the type onSensorChanged filters on.
        super.onCreate(savedInstanceState);
        // try ... catch 語句
        try{
            // try 程法區 開始
            /*
            本 try 程法區主要是用以取用本體裝置的硬體 Sensor 感測器 ，
            其名稱為 lightSensor
            */

            // 將 sensorManager 變數的值將設定為本 Activity 綁定的 getSystemService 實例方法，
            // 其參數為 SENSOR_SERVICE，
            // 類型必須轉換為 (SensorManager)。
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            // 以本實例變數 sensorManager 呼叫其 getDefaultSensor 實例方法將其所綁定的感測器指定給 Sensor(感測)變數 lightSensor。
            // 其參數常數值則指定 Sensor.TYPE_LIGHT，亦即 Lux 光度計專用感測器。
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

            // if 條件句
            // 假如裝置沒有此感測器，或所監聽的 Sensor 名稱不存在，
            // 則以 Toast 顯示無法支援提醒訊息(“不支援亮度感測器”)。
            if (lightSensor == null || "".equals(lightSensor.getName())) {
                // 此處參數先帶入 Activity 物件，再導入訊息字串與 Toast.LENGTH_SHORT 常數。
                Toast.makeText(getActivity(), "不支援亮度感測器", Toast.LENGTH_SHORT).show();
            }
        }
        // catch 程法區 開始
        catch (Exception e){
            // 若在上述過程，產生錯誤。
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        View view = inflater.inflate(R.layout.fragment_lamps_measuring, container, false);
        topLayout =  (LinearLayout) view.findViewById(R.id.linearlayout1);
        bottomLayout = (LinearLayout) view.findViewById(R.id.linearlayout2);
        infoText = (TextView) view.findViewById(R.id.txtV);
        dashboardView = (DashboardView1) view.findViewById(R.id.dashboard_view_1);
        hideButton = (Button) view.findViewById(R.id.btn_INVISIBLE);
        showButton = (Button) view.findViewById(R.id.btn_VISIBLE);
        hideButton.setOnClickListener(visibilityListener);
        showButton.setOnClickListener(visibilityListener);
        return view;
    }

    /**
     * Built when the fragment is constructed, before onCreateView assigns the views, but it reads
     * them only on a click, after they are assigned.
     */
    private View.OnClickListener visibilityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // if 條件句
            if (v.getId() == R.id.btn_INVISIBLE) {
                // Hiding collapses both layouts with GONE, so they take up no space, and leaves
                // only the show button visible.
                topLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                hideButton.setVisibility(View.GONE);
                showButton.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.btn_VISIBLE) {
                // The reverse of the hide branch, so after any click exactly one of the two
                // buttons is visible.
                topLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                hideButton.setVisibility(View.VISIBLE);
                showButton.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Removes this listener from every sensor it was registered for; onResume registers it
        // again.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 以常數值 3 (亦即是 SensorManager 所提供的 SENSOR_DELAY_NORMAL 常數值)，輪詢計量處理感測器的資料蒐集。
        sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // if 條件句
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            // Math.round turns a float into an int, so a reading of 123.6 lux reaches the gauge as
            // 124, while the text below shows 123.6.
            dashboardView.setValue(getActivity(), Math.round(event.values[0]));
            float[] values = event.values;
            // ==================================================================SetText
            String message = "";
            // The message is rebuilt from scratch on each event, so the text always shows only the
            // latest reading.
            message += "SensorInfo：\n";
            message += "name：" + lightSensor.getName() + "\n";
            message += "type：" + lightSensor.getType() + "\n";
            message += "power：" + lightSensor.getPower() + "mA\n";
            message += "maximum range：" + lightSensor.getMaximumRange() + "\n";
            message += "values[0] =  " + values[0] + " Lux\n";
            infoText.setText(message);
        }
    }

    /**
     * Accuracy changes are received but nothing is done with them.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // if 條件句
        if (sensor.getType() == Sensor.TYPE_LIGHT) {
        }
    }
}
