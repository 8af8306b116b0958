/*
 * Holds one search result parsed from JSON and maps its short field names to readable getters.
 */
package de.welsabex.onair.phonegap.daos;

public class JsonSearchResultModel {
    // field names match the keys of the search response JSON
    private Long s;
    private Long e;
    private String h1;
    private String h2;
    private int sID;
    private String sh1;
    private String f;
    private String sf;
    private String sc;

    /**
     * s is a boxed Long unboxed on return, so a result without it throws NullPointerException
     * here. getEnd behaves the same for e.
     */
    public long getStart() {
        return s;
    }

    public long getEnd() {
        return e;
    }

    public String getTitle() {
        return h1;
    }

    public String getSubtitle() {
        return h2;
    }

    public int getStationId() {
        return sID;
    }

    public String getStationName() {
        return sh1;
    }

    public String getImageFilename() {
        return f;
    }

    public String getStationImageFilename() {
        return sf;
    }

    public String getGenre() {
        return sc;
    }
}
