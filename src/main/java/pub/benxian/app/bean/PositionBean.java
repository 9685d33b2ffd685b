/*
 * Holds a picked place: display name, a distance text, an integer distance and coordinates as
 * doubles.
 */
package pub.benxian.app.bean;

import pub.benxian.app.base.bean.BaseBean;

/**
 * A place picked for a post: name, area, metres from the current fix and coordinates.
 */
public class PositionBean extends BaseBean {

    private String address;
    private String dis;
    /**
     * This field can be set but has no getter here, so dis is the only distance that can be read
     * back.
     */
    private int distance;
    /**
     * Both coordinates read 0.0 when never set.
     */
    private double latitude;
    private double longitude;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDis() {
        return dis;
    }

    public void setDis(String dis) {
        this.dis = dis;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
