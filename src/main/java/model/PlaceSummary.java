/*
 * Display row for one product's stock: id, name, unit, category name, total stock in, total stock
 * out and balance. SummaryViewModel fills it by summing stockIn and stockOut over the product's
 * purchases. It takes balance from the product's quantity, so balance need not equal stockIn minus
 * stockOut.
 */
package model;

public class PlaceSummary {
    /**
     * Copied from Product.getQuantity by SummaryViewModel, not computed here.
     */
    private double balance;

    private double stockIn;

    private double stockOut;

    private String name;

    private String categoryName;

    private String unit;

    private int id;

    public double getBalance() {
        return balance;
    }

    public double getStockIn() {
        return stockIn;
    }

    public double getStockOut() {
        return stockOut;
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

    public String getUnit() {
        return unit;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setStockIn(double stockIn) {
        this.stockIn = stockIn;
    }

    public void setStockOut(double stockOut) {
        this.stockOut = stockOut;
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

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
