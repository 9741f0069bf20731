/*
 * Details of a newer version, filled by MychClient.upgrade only when one is offered.
 */
package com.ralveria.client;

public class UpgradeResult {
    public String url;
    public long   size;
    public String date;
    public String ver;
    public String info;
    public int    is_force;
}
