/*
 * Runs one background worker that takes download requests from a shared static queue in the order
 * they were added. enqueue starts the worker on first use and wakes it for each new request, and
 * shutdown sets the stop flag and wakes it so the loop can exit. For each request, download first
 * looks in the save manager under the request's cache key and only goes to the network on a miss.
 * It reads the whole response into memory, stores it under the cache key, and then calls
 * onComplete on this thread with the data, or null, and a status string.
 */
package com.jalrorel.news.feed;

import com.jalrorel.game.engine.AppLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.connection.c;
import javax.microedition.connection.g;

public class DownloadThread extends Thread
{
    /**
     * Set once the first enqueue has started the worker, so later calls add to the queue of that
     * same thread.
     */
    protected static boolean started = false;
    /**
     * Volatile because the worker's loop condition reads it without holding the queue lock.
     */
    protected static volatile boolean stopped = false;
    /**
     * Pending requests, oldest first; the same object is the monitor for the wait and notify calls
     * between enqueue, shutdown and run.
     */
    protected static Vector queue = new Vector();
    
    public static boolean isStopped(){
        return stopped;
    }
    
    /**
     * The flag is set before the lock is taken, and notifyAll wakes a worker blocked in wait so it
     * sees the flag; requests still queued are then never processed.
     */
    public static void shutdown(){
        stopped = true;
        synchronized(queue){
            queue.notifyAll();
        }
    }
    
    public static void enqueue(DownloadRequest req){
        // Requests made after shutdown are dropped without any onComplete call.
        if(isStopped()) return;
        
        if(!started){
            new DownloadThread().start();
            started = true;
        }
        
        synchronized(queue){
            queue.addElement(req);
            queue.notify();
        }
    }
    
    @Override
    public void run(){
        while(!isStopped()){
            DownloadRequest dl = null;
            // The head is removed under the lock but downloaded outside it, so enqueue can add
            // requests while a download is running.
            synchronized(queue){
                if(queue.size() > 0){
                    dl = (DownloadRequest)queue.elementAt(0);
                    queue.removeElementAt(0);
                }
                else if(!stopped) {
                    try {
                        // After waking, dl is still null, so the loop goes round and re-checks
                        // both the flag and the queue.
                        queue.wait();
                    } catch(Exception ex){
                    }
                }
            }
            if(dl != null) {
                AppLoader.instance.log("dl " + dl.getCacheKey() + " from " + dl.getUrl());
                download(dl);
            }
        }
    }
    
    /**
     * A cache hit skips the network entirely and reports "Ok(from cache)"; a null cache key always
     * goes to the network and nothing is saved.
     */
    protected void download(DownloadRequest req){
        byte[] data = null;
        String status = null;
        
        // first try to load from cache
        if(req.getCacheKey() != null){
            data = AppLoader.saveManager.loadBytes(req.getCacheKey());
        }
        
        if(data == null){
            g conn = null;
            DataInputStream in = null;
            ByteArrayOutputStream out = null;
            try {
                conn = (g)c.a(req.getUrl());
                in = conn.d();
                // The code treats this value as the response length, with -1 meaning it is
                // unknown.
                long len = conn.b();
                if (len != -1) {
                    // A byte array cannot hold more than Integer.MAX_VALUE bytes, and any negative
                    // value other than -1 is also rejected.
                    if (len < 0 || len > Integer.MAX_VALUE) {
                        throw new IOException("Bad length " + len);
                    }
                    out = new ByteArrayOutputStream();
                    
                    // length known: read up to it, growing with the data actually received
                    byte[] buf = new byte[1024];
                    long remaining = len;
                    // Each read asks for at most the bytes still due, so nothing past the declared
                    // length is read; for a length of 2500 and full reads that is 1024, 1024, then
                    // 452.
                    while (remaining > 0) {
                        int n = in.read(buf, 0, (int)Math.min(buf.length, remaining));
                        // A stream that ends before the declared length raises EOFException, so
                        // data stays null and the status carries the exception text.
                        if (n == -1) {
                            throw new EOFException();
                        }
                        out.write(buf, 0, n);
                        remaining -= n;
                    }
                    data = out.toByteArray();
                    out.close();
                }
                else { 
                    out = new ByteArrayOutputStream();
                    
                    // length unknown: read byte by byte until end of stream
                    int ch;
                    // With no known length, bytes are copied one at a time until end of stream.
                    while ((ch = in.read()) != -1) {
                        out.write(ch);
                    }
                    data = out.toByteArray();
                    out.close();
                }
            }
            catch (Exception ex){
                // Any failure becomes a status like "Excpt java.io.IOException: Bad length -5",
                // which does not start with "Ok".
                String errstr = "Excpt " + ex.getClass().getName() + ": " + ex.getMessage();
                status = errstr;
            }
            finally {
                // Close errors are swallowed so they cannot replace the status of the download
                // itself.
                try {
                    if(in != null) in.close();
                    if(out != null) out.close();
                    if(conn != null) conn.a();
                } catch (Exception ex){ }
                // Only complete data with a cache key is saved, so a later request with the same
                // key is answered from the cache.
                if(data != null && req.getCacheKey() != null){
                    AppLoader.saveManager.saveBytes(req.getCacheKey(), data);
                }
            }
            
            if(data != null) status = "Ok(downloaded)";
            else if(status == null) status = "Failed (ok but 0 bytes)";
        }
        else status = "Ok(from cache)";
        
        // onComplete runs on this worker, so the next queued request waits until it returns; only
        // the two success statuses start with "Ok".
        req.onComplete(data, status);
    }
}
