/*
 * Binds a list of AddressEntity records to item_address rows and sends row taps to one
 * OnAddressActionListener. The caller stores the list with setData and the listener with
 * setOnActionListener before the list view asks for rows, because getCount reads the list size and
 * every click handler calls the listener. Each row keeps an AddressViewHolder in its view tag, so
 * getView looks up child views only when it inflates a new row and reuses them for recycled rows.
 */
package com.torrinia.system.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrinia.system.R;
import com.torrinia.system.entity.AddressEntity;

import java.util.List;

public class AddressAdapter extends CheckableListAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<AddressEntity> addresses;
	private OnAddressActionListener listener;

	public AddressAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public AddressEntity getEntity(int position) {
		return addresses.get(position);
	}

	public void setOnActionListener(OnAddressActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Every callback gets the adapter position of the tapped row, and getEntity(position) turns it
	 * back into its record.
	 */
	public interface OnAddressActionListener {
		public void onSelect(int position);

		public void onEdit(int position);

		public void onDelete(int position);
	}

	@Override
	public void setData(List addresses) {
		// The caller's list is kept as given, with no copy, and getCount reads its size.
		this.addresses = addresses;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntity(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AddressViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_address, null);
			holder = new AddressViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.addressCheakBoxID);
			holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_address_name);
			holder.phoneView = (TextView) convertView.findViewById(R.id.tv_address_phone);
			holder.checkLayout = (LinearLayout) convertView.findViewById(R.id.ll_checkbox);
			holder.deleteButton = (LinearLayout) convertView.findViewById(R.id.bt_delete_address);
			holder.editButton = (LinearLayout) convertView.findViewById(R.id.bt_edit_address);
			// The holder goes into the tag so a recycled row can skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (AddressViewHolder) convertView.getTag();
		}
		AddressEntity entity = getEntity(position);
		holder.nameView.setText(entity.accept_name);
		// City name and address are joined with no separator, e.g. city "A" and address "B" show
		// "AB".
		holder.addressView.setText(entity.city_name+entity.address);
		holder.phoneView.setText(entity.mobile);
		// The box is checked when is_default ends with "1", so "1" checks it and "0" clears it. It
		// is set on every bind so a reused row never keeps the previous row's check.
		holder.checkBox.setChecked(entity.is_default.endsWith("1"));
		// New listeners are attached on every bind so a recycled row reports its current position,
		// not the one it was built for.
		holder.editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onEdit(position);
			}
		});
		// The whole checkbox area, not only the box, calls onSelect.
		holder.checkLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSelect(position);
			}
		});
		holder.deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDelete(position);
			}
		});
		return convertView;
	}

	private class AddressViewHolder {
		TextView nameView;
		TextView addressView;
		TextView phoneView;
		CheckBox checkBox;
		LinearLayout deleteButton;
		LinearLayout editButton;
		LinearLayout checkLayout;
	}

}
