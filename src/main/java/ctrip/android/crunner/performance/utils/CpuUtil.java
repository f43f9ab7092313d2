/*
 * Computes CPU usage percentages by sampling cumulative tick counters from /proc/stat and
 * /proc/<pid>/stat and comparing them with the previous sample kept in static fields.
 * getTotalCpuUsage measures system-wide busy time against busy plus idle time.
 * getMyProcessCpuUsage measures this process's user plus kernel ticks against the sum of all
 * system counters. Each method keeps its own pair of baselines, so its result depends on the
 * interval between its successive calls, and both cap the result at 100.
 */
package ctrip.android.crunner.performance.utils;

import java.io.RandomAccessFile;

public class CpuUtil {
    private static boolean inited;

    private static double old_cpu;
    private static double old_idle;

    // 本进程的当前CPU时间
    private static double new_mycpu;
    // 本进程的上次CPU时间
    private static double old_mycpu;
    // 系统累计CPU时间(上次统计)
    private static double old_mytotal;
    // 系统累计CPU时间(当前统计)
    private static double new_mytotal;

    public static double getTotalCpuUsage() {
        // On the first call the baseline is read just before the real sample, so the first result
        // covers only the time between two reads.
        if (!inited) {
            inited = true;
            try {
                RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
                String load = reader.readLine();
                // The aggregate line starts with "cpu" followed by two spaces, so the split yields
                // an empty token at index 1 and the counters begin at index 2. Index 5 is idle
                // time, and the other six summed fields count as busy time.
                String[] toks = load.split(" "); // 将CPU，的数据分割出来

                old_idle = Double.parseDouble(toks[5]);
                old_cpu = Double.parseDouble(toks[2]) + Double.parseDouble(toks[3]) + Double.parseDouble(toks[4])
                        + Double.parseDouble(toks[6]) + Double.parseDouble(toks[7]) + Double.parseDouble(toks[8]);

                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        double cpu_percent = 0d;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();
            String[] toks = load.split(" ");

            double cpu = Double.parseDouble(toks[2]) + Double.parseDouble(toks[3]) + Double.parseDouble(toks[4])
                    + Double.parseDouble(toks[6]) + Double.parseDouble(toks[7]) + Double.parseDouble(toks[8]);
            double idle = Double.parseDouble(toks[5]);

            // Example: busy time rises from 1000 to 1300 and idle time from 4000 to 4700, giving
            // 300 / 1000 * 100 = 30%. A zero or negative elapsed total leaves the result at 0.
            if (cpu + idle - (old_cpu + old_idle) > 0) {
                cpu_percent = ((cpu - old_cpu) / (cpu + idle - (old_cpu + old_idle))) * 100d;
                if (cpu_percent > 100d) {
                    cpu_percent = 100d;
                }
            }
            old_cpu = cpu;
            old_idle = idle;

            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cpu_percent;
    }

    /**
     * Resets the static process-sample baselines, so creating an instance restarts the measurement
     * of getMyProcessCpuUsage.
     */
    public CpuUtil() {
        old_mycpu = 0.0;
        old_mytotal = 0.0;
        new_mycpu = 0.0;
        new_mytotal = 0.0;
    }


    /**
     * 获得本进程指定时刻的cpu使用率
     */
    public static double getMyProcessCpuUsage() {
        double cpu = 0;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/" + android.os.Process.myPid() + "/stat", "r");
            String[] toks = reader.readLine().split(" ");
            //utime 本进程在用户模式中的CPU时间
            //stime 本进程在内核模式中的CPU时间
            new_mycpu = Double.parseDouble(toks[13]) + Double.parseDouble(toks[14]);
            reader.close();

            reader = new RandomAccessFile("/proc/stat", "r");
            toks = reader.readLine().split(" ");
            reader.close();
            new_mytotal = 0;
            // Sums every counter on the aggregate line from index 2 onward, unlike
            // getTotalCpuUsage, which picks six fields.
            for (int i = 2; i < toks.length; i++) {
                new_mytotal += Double.parseDouble(toks[i]);
            }

            if ((new_mytotal - old_mytotal) > 0) {
                cpu = ((new_mycpu - old_mycpu) / (new_mytotal - old_mytotal)) * 100;
                if (cpu > 100d) {
                    cpu = 100d;
                }
            }

            // 首次统计没有上次的CPU时间，结果记为0
            if (old_mycpu == 0) {
                cpu = 0;
            }

            // 保存cpu时间
            old_mycpu = new_mycpu;
            old_mytotal = new_mytotal;
            return cpu;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
