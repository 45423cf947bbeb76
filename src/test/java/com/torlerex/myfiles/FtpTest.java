/*
 * Checks the FTP flow end to end under Robolectric: the home card opens FtpActivity, its button
 * starts a server that lists and accepts files in external storage, and destroying the activity
 * closes the port.
 */
package com.torlerex.myfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.torlerex.myfiles.extra.FtpActivity;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FtpTest {
    @Test
    public void ftpCardOpensServerThatServesTheStorage() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // Written before launch so that the server's listing of the storage root must contain it.
        Files.write(new File(storage, "hello.txt").toPath(), "hello".getBytes());
        DocumentsActivity activity = Harness.launch().get();
        activity.findViewById(R.id.cv_ftp).performClick();
        Intent intent = shadowOf(Harness.app()).getNextStartedActivity();
        assertEquals(FtpActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<FtpActivity> controller = Robolectric.buildActivity(FtpActivity.class, intent).setup();
        FtpActivity ftp = controller.get();
        ftp.findViewById(R.id.bt_ftp).performClick();
        String address = ((TextView) ftp.findViewById(R.id.tv_ftp_address)).getText().toString();
        // Any dotted address passes, since the one shown depends on the host's network interfaces.
        assertTrue(address, address.matches("ftp://[0-9.]+:2121"));

        FTPClient client = new FTPClient();
        // Connects over loopback, whatever address the screen shows.
        client.connect(InetAddress.getLoopbackAddress(), FtpActivity.PORT);
        assertTrue(client.login("anonymous", "guest@"));
        // Passive mode makes the client open the data connections too.
        client.enterLocalPassiveMode();
        assertTrue(Arrays.asList(client.listNames()).contains("hello.txt"));
        // Succeeds only if the user's WritePermission allows uploads; the bytes are then read back
        // from the storage folder.
        assertTrue(client.storeFile("upload.txt", new ByteArrayInputStream("up".getBytes())));
        client.disconnect();
        assertEquals("up", new String(Files.readAllBytes(new File(storage, "upload.txt").toPath())));

        controller.pause().stop().destroy();
        try {
            // Opening a socket must now fail, proving that onDestroy stopped the server and freed
            // the port.
            new Socket(InetAddress.getLoopbackAddress(), FtpActivity.PORT).close();
            fail("the server still listens");
        } catch (IOException expected) {
        }
    }
}
