/*
 * Lists one row per UserCarVolumeUnusedItem, showing its validity range, amount, brand and series,
 * and serial number. Each text is built by string concatenation, some behind fixed label prefixes.
 * The list view calls getCount, then getView per row, and row views are reused through a
 * ViewHolder held in the tag.
 */
package com.belmera.afterdrivingdriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.model.UserCarVolumeUnusedItem;

import java.util.List;

public class UserCarVolumeUnusedFragmentAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<UserCarVolumeUnusedItem> userCarVolumeUnusedItems;
    /**
     * Scratch slot rewritten for each row bound by getView.
     */
    private UserCarVolumeUnusedItem userCarVolumeUnusedItem;

    public UserCarVolumeUnusedFragmentAdapter(Context context, List<UserCarVolumeUnusedItem> userCarVolumeUnusedItems) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.userCarVolumeUnusedItems = userCarVolumeUnusedItems;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        if (userCarVolumeUnusedItems != null) {
            return userCarVolumeUnusedItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // The four text views are found once per inflated row and then reached through the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_user_car_volume_unused, null);

            viewHolder.tvValidity = (TextView)convertView.findViewById(R.id
                    .adapter_user_car_volume_unused_tv_validity);
            viewHolder.tvMoney = (TextView)convertView.findViewById(R.id.adapter_user_car_volume_unused_tv_money);
            viewHolder.tvCarType = (TextView)convertView.findViewById(R.id
                    .adapter_user_car_volume_unused_tv_car_type);
            viewHolder.tvSerialNumber = (TextView)convertView.findViewById(R.id
                    .adapter_user_car_volume_unused_tv_serial_number);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        userCarVolumeUnusedItem = userCarVolumeUnusedItems.get(position);

        // The start and end values are joined around a fixed separator, so start s and end e give
        // "s 至 e"; a null value shows as the text null.
        viewHolder.tvValidity.setText(userCarVolumeUnusedItem.getExpireStartDate() + " 至 " +
                userCarVolumeUnusedItem.getExpireEndDate());
        // Appending "" turns the amount into text; if getMoney returns an int, passing it straight
        // to setText would be read as a string resource id instead.
        viewHolder.tvMoney.setText(userCarVolumeUnusedItem.getMoney() + "");
        // Brand and series follow a fixed prefix and are separated by one space.
        viewHolder.tvCarType.setText("车型：" + userCarVolumeUnusedItem.getBrandName() + " " +
                userCarVolumeUnusedItem.getSerialName());
        viewHolder.tvSerialNumber.setText("序列号：" + userCarVolumeUnusedItem.getSerialNumber());

        return convertView;
    }

    static class ViewHolder {
        TextView tvValidity;
        TextView tvMoney;
        TextView tvCarType;
        TextView tvSerialNumber;
    }
}
