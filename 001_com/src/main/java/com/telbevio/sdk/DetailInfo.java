package com.telbevio.sdk;

import java.io.Serializable;

/**
 * A game's developer: its id (di) and name (dn).
 */
public class DetailInfo implements Serializable {
    public final int di;
    public final String dn;

    public DetailInfo(final int di, final String dn) {
        this.di = di;
        this.dn = dn;
    }
}
