/*
 * Backs a pager whose pages are fragments added in order through addFragment, each with a title
 * and an icon. The three lists are filled together, so the same index gives one tab's fragment,
 * title and icon. getCount counts fragments, and getTabView builds a custom tab view from the
 * title and icon at a position.
 */
package app.inventory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calverel.almkhzons.R;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Integer> tabIcons  = new ArrayList<>();
    private final List<Fragment> fragments  = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private Context context;

    public TabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    /**
     * Tab order follows the order of these calls. The icon must be a drawable resource id, since
     * getTabView passes it to setImageResource.
     */
    public void addFragment(Fragment fragment, String title, int icon) {
        fragments.add(fragment);
        titles.add(title);
        tabIcons.add(icon);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * The view is inflated without a parent, so the caller must attach it, for example as a tab's
     * custom view. Position must be below getCount.
     */
    public View getTabView ( int position)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.listview_tab, null);
        TextView titleView		= v.findViewById(R.id.tabTextView);
        
        titleView.setText(titles.get(position));
        
        ImageView iconView	= v.findViewById(R.id.tabImageView);
        
        iconView.setImageResource(tabIcons.get(position));
        return v;
    }
}
