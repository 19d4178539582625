/*
 * Sends a signed UDP heartbeat about every 30 seconds once a UDP endpoint has been fetched from
 * the server, reporting whether the app is in the foreground. onStart asks for the endpoint list
 * only while no heartbeat thread exists and host or port is unset. The success callback stores
 * host and port and starts one background loop. Each pass of the loop may first request channel
 * info through VOIPActionCreator, then calls sendHeartbeat, whose 30-second sleep paces the loop.
 * onDestroy clears the running flag, so the loop ends after its current pass.
 */
package cc.obnovo.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import cc.obnovo.app.CrashData;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.flux.voip.VOIPActionCreator;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.StringUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerHeartService extends Service {

    /**
     * Volatile so the heartbeat thread sees the write made in onDestroy. The loop reads it only
     * between passes, so a pass already sleeping still finishes and may send one more packet.
     */
    private volatile boolean running = true;
    private LangLandApp app;

    /**
     * Set once from the "udp" object of the IP list response. Together with port == 0, an empty
     * host makes onStart request the list again.
     */
    private String host;
    private int port = 0;
    /**
     * Each heartbeat creates a new socket here and closes it after sending, so no socket stays
     * open between passes.
     */
    private DatagramSocket socket ;
    private byte[] buffer = new byte[1024];

    /**
     * Non-null once the loop has started; onStart and the response handler both check it so only
     * one loop is started.
     */
    private Thread heartThread;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The cast requires the application class to be LangLandApp, or a ClassCastException is
        // thrown here.
        app = (LangLandApp) getApplication();
    }

    /**
     * Scans up to 100 running tasks for one whose top activity belongs to packageName, then
     * reports false anyway if a home launcher is the most recent task. For example, a user who
     * pressed Home still has the app's task in the list, but the launcher is on top, so the result
     * is false and the heartbeat sends state 2. On recent Android versions getRunningTasks is
     * limited to the caller's own tasks.
     */
    public boolean isPackageInForeground(Context context, String packageName) {
        boolean result = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo taskInfo : runningTasks) {
            if (taskInfo.topActivity.getPackageName().equals(packageName)) {
                result = true;
                break;
            }
        }

        if (result && isLauncherOnTop()) {
            result = false;
        }
        return result;
    }

    /**
     * Compares the package of the most recent task's top activity with every package that handles
     * the home intent. get(0) requires getRunningTasks to return at least one task.
     */
    private boolean isLauncherOnTop() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boolean ret;
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        List<String> homes = getHomePackages();
        if (homes.contains(runningTasks.get(0).topActivity.getPackageName())) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * 获取所有Home应用的包名
     */
    private List<String> getHomePackages() {
        List<String> names = new ArrayList<String>();
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY keeps only the activities that also declare CATEGORY_DEFAULT.
        List<ResolveInfo> lists = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : lists) {
            names.add(info.activityInfo.packageName);
        }
        return names;
    }

    /**
     * Every startService call reaches this older start hook. The guard below makes repeated starts
     * do nothing once host and port are known or the thread exists.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        if (heartThread == null && (StringUtil.isEmpty(host) || port == 0)) {
            try {
                String url = HttpConstants.IP_LIST_URL;
                // The access token is sent as a query parameter. A failed request, a failed parse
                // or a response without "udp" is dropped silently, so no heartbeat runs until
                // onStart runs again.
                url += "?access_token=" + app.getCacheData().getAccessToken();
                NetworkManager.getInstance().compatAsyncHttpGetText(url, new HttpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Rechecking heartThread here stops a response that arrives after the
                            // loop has started from starting a second loop.
                            if (jsonObject.has("udp") && heartThread == null) {
                                JSONObject udp = jsonObject.getJSONObject("udp");
                                host = udp.getString("host");
                                port = udp.getInt("port");
                                heartThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        while (running) {
                                            try {
                                                // When getAgoraApi() reports isOnline() == 0, this
                                                // sets CrashData.labelsLoaded and requests channel
                                                // info with the vendor id, the user id and
                                                // getSwToken(), before the heartbeat is sent.
                                                if (app != null && app.getAgoraApi() != null && app.getAgoraApi().isOnline() == 0) {
                                                    CrashData.labelsLoaded = true;
                                                    VOIPActionCreator.getInstance().onChannelInfo(app.getVenderId(),
                                                            app.getCurrentUser().getUser_id(), app.getCacheData().getSwToken());
                                                }
                                                // Any exception is caught per pass, so one failed
                                                // heartbeat does not end the loop.
                                                sendHeartbeat();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                });
                                heartThread.start();
                            }
                        } catch (JSONException e) {
                        }
                    }
                    @Override
                    public void onFailure(int errorNo, String result) {
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        heartThread = null;
    }

    /**
     * UDP心跳包
     * @throws IOException
     */
    public void sendHeartbeat() throws IOException {
        try {
            // The sleep comes first, so the first packet goes out about 30 seconds after the
            // thread starts.
            Thread.sleep(30 * 1000);
            // State 1 means foreground and 2 means not. The message has the form
            // "2:<userId>:<seconds>:<md5>:android:1:<state>", for example
            // "2:42:T:<sign>:android:1:2" for user 42 in the background at time T.
            int state = 1;
            if (!isPackageInForeground(getApplicationContext(), getPackageName())) {
                state = 2;
            }
            // With no logged-in user, nothing is sent, but the 30-second sleep has already
            // happened, so the loop keeps polling at that pace.
            if (app.getCurrentUser() != null) {
                socket = new DatagramSocket();
                // Seconds since the epoch. The same value goes into both the signature and the
                // message.
                long time = new Date().getTime() / 1000;
                InetAddress address = InetAddress.getByName(host);

                // The MD5 is computed over the user id, the sign key and the time joined as
                // strings, which ties the packet to that user and that second.
                String sign = StringUtil.md5(app.getCurrentUser().getUser_id() + app.getSignKey() + time);
                String msg = "2:" + app.getCurrentUser().getUser_id() + ":" + time
                        + ":" + sign + ":android:1:" + state;
                // getBytes() uses the platform's default charset.
                byte[] temp = msg.getBytes();
                DatagramPacket packet = new DatagramPacket(temp, temp.length, address, port);
                socket.send(packet);
                socket.close();
            }
        } catch (SocketException e) {
            socket.close();
            e.printStackTrace();
        } catch (UnknownHostException e) {
            socket.close();
            e.printStackTrace();
        } catch (IOException e) {
            socket.close();
            e.printStackTrace();
        } catch (InterruptedException e) {
            socket.close();
            e.printStackTrace();
        }
    }
}
