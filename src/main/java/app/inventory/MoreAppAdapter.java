/*
 * Lists promoted apps in a RecyclerView, each with an icon, a title and a link. Binding looks up
 * the icon as a drawable by name and decodes it to a bitmap. Tapping the row opens the item's URL
 * with an ACTION_VIEW intent.
 */
package app.inventory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calverel.almkhzons.R;

import app.ui.MoreAppItem;

import java.util.ArrayList;

public class MoreAppAdapter extends RecyclerView.Adapter<MoreAppAdapter.AppViewHolder> {

    Context context;
    /**
     * Stored as given. getItemCount reads its size directly, so it must not be null.
     */
    ArrayList<MoreAppItem> apps;

    public MoreAppAdapter(Context context, ArrayList<MoreAppItem> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        final MoreAppItem item = apps.get(position);
        // Builds a name of the form package:drawable/name from the trimmed icon field and resolves
        // it at run time. getIdentifier returns 0 when no drawable has that name.
        int id = context.getResources().getIdentifier(this.context.getPackageName()+":drawable/"+item.getIcon().trim(), null, null);
        Bitmap b = BitmapFactory.decodeResource(this.context.getResources(), id);
        holder.icon.setImageBitmap(b);
        holder.title.setText(item.getTitle());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL string is parsed as stored, and the system picks which app handles the
                // ACTION_VIEW intent.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
                context.startActivity(intent);
            }
        });

    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mor_app, parent, false));
    }

    /**
     * Caches the icon, the title and the clickable container of one row.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        RelativeLayout container;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ig_morapp);
            title = itemView.findViewById(R.id.tx_morapp);
            container = itemView.findViewById(R.id.rl_morapp);
        }
    }
}
