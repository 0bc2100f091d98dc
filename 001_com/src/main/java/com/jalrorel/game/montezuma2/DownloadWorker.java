/*
 * Runs a background thread that serves download requests from a shared FIFO queue. Each request is
 * a KeyValueStore whose getType() is a cache key and whose getId() is a URL. enqueue starts the
 * thread on first use and wakes it. run takes requests one at a time and hands each to
 * processRequest. processRequest answers from GameThread.storage when the key is cached; otherwise
 * it downloads and caches the bytes, then delivers them with a status string through putData.
 * requestStop ends the loop for good, and after it new requests are dropped.
 */
package com.jalrorel.game.montezuma2;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Vector;

public class DownloadWorker extends Thread {

    /**
     * Set once the thread has been started, so later enqueue calls reuse the same worker.
     */
    protected static boolean started = false;
    protected static volatile boolean stopped = false;
    protected static Vector queue = new Vector();

    public static boolean isStopped() {
        return stopped;
    }

    /**
     * The flag is set while the queue lock is held, then notifyAll wakes a worker blocked in wait
     * so it can see the flag and leave run.
     */
    public static void requestStop() {
        synchronized (queue) {
            stopped = true;
            queue.notifyAll();
        }
    }

    public static void enqueue(KeyValueStore data) {
        // After a stop, requests are dropped and never get a putData call.
        if (!isStopped()) {
            if (!started) {
                new DownloadWorker().start();
                started = true;
            }
            synchronized (queue) {
                queue.addElement(data);
                queue.notify();
            }
        }
    }

    public void run() {
        KeyValueStore data;
        while (!isStopped()) {
            data = null;
            synchronized (queue) {
                if (queue.size() > 0) {
                    // Taking element 0 keeps requests in arrival order.
                    data = (KeyValueStore) queue.elementAt(0);
                    queue.removeElementAt(0);
                } else if (!stopped) {
                    try {
                        queue.wait();
                    } catch (Exception x) {
                    }
                }
            }
            if (data != null) {
                GameThread.instance.log("dl " + data.getType() + " from " + data.getId());
                processRequest(data);
            }
        }
    }

    protected void processRequest(KeyValueStore data) {
        TimeSource connector = null;
        byte[] content = null;
        final String stid = data.getType();
        String s = "Ok(from cache)";

        // The assignment inside the test loads cached bytes. A null key skips both the cache
        // lookup and the later save, so such a request is always downloaded.
        if (stid == null || (content = GameThread.storage.getBytes(stid)) == null) {
            DataInputStream is = null;
            ByteArrayOutputStream bos = null;
            String s1 = null;
            try {
                final String url = data.getId();
                connector = (TimeSource) HttpConnector.open(url);

                is = connector.openStream();
                // A non-negative getTime() is treated as the exact byte count. Reads ask for at
                // most 4096 bytes each and throw EOFException if the stream ends early; for
                // example, a length of 10000 asks for 4096, 4096 and then 1808 bytes.
                long length = connector.getTime();
                if (length >= 0) {
                    bos = new ByteArrayOutputStream();
                    byte[] chunk = new byte[4096];
                    long remaining = length;
                    while (remaining > 0) {
                        int n = is.read(chunk, 0, (int) Math.min((long) chunk.length, remaining));
                        if (n == -1) {
                            throw new EOFException();
                        }
                        bos.write(chunk, 0, n);
                        remaining -= n;
                    }
                    content = bos.toByteArray();
                    bos.close();
                } else {
                    bos = new ByteArrayOutputStream();
                    int ch;
                    while ((ch = is.read()) != -1) {
                        bos.write(ch);
                    }
                    content = bos.toByteArray();
                    bos.close();
                }
            } catch (Exception x) {
                // On any failure content stays null and the status carries the exception class and
                // message.
                s1 = "Excpt " + x.getClass().getName() + ": " + x.getMessage();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                    if (connector != null) {
                        connector.close();
                    }
                } catch (Exception x) {
                }
                // A zero-length body still gives a non-null empty array, so it counts as
                // downloaded and is cached.
                if (content != null) {
                    s = "Ok(downloaded)";
                    if (stid != null) {
                        GameThread.storage.saveBytes(stid, content);
                    }
                } else {
                    s = s1 != null ? s1 : "Failed (ok but 0 bytes)";
                }
            }
        }
        // Reached on every path, so each dequeued request gets exactly one putData call, with null
        // content on failure.
        data.putData(content, s);
    }
}
