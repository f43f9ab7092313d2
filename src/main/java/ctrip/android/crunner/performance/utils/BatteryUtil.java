/*
 * Reads a battery snapshot (voltage, current, charge percentage, temperature) from the kernel
 * power-supply uevent file, and falls back to a capitalised directory name when the lowercase path
 * is absent. A second method reads the charge level from the sticky battery-changed broadcast.
 * getBatteryInfo parses KEY=VALUE lines until it has counted four matching keys, scaling raw
 * values into mV, mA and degrees. getCurrentBattery goes through the Android framework instead and
 * needs a Context.
 */
package ctrip.android.crunner.performance.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class BatteryUtil {
    private static final String batteryPath = "/sys/class/power_supply/battery/uevent";// 电量信息文件
    private static final String special_batteryPath = "/sys/class/power_supply/Battery/uevent";// 电量信息文件

    /**
     * Plain holder filled by getBatteryInfo; any field whose key was never parsed keeps its
     * default 0.0.
     */
    public static class BatteryInfo {
        public double voltage_now;    // voltage_now 电压(mV)
        public double current_now;    // current_now 当前电池电流(mA)
        public double capacity;        // capacity 电量(%)
        public double temperature;    // temperature 当前电池温度

        public BatteryInfo() {

        }
    }

    public static BatteryInfo getBatteryInfo() {
        BatteryInfo battery = new BatteryInfo();
        try {
            File batteryFile;
            // Set when the fallback path is used, because the current reading from that file is
            // sign-flipped below.
            boolean special = false;
            if (new File(batteryPath).exists()) {
                batteryFile = new File(batteryPath);
            } else {
                batteryFile = new File(special_batteryPath);
                special = true;
            }
            BufferedReader reader = new BufferedReader(new FileReader(batteryFile));
            String readline = null;

            // Counts recognised keys, and reading stops once four have been found; a key repeated
            // in the file also advances the count.
            int i = 0;
            while (true) {
                readline = reader.readLine();
                // 文件读完仍未取全四项数据
                if (TextUtils.isEmpty(readline)) {
                    reader.close();
                    return null;
                }

                // voltage_now 电压
                if (readline.startsWith("POWER_SUPPLY_VOLTAGE_NOW=")) {
                    String temp = readline.substring(readline.lastIndexOf("=") + 1);
                    // The raw value is divided by 1000, e.g. 4350000 becomes 4350.0.
                    battery.voltage_now = Double.parseDouble(temp) / 1000.0d;
                    i++;
                }

                // current_now 当前电池电流
                if (readline.startsWith("POWER_SUPPLY_CURRENT_NOW=")) {
                    String temp = readline.substring(readline.lastIndexOf("=") + 1);
                    battery.current_now = Double.parseDouble(temp) / 1000.0d;

                    //无符号就转换下
                    if (special) {
                        battery.current_now = -battery.current_now;
                    }

                    i++;
                }

                // capacity 电量(%)
                if (readline.startsWith("POWER_SUPPLY_CAPACITY=")) {
                    String temp = readline.substring(readline.lastIndexOf("=") + 1);
                    battery.capacity = Double.parseDouble(temp);
                    i++;
                }

                // temperature 当前电池温度
                if (readline.startsWith("POWER_SUPPLY_TEMP=")) {
                    String temp = readline.substring(readline.lastIndexOf("=") + 1);
                    // The raw value is in tenths, e.g. 285 becomes 28.5.
                    battery.temperature = Double.parseDouble(temp) / 10.0d;
                    i++;
                }
                if (i >= 4) {
                    break;
                }
            }
            reader.close();
            return battery;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return battery;
    }

    public static int getCurrentBattery(Context context) {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED intent returns the
        // last broadcast without subscribing; the level extra defaults to -1 if absent.
        Intent batteryIntent = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra
                (BatteryManager.EXTRA_LEVEL, -1); // 0 - 100
        return level;
    }
}
