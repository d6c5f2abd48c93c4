/*
 * Holds one guide page, a title and an image resource id, and makes it Parcelable so a page can
 * travel in a Bundle or Intent. The page is rebuilt through CREATOR, which calls the protected
 * Parcel constructor.
 */
package com.weather.forecast.weatherchannel.widget_guide;

import android.os.Parcel;
import android.os.Parcelable;

public class GuideItem implements Parcelable {

    public String title;
    public int imageRes;

    public GuideItem(String title, int imageRes) {
        this.title = title;
        this.imageRes = imageRes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read order in the Parcel constructor must match this write order exactly, title then
        // imageRes, or fields get swapped.
        dest.writeString(this.title);
        dest.writeInt(this.imageRes);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. A null title written with
     * writeString comes back as null from readString.
     */
    protected GuideItem(Parcel in) {
        this.title = in.readString();
        this.imageRes = in.readInt();
    }

    public static final Creator<GuideItem> CREATOR = new Creator<GuideItem>() {
        @Override
        public GuideItem createFromParcel(Parcel source) {
            return new GuideItem(source);
        }

        @Override
        public GuideItem[] newArray(int size) {
            return new GuideItem[size];
        }
    };
}
