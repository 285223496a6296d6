/*
 * Holds one place from a search: its name, its country and its latitude and longitude as doubles.
 * All four are set in the constructor and only read back through the getters.
 */
package bribevan.android.watchface.shared.model.geo;

/**
 * A place found by a GeoNames-style search.
 */
public class GeoNameResult {

    private String mName;
    private String mCountryName;
    private double mLatitude;
    private double mLongitude;

    public GeoNameResult(String name, String countryName, double latitude, double longitude) {
        mName = name;
        mCountryName = countryName;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public String getName() {
        return mName;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Joins the name and the country with a comma and a space, as in "Oslo, Norway". A null part
     * prints as the text null, as in "Oslo, null".
     */
    @Override
    public String toString() {
        return mName + ", " + mCountryName;
    }
}
