/*
 * Backs a ListView of file entries: each row shows a folder or file icon and the entry's name, and
 * a tap reports that name to a FileSelectListener. setFiles replaces the list and triggers a
 * redraw. getView reuses row views through a holder kept in each view's tag.
 */
package app.inventory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calverel.almkhzons.R;

import model.FileItem;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {
    private FileSelectListener listener;

    private final Context context;

    /**
     * setFiles may replace this list, even with null, which getCount reports as zero rows.
     */
    public ArrayList<FileItem> files = new ArrayList<>();
    private final LayoutInflater inflater;

    public FileListAdapter(Context context) {
        this.context = context;

        // The inflater is obtained once from the system service and reused for every new row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public FileSelectListener getListener() {
        return listener;
    }

    public void setFiles(ArrayList<FileItem> files) {
        this.files = files;

        notifyDataSetChanged();
    }

    public void setListener(FileSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return files != null ? files.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FileViewHolder holder;
        // A row is inflated only when there is no view to reuse. Its holder is stored in the tag,
        // so a reused row skips the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item, parent, false);

            holder = new FileViewHolder(convertView);
            holder.layout = convertView.findViewById(R.id.list_layout);
            holder.name = convertView.findViewById(R.id.tv_file_name);
            holder.icon = convertView.findViewById(R.id.tv_file_icon);

            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }

        if (files.get(position).isDirectory()) {
            Glide
                    .with(this.context)
                    .load(R.drawable.ic_folder)
                    .into(holder.icon);
        } else {
            // An entry named ".." that is not a directory gets no image loaded here.
            if (!files.get(position).getName().contentEquals("..")) {

                Glide
                        .with(this.context)
                        .load(R.drawable.ic_file)
                        .into(holder.icon);
            }
        }

        holder.name.setText(files.get(position).getName());


        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the entry's name, not a full path. setListener must have been called
                // before any row is tapped, since the result of getListener is used without a
                // check.
                getListener().onFileSelected(files.get(position).getName());
            }
        });
        return convertView;
    }

    public class FileViewHolder {
        LinearLayout layout;
        TextView name;
        /**
         * Keeps the row view given to the constructor; getView fills in the other fields.
         */
        View root;
        ImageView icon;

        public FileViewHolder(View root) {
            this.root = root;
        }
    }

    /**
     * Receives the name of the tapped entry.
     */
    public interface FileSelectListener {
        void onFileSelected(String filePath);
    }
}
