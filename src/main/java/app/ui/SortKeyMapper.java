/*
 * Maps the name radio button to sort code 11 and every other id to 10, and back again, so an
 * unknown code restores the newest button.
 */
package app.ui;

import com.calverel.almkhzons.R;

/**
 * Sort codes: 10 newest, 11 name.
 */
public class SortKeyMapper {
    public static int toSortCode(int id) {
        switch (id) {
            case R.id.rb_name:
                return 11;

            default:
                return 10;
        }
    }

    public static int toRadioId(int sort) {
        switch (sort) {
            case 11:
                return R.id.rb_name;

            default:
                return R.id.rb_newest;
        }
    }
}
