/*
 * Supplies two tabbed pages: a StockFragment at position 0 and a TransactionFragment at position
 * 1, each titled from a string resource.
 */
package app.inventory;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calverel.almkhzons.R;

import app.ui.StockFragment;
import app.ui.TransactionFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final static int PAGE_COUNT = 2;
    /**
     * Indexed by page position, so its length must match PAGE_COUNT.
     */
    private static final int[] titles = new int[] {
            R.string.st_mouvement,
            R.string.st_transactions
    };

    public MainPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getString(titles[position]);
    }

    @Override
    public Fragment getItem(int position) {
        // Adding one makes case 1 the first page; any position other than 0 or 1 returns null.
        switch (position+1){
            case 1 :
                return new StockFragment();
           case 2 :
                return new TransactionFragment();
        }
        return null;
    }
}
