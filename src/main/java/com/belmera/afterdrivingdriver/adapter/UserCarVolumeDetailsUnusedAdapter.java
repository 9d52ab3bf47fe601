/*
 * Binds AgencysItem entries to list rows showing the name, then the address and phone, each after
 * a fixed label. Rows are inflated once and recycled, with a ViewHolder in the row's tag holding
 * the three TextViews. The list given to the constructor is read directly on every call.
 */
package com.belmera.afterdrivingdriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.model.AgencysItem;

import java.util.List;

/**
 * Dealers taking a coupon, one row each with name, address and phone.
 */
public class UserCarVolumeDetailsUnusedAdapter extends BaseAdapter {
    private List<AgencysItem> agencysItems;
    private LayoutInflater inflater;

    public UserCarVolumeDetailsUnusedAdapter(Context context, List<AgencysItem> agencysItems) {
        this.agencysItems = agencysItems;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return agencysItems == null ? 0 : agencysItems.size();
    }

    @Override
    public Object getItem(int position) {
        return agencysItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id; it is not tied to the dealer.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row looks up its views; a recycled row reads them from its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_user_car_volume_details_unused, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.adapter_user_car_volume_details_unused_tv_name);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.adapter_user_car_volume_details_unused_tv_address);
            viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.adapter_user_car_volume_details_unused_tv_phone);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // All three fields are set on each bind, so no text is left over from a recycled row.
        AgencysItem agencysItem = agencysItems.get(position);
        viewHolder.tvName.setText(agencysItem.getName());
        // String concatenation turns a null address or phone into the text "null" after the label.
        viewHolder.tvAddress.setText("地址：" + agencysItem.getAddress());
        viewHolder.tvPhone.setText("电话：" + agencysItem.getPhone());
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvAddress;
        TextView tvPhone;
    }
}
