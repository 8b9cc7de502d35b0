/*
 * Holds one gallery image and lets it move between components either as a Parcel or through Java
 * serialization, with fields id, path, thumb, isPrivate and main; path and thumb are URL texts,
 * the two flags ints.
 */
package elvora.com.cracknel.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One gallery image. isPrivate and main are 1 for a private image and for the main image.
 * Paths are relative to the base URL or absolute URLs (see UserCompat.getImageDataFullUrl).
 */
public class UserImage implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String path;
    private String thumb;
    private int isPrivate;
    private int main;

    public UserImage() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, since a Parcel has no field names; a
     * changed order mixes up the fields.
     */
    protected UserImage(Parcel in) {
        id = in.readInt();
        path = in.readString();
        thumb = in.readString();
        isPrivate = in.readInt();
        main = in.readInt();
    }

    /**
     * Lets Android rebuild single instances and arrays of this class from a Parcel.
     */
    public static final Creator<UserImage> CREATOR = new Creator<UserImage>() {
        @Override
        public UserImage createFromParcel(Parcel in) {
            return new UserImage(in);
        }

        @Override
        public UserImage[] newArray(int size) {
            return new UserImage[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(thumb);
        dest.writeInt(isPrivate);
        dest.writeInt(main);
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getThumb() {
        return thumb;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    public int getMain() {
        return main;
    }
}
