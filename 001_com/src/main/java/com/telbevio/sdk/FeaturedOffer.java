package com.telbevio.sdk;

/**
 * An offer of a page: id (i), brand (bi), points (cp), title (t), image (ti), short text (sd),
 * discount percent (dpc), sale and discount prices (sp, dp), currency (csb), discount (dmn).
 */
public class FeaturedOffer {
    public int i;
    public int bi;
    public int cp;
    public String t;
    public String ti;
    public String sd;
    public int dpc;
    public double sp;
    public double dp;
    public String csb;
    public double dmn;
}
