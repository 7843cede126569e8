/*
 * Holds its two public, mutable fields exactly as given; the constructor neither checks nor copies
 * them.
 */
package zw.co.zbcradio.app.nationalfm;

/**
 * One row of the sliding menu: an icon resource and its name.
 */
public class ObjectDrawerItem {

    public int icon;
    public String name;

    public ObjectDrawerItem(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
