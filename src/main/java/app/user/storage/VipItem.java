/*
 * One enabled membership plan, as VipConfig parses it from a vip_list entry.
 */
package app.user.storage;

public class VipItem {

    public String vipId;
    public String name;
    public String description;
    public double price;
    public int days;
    public boolean selected;

}
