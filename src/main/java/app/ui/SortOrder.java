/*
 * Translates among radio button ids, integer sort codes and SQL ORDER BY text for the product
 * list, so a chosen sort can be stored as a code, redrawn as a checked button and applied as a
 * query clause.
 */
package app.ui;

import com.calverel.almkhzons.R;

/**
 * Sort codes: 10 newest, 11 product name, 12/13 highest/lowest price, 14/15 highest/lowest stock.
 */
public class SortOrder {
    public static int toSortCode(int radio) {
        switch (radio) {
            case R.id.rb_product_name:
                return 11;

            case R.id.rb_highest_price:
                return 12;

            case R.id.rb_lowest_price:
                return 13;

            case R.id.rb_highest_stock:
                return 14;

            case R.id.rb_lowest_stock:
                return 15;

            // Any id not listed, including rb_newest, falls to 10.
            default:
                return 10;
        }
    }

    public static int toRadioId(int sort) {
        switch (sort) {
            case 11:
                return R.id.rb_product_name;

            case 12:
                return R.id.rb_highest_price;

            case 13:
                return R.id.rb_lowest_price;

            case 14:
                return R.id.rb_highest_stock;

            case 15:
                return R.id.rb_lowest_stock;

            // Code 10 and any unknown code check rb_newest.
            default:
                return R.id.rb_newest;
        }
    }

    /**
     * E.g. rb_highest_price gives 12, which gives "product_sell_price DESC"; a code outside 10 to
     * 15 returns null.
     */
    public static String toSortClause(int sort) {
        switch (sort) {
            case 10:
                return "_id DESC";

            case 11:
                return "product_name ASC";

            case 12:
                return "product_sell_price DESC";

            case 13:
                return "product_sell_price ASC";

            case 14:
                return "product_qty DESC";

            case 15:
                return "product_qty ASC";

            default:
                return null;
        }
    }
}
