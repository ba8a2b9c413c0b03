/*
 * Shows the selectable phone area entries in a list and reports a tapped entry to one listener.
 * BaseListAdapter asks getLayoutId for the row layout, and createViewHolder wraps each inflated
 * row in a PhoneAreaHolder. onBindViewHolder then hands the row its ConfigItem, and a click on the
 * row passes that holder's current item to the listener held by the adapter.
 */
package app.login.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import account.api.ConfigResponse;

import androidx.recyclerview.widget.RecyclerView;

import app.crypto.adapter.BaseListAdapter;
import app.login2.LayoutRes;
import app.login2.ViewIds;

import java.util.List;

/**
 * Description:手机区号选择项
 */

public class PhoneAreaAdapter extends BaseListAdapter<PhoneAreaAdapter.PhoneAreaHolder, ConfigResponse.ConfigItem> {
    /**
     * Read at click time rather than captured, so a listener set after rows exist still gets their
     * clicks; while it is null, taps do nothing.
     */
    public OnAreaSelectListener listener;

    public PhoneAreaAdapter(Context context, List<ConfigResponse.ConfigItem> data) {
        super(context, data);
    }

    @Override
    public int getLayoutId(int viewType) {
        return LayoutRes.login_item_phone_area;
    }

    @Override
    public PhoneAreaHolder createViewHolder(View itemView, int viewType) {
        return new PhoneAreaHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PhoneAreaHolder phoneAreaHolder, ConfigResponse.ConfigItem configItem, int position) {
        // A null holder or item skips binding, so a reused row keeps the text and item of whatever
        // it showed before.
        if (phoneAreaHolder != null && configItem != null) {
            phoneAreaHolder.bind(configItem);
        }
    }

    public void setListener(OnAreaSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Inner, not static, so its click handler can reach the adapter's listener field.
     */
    public class PhoneAreaHolder extends RecyclerView.ViewHolder {

        public TextView countView;
        public TextView codeView;

        public ConfigResponse.ConfigItem item;

        public PhoneAreaHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(ViewIds.phone_area_count);
            codeView = itemView.findViewById(ViewIds.phone_area_code);
            TextView countImageView = itemView.findViewById(ViewIds.phone_area_count_img);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item is null until bind has run for this row, so a tap before binding
                    // reports null.
                    if (listener != null) {
                        listener.onAreaSelected(item);
                    }
                }
            });
        }

        /**
         * Stores the item for the click handler, then shows its name and mobile country code.
         */
        public void bind(ConfigResponse.ConfigItem item) {
            this.item = item;
            countView.setText(item.getName());
            codeView.setText(item.getMobileCountryCode());
        }
    }

    public interface OnAreaSelectListener {
        void onAreaSelected(ConfigResponse.ConfigItem item);
    }
}
