/*
 * Tests two FileUtils operations on failing input: a download whose connection drops partway
 * through the body, and a copy whose source cannot be read.
 */
package com.bellatro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A failed read or download gives no data, not the part that arrived before the error. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void aDownloadCutOffMidwayGivesNothing() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            // A one-shot HTTP peer. It reads the request, sends a chunked 200 reply, and closes
            // the socket when the try block ends, without sending the final zero-length chunk.
            Thread peer = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    socket.getInputStream().read(new byte[4096]);
                    OutputStream out = socket.getOutputStream();
                    // one chunk of 1000 bytes, then the connection drops before the last chunk
                    out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3e8\r\n".getBytes("US-ASCII"));
                    out.write(new byte[1000]);
                    out.write("\r\n".getBytes("US-ASCII"));
                    out.flush();
                } catch (Exception e) {
                }
            });
            peer.start();
            // The 1000 bytes that did arrive must not be returned; the result is an empty array.
            assertEquals(0, FileUtils.downloadBytes("http://localhost:" + server.getLocalPort() + "/pic/a.jpg").length);
            peer.join();
        }
    }

    @Test
    public void aCopyThatCannotReadItsSourceLeavesTheTarget() throws Exception {
        // A directory given as the source cannot be read as a file, so the copy fails.
        File dir = Files.createTempDirectory("source").toFile();
        File target = File.createTempFile("target", ".jpg");
        Files.write(target.toPath(), new byte[] {1, 2, 3});

        // The copy reports false and must leave the target's three bytes untouched.
        assertFalse(FileUtils.copyFile(dir, target));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(target.toPath()));
    }
}
