/*
 * Parcelable record of one product: ids, text fields, unit, quantity, and purchase and sell
 * prices. A Product can be built empty and filled by setters, built from string values that are
 * parsed into numbers, or rebuilt from a Parcel through CREATOR. SummaryViewModel reads quantity
 * as a product's balance.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * email is set only by the Parcel constructor.
 */
public class Product  implements Parcelable {
    private int id;

    private String name;

    private String image;

    private String description;

    private String email;

    private String barcode;

    private String unit;

    /**
     * Read by SummaryViewModel as the product's current balance.
     */
    private double quantity;

    private double purchasePrice;

    private double sellPrice;

    private int supplierId;

    private int categoryId;

    /**
     * The Android framework uses this to rebuild Product objects and arrays from a Parcel.
     * createFromParcel hands the Parcel to the protected Parcel constructor.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    /**
     * Leaves numbers at 0 and strings null until setters run.
     */
    public Product() {

    }

    /**
     * Numeric arguments arrive as strings and are parsed with Double.parseDouble. A null string
     * throws NullPointerException and non-numeric text throws NumberFormatException, so no object
     * is built.
     */
    public Product(int id, String name, String description, String barcode, String unit,
                    String categoryId, String image, String sellPrice, String supplierId,
                    String category, String purchasePrice, String quantity) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.barcode = barcode;
        this.unit = unit;
        // The value is parsed as a double and then cast, which truncates toward zero: "4" and
        // "4.0" both give 4, and "4.9" also gives 4.
        this.categoryId = (int) Double.parseDouble(categoryId);
        this.image = image;
        this.sellPrice = Double.parseDouble(sellPrice);
        this.supplierId = (int) Double.parseDouble(supplierId);
        this.purchasePrice = Double.parseDouble(purchasePrice);
        this.quantity = Double.parseDouble(quantity);
    }

    /**
     * The order here and in writeToParcel is id, categoryId, name, image, description, email,
     * barcode, unit, supplierId, quantity, purchasePrice, sellPrice. This differs from the
     * declaration order, and both sides must change together.
     */
    protected Product(Parcel in) {
        id = in.readInt();
        categoryId = in.readInt();
        name = in.readString();
        image = in.readString();
        description = in.readString();
        email = in.readString();
        barcode = in.readString();
        unit = in.readString();
        supplierId = in.readInt();
        quantity = in.readDouble();
        purchasePrice = in.readDouble();
        sellPrice = in.readDouble();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPurchasePrice(double purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setSellPrice(double sellPrice) {
        this.sellPrice = sellPrice;
    }

    public void setSupplierId(int supplierId) {
        this.supplierId = supplierId;
    }

    public String getBarcode() {
        return barcode;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getImage() {
        return image;
    }

    public String getUnit() {
        return unit;
    }

    public String getName() {
        return name;
    }

    public double getPurchasePrice() {
        return purchasePrice;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getSellPrice() {
        return sellPrice;
    }

    public int getSupplierId() {
        return supplierId;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /**
     * Writes four ints, six strings and three doubles. A null string reads back as null, so an
     * unset email or image survives a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(categoryId);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(description);
        dest.writeString(email);
        dest.writeString(barcode);
        dest.writeString(unit);
        dest.writeInt(supplierId);
        dest.writeDouble(quantity);
        dest.writeDouble(purchasePrice);
        dest.writeDouble(sellPrice);
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
