package model;

/**
 * Display row that SummaryViewModel builds from one Product, sums over that product's purchases,
 * and the name of its category.
 */
public class PlaceSummary {
    private double latitude;

    private double total;

    private double count;

    private String name;

    private String categoryName;

    private String notes;

    private int id;

    public double getLatitude() {
        return latitude;
    }

    public double getTotal() {
        return total;
    }

    public double getCount() {
        return count;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getNotes() {
        return notes;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getCategory() {
        return categoryName;
    }

    public double getStockIn() {
        return total;
    }

    public double getStockOut() {
        return count;
    }

    public double getBalance() {
        return latitude;
    }

    public String getUnit() {
        return notes;
    }

    public int getProductId() {
        return id;
    }
}
