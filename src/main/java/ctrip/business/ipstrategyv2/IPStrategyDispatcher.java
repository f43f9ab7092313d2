/*
 * Supplies the one built-in server-IP strategy, which prefers a test IP and port from CommConfig
 * for the business code and otherwise falls back to the production host and port. Each reported
 * task result then moves that IP's score in IPWeightManager.
 */
package ctrip.business.ipstrategyv2;

import android.text.TextUtils;

import ctrip.business.comm.CommConfig;
import ctrip.business.comm.Task;
import ctrip.business.comm.TaskFailEnum;

/** Chooses the SOTP server address: the test config's IP/port outside production, else the gateway's. */
public class IPStrategyDispatcher {
    public static final String PRD_SOTP_HOST = "sotp.app.example";
    public static final int PRD_SOTP_PORT = 443;

    public interface ServerIPStrategy {
        String getIPForTask(Task task, String businessCode);

        int getPortForTask(Task task, int defaultPort, int retry);

        String getIpFrom();

        void reportTaskResult(String ip, int port, TaskFailEnum failType);
    }

    private static final ServerIPStrategy defaultStrategy = new ServerIPStrategy() {
        // Records where the last getIPForTask answer came from, for getIpFrom to read back; one
        // value is shared by every caller of this single instance.
        private String from = "";

        @Override
        public String getIPForTask(Task task, String businessCode) {
            String ip = CommConfig.getInstance().getTestServerIP(businessCode);
            if (!TextUtils.isEmpty(ip)) {
                from = "testConfig";
                return ip;
            }
            from = "default";
            return PRD_SOTP_HOST;
        }

        @Override
        public int getPortForTask(Task task, int defaultPort, int retry) {
            // A null task looks up a null business code; any port of 0 or below falls back to
            // PRD_SOTP_PORT.
            int port = CommConfig.getInstance().getTestServerPort(task == null ? null : task.getBusinessCode());
            return port > 0 ? port : PRD_SOTP_PORT;
        }

        @Override
        public String getIpFrom() {
            return from;
        }

        @Override
        public void reportTaskResult(String ip, int port, TaskFailEnum failType) {
            // A null fail type counts as a success, like NO_FAIL; every other type lowers the IP's
            // score by one.
            IPWeightManager.getInstance().report(ip, failType == null || failType == TaskFailEnum.NO_FAIL);
        }
    };

    public static ServerIPStrategy getDefaultServerIPStrategy() {
        return defaultStrategy;
    }
}
