/*
 * One button toggles an Apache FtpServer on a fixed port. Starting builds the server with a single
 * user and shows its address or the start error; stopping, by the button or when the activity is
 * destroyed, releases the port. The server therefore lives no longer than this activity.
 */
package com.torlerex.myfiles.extra;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torlerex.myfiles.R;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Shares the primary external storage over FTP, with anonymous login, while the server runs.
 */
public class FtpActivity extends Activity implements View.OnClickListener {
    /**
     * Above 1023, so an app can listen on it without privileges.
     */
    public static final int PORT = 2121;

    private FtpServer ftpServer;
    private Button bt_ftp;
    private TextView tv_ftp_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ftp);
        bt_ftp = findViewById(R.id.bt_ftp);
        bt_ftp.setOnClickListener(this);
        tv_ftp_address = findViewById(R.id.tv_ftp_address);
    }

    @Override
    public void onClick(View view) {
        if (ftpServer == null) {
            try {
                ftpServer = createServer();
                ftpServer.start();
            } catch (FtpException e) {
                // Cleared so the next click tries a new server instead of stopping one that never
                // ran.
                ftpServer = null;
                tv_ftp_address.setText(e.getMessage());
                return;
            }
            bt_ftp.setText(R.string.ftp_stop);
            tv_ftp_address.setText("ftp://" + getAddress() + ":" + PORT);
        } else {
            stopServer();
            bt_ftp.setText(R.string.ftp_start);
            tv_ftp_address.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the server with the activity, so its port is free again once the screen is gone.
        stopServer();
    }

    private void stopServer() {
        if (ftpServer != null) {
            ftpServer.stop();
            ftpServer = null;
        }
    }

    private static FtpServer createServer() throws FtpException {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setPort(PORT);
        serverFactory.addListener("default", listenerFactory.createListener());
        // The user named anonymous has the storage root as home, no password is set, and
        // WritePermission lets clients upload and change files there.
        BaseUser user = new BaseUser();
        user.setName("anonymous");
        user.setHomeDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        serverFactory.getUserManager().save(user);
        return serverFactory.createServer();
    }

    /**
     * The device's own IPv4 address on its network, or the loopback address when it has none.
     */
    private static String getAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        // Reached when enumeration fails or no interface has such an address; the loopback address
        // is reachable only from the device itself.
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}
