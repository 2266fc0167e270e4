/*
 * One saved scan: database id, epoch-millisecond time, two image byte arrays and the ripeness code
 * that HistoryAdapter displays.
 */
package com.ixtelix.melony.Utils;

public class History {
    public int id;
    public long date;
    public byte[] pcm1, pcm2;
    public int good;

    /**
     * The argument order puts good before the two image arrays, unlike the field order.
     */
    public History(int id, long date, int good, byte[] pcm1, byte[] pcm2){
        this.id = id;
        this.date = date;
        this.pcm1 = pcm1;
        this.pcm2 = pcm2;
        this.good = good;
    }
}
