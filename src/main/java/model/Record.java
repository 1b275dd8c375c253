package model;

import android.os.Parcel;
import android.os.Parcelable;

public class Record implements Parcelable {

    public static final Creator<Record> CREATOR = new Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel in) {
            return new Record(in);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };
    /**
     * Only value and count have accessors. code, title, type and note are set only by the Parcel
     * constructor.
     */
    private String code;
    private String title;
    private String type;
    public String value;
    private String note;
    private int count;

    public Record() {

    }

    /**
     * The read order must mirror writeToParcel: code, title, type, value, note, count. Changing
     * one side alone shifts every later field.
     */
    protected Record(Parcel in) {
        code = in.readString();
        title = in.readString();
        type = in.readString();
        value = in.readString();
        note = in.readString();
        count = in.readInt();
    }

    public String getValue() {
        return value;
    }

    public int getCount() {
        return count;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(value);
        dest.writeString(note);
        dest.writeInt(count);
    }
}
