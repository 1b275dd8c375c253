/*
 * Binds Supplier records to RecyclerView cards showing name, address, phone and email. A tap opens
 * the supplier screen. The more button opens a popup whose listener either starts the edit screen
 * or calls deleteSupplier. Deleting goes through the SupplierDao opened in the constructor and
 * then relies on the RefreshListener set with setListener to reload the list.
 */
package app.inventory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calverel.almkhzons.R;
import com.calverel.almkhzons.Supplier.SupplierView;

import java.util.ArrayList;

import app.core.PreferencesStore;
import data.SupplierDao;
import listeners.RefreshListener;
import model.Supplier;

public class SupplierAdapter extends RecyclerView.Adapter<SupplierAdapter.SupplierViewHolder> {

	/**
	 * Public so that the popup's menu listener can read the supplier at its captured position.
	 */
	public ArrayList<Supplier> suppliers = new ArrayList<>();
	/**
	 * Set through setEditable but never read.
	 */
	private boolean editable = false;
	public Activity activity;
	public SupplierDao supplierStore;
	private final PreferencesStore preferencesStore;
	private RefreshListener listener;
	
	/**
	 * supplierStore is opened here and stays open, which deleteSupplier depends on.
	 */
	public SupplierAdapter(Activity activity) {
		this.activity = activity;
		this.supplierStore = new SupplierDao(activity);
		preferencesStore = new PreferencesStore(activity);
		supplierStore.open();
	}
	

	public void setEditable ( boolean editable )
	{
		this.editable = editable;
	}
	
	public void setListener(RefreshListener listener)
	{
		this.listener = listener;
	}
		  
	/**
	 * On yes, the row is removed by id through supplierStore, a success toast shows, and the
	 * listener's onRefresh must reload the list, since this method neither changes suppliers nor
	 * calls a notify. getListener() is used without a null check, so setListener must be called
	 * first. The no button only closes the dialog.
	 */
	public void deleteSupplier(final String id) {
	       AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	       builder.setTitle(activity.getString(R.string.st_delete));
	       builder.setMessage(activity.getString(R.string.st_delete_question));
	       builder.setPositiveButton(activity.getString(R.string.st_yes), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which)  
	               {
	            	   supplierStore.deleteById(id);
		        		
		        	   Toast.makeText(activity, activity.getString(R.string.st_success), Toast.LENGTH_LONG).show();
		        	   getListener().onRefresh();
		        	   dialog.dismiss();
	               }
	       });
	       
	       builder.setNegativeButton(activity.getString(R.string.st_no), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which)  
               {
            	   dialog.cancel();
               }
       });
       AlertDialog alertDialog = builder.create();
       alertDialog.show();
	}
    
	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return suppliers == null ? 0 : suppliers.size();
	}
	 
	/**
	 * Appends the supplier and redraws the whole list.
	 */
	public void addSupplier(Supplier supplier) {
		suppliers.add(supplier);
		notifyDataSetChanged();
	}
    
	public void clearSuppliers ()
	{
		suppliers.clear();
		notifyDataSetChanged();
	}
	
	public ArrayList<Supplier> getSuppliers ()
	{
		return suppliers;
	}
	
	public RefreshListener getListener()
	{
		return listener;
	}
	@Override
	public void onBindViewHolder(final SupplierViewHolder holder, final int position) {
			
		
		holder.nameText.setText(suppliers.get(position).getName());
		holder.addressText.setText(suppliers.get(position).getAddress());
		holder.phoneText.setText(suppliers.get(position).getPhone());
		holder.emailText.setText(suppliers.get(position).getEmail());
        // The captured position is used at tap time. The Supplier goes as an extra, so it must be
        // Serializable or Parcelable, and its id is also sent as a string.
        holder.itemView.setOnClickListener(view -> {

            Intent intent = new Intent(activity, SupplierView.class);
            intent.putExtra("extra_data", suppliers.get(position));
            intent.putExtra("extra_supplier_id", String.valueOf(suppliers.get(position).getId()));

            activity.startActivity(intent);
        });


        // Each bind hands the popup a listener carrying this adapter, the holder used as anchor,
        // and the position.
        holder.moreButton.setOnClickListener(new SupplierMoreClickListener(this,holder,position));
	}
	

	@Override
	public SupplierViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_supplier, parent, false);
		return new SupplierViewHolder(view);
	}
	
	public class SupplierViewHolder extends RecyclerView.ViewHolder {
		public TextView nameText;
		public TextView emailText;
		public TextView addressText;
		public TextView phoneText;
		public ImageButton moreButton;

		public SupplierViewHolder(View itemView) {
			super(itemView);

			nameText =  itemView.findViewById(R.id.txt_supplier_name);
			addressText =  itemView.findViewById(R.id.txt_supplier_address);
			emailText =  itemView.findViewById(R.id.txt_supplier_email);
			phoneText = itemView.findViewById(R.id.txt_supplier_phone);
			moreButton = itemView.findViewById(R.id.btn_more);
		}
	}
}
