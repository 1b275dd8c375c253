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
     * Only currency and id have accessors. code, title, type and note are set only by the Parcel
     * constructor.
     */
    private String code;
    private String title;
    private String type;
    public String currency;
    private String note;
    private int id;

    public Record() {

    }

    /**
     * The read order must mirror writeToParcel: code, title, type, currency, note, id. Changing
     * one side alone shifts every later field.
     */
    protected Record(Parcel in) {
        code = in.readString();
        title = in.readString();
        type = in.readString();
        currency = in.readString();
        note = in.readString();
        id = in.readInt();
    }

    public String getCurrency() {
        return currency;
    }

    public int getId() {
        return id;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setId(int id) {
        this.id = id;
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
        dest.writeString(currency);
        dest.writeString(note);
        dest.writeInt(id);
    }
}
