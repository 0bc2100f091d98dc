/*
 * News entry that is never stored: write emits nothing and isPersistent is false, so save counts
 * skip it.
 */
package com.jalrorel.news.item;

import java.io.DataOutputStream;

public class LocalNewsEntry extends NewsEntry 
{
    public LocalNewsEntry() {
    }

    @Override
    public void write(DataOutputStream os) {
        // local news are never stored
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

}
