/*
 * Wraps one image URL for the preview library's thumbnail list and makes it Parcelable.
 * writeToParcel stores only the url string, and CREATOR reads that single string back in the same
 * order.
 */
package cn.ixvito.artlive.util;

import android.os.Parcel;

import com.previewlibrary.enitity.IThumbViewInfo;

/**
 * One picture of the preview, by its address.
 */
public class UserViewInfo implements IThumbViewInfo {
    private final String url;

    public UserViewInfo(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    public static final Creator<UserViewInfo> CREATOR = new Creator<UserViewInfo>() {
        @Override
        public UserViewInfo createFromParcel(Parcel source) {
            return new UserViewInfo(source.readString());
        }

        @Override
        public UserViewInfo[] newArray(int size) {
            return new UserViewInfo[size];
        }
    };
}
