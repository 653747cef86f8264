/*
 * Holds one tour scene: its display title, the drawable name of its cover image and its HTML file
 * name.
 */
package vn.talrolor.greenbay;

public class MapObject {
    public String title;
    public String cover;
    public String file;

    public MapObject(String title, String cover, String file) {
        this.title = title;
        this.cover = cover;
        this.file = file;
    }
}
