package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * sequence has only a setter and otherwise travels through the Parcel. The six-argument
 * constructor leaves it at 0.
 */
public class Purchase implements Parcelable {

    private int sequence;

    private double amount;

    private double discount;

    private double total;

    private int quantity;

    private String label;

    private String comment;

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
     * total is stored as given, not derived from amount, discount or quantity.
     */
    public Purchase(double amount, double discount, double total, int quantity, String label, String comment) {
        this.amount = amount;
        this.discount = discount;
        this.total = total;
        this.quantity = quantity;
        this.label = label;
        this.comment = comment;
    }

    /**
     * The read order must mirror writeToParcel: sequence, amount, discount, total, quantity,
     * label, comment. Ints and doubles differ in size, so a mismatch misreads every later field.
     */
    protected Purchase(Parcel in) {
        sequence = in.readInt();
        amount = in.readDouble();
        discount = in.readDouble();
        total = in.readDouble();
        quantity = in.readInt();
        label = in.readString();
        comment = in.readString();
    }

    public double getTotal() {
        return total;
    }

    public String getLabel() {
        return label;
    }

    public double getAmount() {
        return amount;
    }

    public String getComment() {
        return comment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public double getDiscount() {
        return discount;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sequence);
        dest.writeDouble(amount);
        dest.writeDouble(discount);
        dest.writeDouble(total);
        dest.writeInt(quantity);
        dest.writeString(label);
        dest.writeString(comment);
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getDate() {
        return label;
    }

    public String getNote() {
        return comment;
    }

    public double getStockIn() {
        return amount;
    }

    public double getStockOut() {
        return discount;
    }

    public double getBalance() {
        return total;
    }
}
