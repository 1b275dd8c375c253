/*
 * Parcelable contact record for a supplier: an integer id plus name, phone, email and address
 * strings. A Supplier can be built empty and filled by setters, built in one call from all five
 * values, or rebuilt from a Parcel through CREATOR.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

public class Supplier implements Parcelable {

    private int id;

    private String name;

    private String phone;

    private String email;

    private String address;

    public static final Creator<Supplier> CREATOR = new Creator<Supplier>() {
        @Override
        public Supplier createFromParcel(Parcel in) {
            return new Supplier(in);
        }

        @Override
        public Supplier[] newArray(int size) {
            return new Supplier[size];
        }
    };

    /**
     * Leaves id at 0 and every string null until setters run.
     */
    public Supplier() {

    }

    public Supplier(int id, String name, String phone, String email, String address) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.address = address;
    }

    /**
     * Reads id, name, phone, email and address in the order writeToParcel writes them. Reordering
     * one side alone moves each later string into the wrong field.
     */
    protected Supplier(Parcel in) {
        id = in.readInt();
        name = in.readString();
        phone = in.readString();
        email = in.readString();
        address = in.readString();
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null string is written as null and reads back as null, so an unset email or address
     * survives a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(address);
    }
}
