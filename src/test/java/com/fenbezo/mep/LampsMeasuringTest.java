/*
 * Checks the illuminance screen using Robolectric's sensor shadows. A light sensor is registered
 * with the shadow SensorManager before launch, and readings are pushed to every registered
 * listener. The tests then read back the gauge value, the sensor description text and the toasts.
 * Further tests cover a device with no light sensor, the buttons that hide and show the two
 * layouts, a value set from a background thread, and measuring the gauge twice.
 */
package com.fenbezo.mep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

public class LampsMeasuringTest extends AppTestBase {

    private SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** The device's light sensor, as the host would list it. */
    private Sensor addLightSensor() {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        // Sensor has no public setters for these fields, so they are written by reflection; the
        // expected text in the first test repeats all three values.
        ReflectionHelpers.setField(sensor, "mName", "Light");
        ReflectionHelpers.setField(sensor, "mPower", 0.5f);
        ReflectionHelpers.setField(sensor, "mMaxRange", 10000f);
        // Registered before launch because the screen looks for the sensor when it opens; the
        // no-sensor test shows what happens otherwise.
        shadowOf(sensorManager()).addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, float lux) {
        SensorEvent event = SensorEventBuilder.newBuilder(sensor, new float[]{lux}).build();
        shadowOf(sensorManager()).sendSensorEventToListeners(event);
        // Idle so that any work the listener posts to the main looper runs before the assertions.
        idle();
    }

    @Test
    public void readingsMoveTheGaugeAndFillTheTextUpToTheMaximum() {
        Sensor sensor = addLightSensor();
        launch(true);
        open(R.id.nav_lamps_measuring);
        send(sensor, 123.6f);
        DashboardView1 gauge = view(R.id.dashboard_view_1);
        // The gauge rounds 123.6 lux to 124, while the text keeps the raw reading.
        assertEquals(124, gauge.getRealTimeValue());
        assertEquals("SensorInfo：\nname：Light\ntype：5\npower：0.5mA\nmaximum range：10000.0\nvalues[0] =  123.6 Lux\n",
                text(R.id.txtV));
        // A positive height shows the gauge was actually laid out inside the screen.
        assertTrue(gauge.getHeight() > 0);

        send(sensor, 2500f);
        // 2500 lux is clamped to the gauge's maximum of 2000, with a warning toast.
        assertEquals(2000, gauge.getRealTimeValue());
        assertEquals("超過最大設定值", toast());
    }

    @Test
    public void withoutALightSensorItSaysSoAndStillOpens() {
        launch(true);
        Object screen = open(R.id.nav_lamps_measuring);
        // With no light sensor the screen only toasts: the fragment is still created and its
        // layout stays visible.
        assertEquals("不支援亮度感測器", toast());
        assertTrue(screen instanceof Fragment_lamps_measuring);
        assertEquals(View.VISIBLE, view(R.id.linearlayout1).getVisibility());
    }

    @Test
    public void hideAndShowButtonsSwapTheLayouts() {
        launch(true);
        open(R.id.nav_lamps_measuring);
        // Hiding sets both layouts and the hide button to GONE and shows the other button; the
        // show button reverses each of those four.
        click(R.id.btn_INVISIBLE);
        assertEquals(View.GONE, view(R.id.linearlayout1).getVisibility());
        assertEquals(View.GONE, view(R.id.linearlayout2).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_INVISIBLE).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_VISIBLE).getVisibility());
        click(R.id.btn_VISIBLE);
        assertEquals(View.VISIBLE, view(R.id.linearlayout1).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.linearlayout2).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_INVISIBLE).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_VISIBLE).getVisibility());
    }

    @Test
    public void aReadingAboveTheMaximumFromAnotherThreadStillWarns() throws Exception {
        launch(true);
        open(R.id.nav_lamps_measuring);
        final DashboardView1 gauge = view(R.id.dashboard_view_1);
        final Throwable[] error = new Throwable[1];
        // setValue runs off the main thread; anything it throws is caught into the array because
        // an exception on the worker would not fail the test.
        Thread worker = new Thread(() -> {
            try {
                gauge.setValue(activity, 2500);
            } catch (Throwable t) {
                error[0] = t;
            }
        });
        worker.start();
        // join orders the worker's write to error before this read.
        worker.join();
        assertNull(error[0]);
        // Idle runs whatever the call posted to the main looper; only after that are the clamped
        // value and the toast there.
        idle();
        assertEquals(2000, gauge.getRealTimeValue());
        assertEquals("超過最大設定值", toast());
    }

    @Test
    public void measuringTheGaugeAgainGivesTheSameHeight() {
        launch(true);
        DashboardView1 gauge = new DashboardView1(activity);
        // An exact width with an unspecified height lets the gauge pick its own height from the
        // width.
        int width = View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        gauge.measure(width, height);
        int first = gauge.getMeasuredHeight();
        assertTrue(first < 900);
        // forceLayout stops the second measure from reusing the cached result, so equal heights
        // mean measuring leaves no state behind.
        gauge.forceLayout();
        gauge.measure(width, height);
        assertEquals(first, gauge.getMeasuredHeight());
    }
}
