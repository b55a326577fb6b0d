/*
 * Keeps one process-wide snapshot of battery state that is replaced on every battery-changed
 * broadcast. register creates the single receiver on its first call, registers it for that
 * broadcast, and reads the design capacity once through reflection into a static field.
 * BatteryBean.update later relies on that field to work out the total and remaining capacity. Each
 * broadcast builds a fresh BatteryBean instead of changing the old one, so a bean a caller already
 * holds keeps its values. Before the first broadcast, getBatteryInfo returns a bean with
 * constructor defaults.
 */
package com.pelnemex.assistant.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import com.pelnemex.common.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class BatteryReceiver extends BroadcastReceiver {
    private static BatteryBean batteryInfo = new BatteryBean();
    private static String TAG = "BatteryReceiver";
    /**
     * Design capacity in mAh from getBatteryCapacity; 0 before register runs and -1 when the
     * reflective read failed, and update only uses it when positive.
     */
    private static long defaultCapacity;
    private static BatteryReceiver instance;

    public static void register(Context context) {
        if (instance == null) {
            instance = new BatteryReceiver();
        }
        context.registerReceiver(instance, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Read on every register call; a failure leaves -1 here rather than throwing.
        defaultCapacity = getBatteryCapacity(context);
        Logger.debug(TAG, "mDefaultCapacity: " + defaultCapacity);
    }

    public static void unregister(Context context) {
        if (instance != null) {
            try {
                context.unregisterReceiver(instance);
            } catch (Exception e) {
                Logger.error(e, "unregisterReceiver ex");
            }
            // Cleared so that the next register builds and registers a new receiver instance.
            instance = null;
        }
    }

    public static BatteryBean getBatteryInfo() {
        return batteryInfo;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            updateBattery(context, intent);
        }
    }

    private void updateBattery(Context context, Intent intent) {
        // Replaces the shared reference with a new bean rather than updating fields in place, so
        // readers never see a half-updated object.
        batteryInfo = BatteryBean.from(context, intent);
    }

    // Reads the design capacity (mAh) through the hidden PowerProfile class
    private static long getBatteryCapacity(Context context) {
        // Any failure here (class or method not found, constructor or invoke failing, result not a
        // Double) lands in the catch and yields -1. Math.round turns, for example, 3999.6 into
        // 4000.
        try {
            String powerProfileClassName = "com.android.internal.os.PowerProfile";
            Object powerProfile;

            Class<?> clsPowerProfile = Class.forName(powerProfileClassName);
            Constructor<?> constructor = clsPowerProfile.getConstructor(Context.class);
            powerProfile = constructor.newInstance(context);
            Method method = clsPowerProfile.getMethod("getAveragePower", String.class);
            Object result = method.invoke(powerProfile, "battery.capacity");
            Double batteryCapacity = (Double) result;
            return Math.round(batteryCapacity);
        } catch (Exception e) {
            Logger.error(e, TAG + " getBatteryCapacity");
        }
        return -1;
    }

    public static class BatteryBean {
        private boolean present;
        private int status;
        private int health;
        private int level;
        private int scale;
        private int iconSmall;
        private int plugged;
        private int voltage;
        private int temperature;
        private String technology;

        private long totalCapacity;
        private long leftCapacity;
        private String tag = "BatteryBean";

        public BatteryBean() {
            present = false;
            status = 0;
            health = 0;
            level = 0;
            // scale starts at 100 so level/scale still reads as a percentage before any broadcast
            // is applied.
            scale = 100;
            iconSmall = 0;
            plugged = 0;
            voltage = 0;
            temperature = 0;
            technology = "";

            totalCapacity = 0;
            leftCapacity = 0;
        }

        public static BatteryBean from(Context context, Intent intent) {
            BatteryBean batteryInfo = new BatteryBean();
            batteryInfo.update(context, intent);
            return batteryInfo;
        }

        public void update(Context context, Intent intent) {
            // With a null intent the sticky fields keep their defaults, but the capacity figures
            // below are still computed.
            if (intent != null) {
                present = intent.getBooleanExtra("present", false);
                status = intent.getIntExtra("status", 0);
                health = intent.getIntExtra("health", 0);
                level = intent.getIntExtra("level", 0);
                scale = intent.getIntExtra("scale", 100);
                iconSmall = intent.getIntExtra("icon-small", 0);
                plugged = intent.getIntExtra("plugged", 0);
                voltage = intent.getIntExtra("voltage", 0);
                temperature = intent.getIntExtra("temperature", 0);
                // getStringExtra can return null, so technology may end up null despite the empty
                // default.
                technology = intent.getStringExtra("technology");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                    // The charge counter is reported in microampere-hours; integer division by
                    // 1000 gives mAh, e.g. 2,500,000 becomes 2500.
                    leftCapacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER) / 1000;
                    int capacityTemp = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                    // When the counter is unsupported or non-positive, remaining charge is
                    // estimated from the design capacity: 4000 mAh at 55 % gives 2200. Without a
                    // capacity percentage it uses level/scale, so level 30 of 100 gives 1200.
                    if (leftCapacity <= 0) {
                        if (capacityTemp > 0) {
                            leftCapacity = defaultCapacity * capacityTemp / 100;
                        } else {
                            leftCapacity = defaultCapacity * level / (scale > 0 ? scale : 100);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e, tag + " getIntProperty ex");
                }
                // Total prefers the design capacity. Otherwise it scales the remaining charge up
                // by level: 2000 mAh left at level 50 of 100 gives 4000. When level is 0, it falls
                // back to the remaining charge to avoid dividing by zero.
                if (defaultCapacity > 0) {
                    totalCapacity = defaultCapacity;
                } else {
                    if (level > 0) {
                        totalCapacity = leftCapacity * scale / level;
                    } else {
                        totalCapacity = leftCapacity;
                    }
                }
            } else {
                // On older releases remaining charge comes only from design capacity and level; if
                // the capacity is unknown, both capacity fields stay 0.
                if (defaultCapacity > 0) {
                    totalCapacity = defaultCapacity;
                    leftCapacity = totalCapacity * level / (scale > 0 ? scale : 100);
                }
            }
        }


        /**
         * Serialises every field under the broadcast's own extra names plus two capacity keys. A
         * put failure is logged, and the object built so far is returned.
         */
        public JSONObject toJson() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("present", present);
                obj.put("status", status);
                obj.put("health", health);
                obj.put("level", level);
                obj.put("scale", scale);
                obj.put("icon-small", iconSmall);
                obj.put("plugged", plugged);
                obj.put("voltage", voltage);
                obj.put("temperature", temperature);
                obj.put("technology", technology);
                obj.put("total-capacity", totalCapacity);
                obj.put("left-capacity", leftCapacity);
            } catch (Exception e) {
                Logger.error(e, tag + " toJson ex:");
            }
            return obj;
        }
    }
}
