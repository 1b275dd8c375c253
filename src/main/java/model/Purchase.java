package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * id has only a setter and otherwise travels through the Parcel. The six-argument
 * constructor leaves it at 0.
 */
public class Purchase implements Parcelable {

    private int id;

    private double stockIn;

    private double stockOut;

    private double balance;

    private int productId;

    private String date;

    private String note;

    public static final Creator<Purchase> CREATOR = new Creator<Purchase>() {
        @Override
        public Purchase createFromParcel(Parcel in) {
            return new Purchase(in);
        }

        @Override
        public Purchase[] newArray(int size) {
            return new Purchase[size];
        }
    };

    public Purchase() {

    }

    /**
     * balance is stored as given, not derived from stockIn or stockOut.
     */
    public Purchase(double stockIn, double stockOut, double balance, int productId, String date, String note) {
        this.stockIn = stockIn;
        this.stockOut = stockOut;
        this.balance = balance;
        this.productId = productId;
        this.date = date;
        this.note = note;
    }

    /**
     * The read order must mirror writeToParcel: id, stockIn, stockOut, balance, productId,
     * date, note. Ints and doubles differ in size, so a mismatch misreads every later field.
     */
    protected Purchase(Parcel in) {
        id = in.readInt();
        stockIn = in.readDouble();
        stockOut = in.readDouble();
        balance = in.readDouble();
        productId = in.readInt();
        date = in.readString();
        note = in.readString();
    }

    public double getBalance() {
        return balance;
    }

    public String getDate() {
        return date;
    }

    public double getStockIn() {
        return stockIn;
    }

    public String getNote() {
        return note;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public double getStockOut() {
        return stockOut;
    }

    public int getProductId() {
        return productId;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStockIn(double stockIn) {
        this.stockIn = stockIn;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setStockOut(double stockOut) {
        this.stockOut = stockOut;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeDouble(stockIn);
        dest.writeDouble(stockOut);
        dest.writeDouble(balance);
        dest.writeInt(productId);
        dest.writeString(date);
        dest.writeString(note);
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
