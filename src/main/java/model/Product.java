package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SummaryViewModel passes level to CategoryDao.getCategory as a category id. email is set only by
 * the Parcel constructor.
 */
public class Product  implements Parcelable {
    private int id;

    private String name;

    private String address;

    private String phone;

    private String email;

    private String website;

    private String notes;

    private double latitude;

    private double longitude;

    private double rating;

    private int stars;

    private int level;

    /**
     * CREATOR must stay a public static field with this name so a Product can be rebuilt from a
     * Parcel.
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

    public Product() {

    }

    public Product(int id, String name, String description, String barcode, String unit,
                    String categoryId, String image, String sellPrice, String supplierId,
                    String category, String purchasePrice, String quantity) {
        this.id = id;
        this.name = name;
        this.phone = description;
        this.website = barcode;
        this.notes = unit;
        this.level = (int) Double.parseDouble(categoryId);
        this.address = image;
        this.rating = Double.parseDouble(sellPrice);
        this.stars = (int) Double.parseDouble(supplierId);
        this.longitude = Double.parseDouble(purchasePrice);
        this.latitude = Double.parseDouble(quantity);
    }

    /**
     * The order here and in writeToParcel is id, level, name, address, phone, email, website,
     * notes, stars, latitude, longitude, rating. This differs from the declaration order, and both
     * sides must change together.
     */
    protected Product(Parcel in) {
        id = in.readInt();
        level = in.readInt();
        name = in.readString();
        address = in.readString();
        phone = in.readString();
        email = in.readString();
        website = in.readString();
        notes = in.readString();
        stars = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        rating = in.readDouble();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public String getWebsite() {
        return website;
    }

    public int getLevel() {
        return level;
    }

    public String getPhone() {
        return phone;
    }

    public int getId() {
        return id;
    }

    /**
     * No file descriptors are written, so no content flags are set.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return address;
    }

    public String getNotes() {
        return notes;
    }

    public String getName() {
        return name;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getRating() {
        return rating;
    }

    public int getStars() {
        return stars;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(level);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(website);
        dest.writeString(notes);
        dest.writeInt(stars);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(rating);
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDescription() {
        return phone;
    }

    public void setDescription(String description) {
        this.phone = description;
    }

    public String getBarcode() {
        return website;
    }

    public void setBarcode(String barcode) {
        this.website = barcode;
    }

    public String getUnit() {
        return notes;
    }

    public void setUnit(String unit) {
        this.notes = unit;
    }

    public String getImage() {
        return address;
    }

    public void setImage(String image) {
        this.address = image;
    }

    public int getCategoryId() {
        return level;
    }

    public void setCategoryId(int categoryId) {
        this.level = categoryId;
    }

    public int getSupplierId() {
        return stars;
    }

    public void setSupplierId(int supplierId) {
        this.stars = supplierId;
    }

    public double getPurchasePrice() {
        return longitude;
    }

    public double getPrice() {
        return longitude;
    }

    public void setPurchasePrice(double purchasePrice) {
        this.longitude = purchasePrice;
    }

    public double getSellPrice() {
        return rating;
    }

    public void setSellPrice(double sellPrice) {
        this.rating = sellPrice;
    }

    public double getQuantity() {
        return latitude;
    }

    public void setQuantity(double quantity) {
        this.latitude = quantity;
    }
}
