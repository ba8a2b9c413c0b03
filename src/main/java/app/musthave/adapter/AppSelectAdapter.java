/*
 * Binds a list of AppDetails to grid cells showing icon, title and size, with a checkbox whose
 * state belongs to an AppSelectionListener. For each bound row the listener says whether the app
 * is disabled and whether it is checked. Each checkbox change, whether from a tap on the box or on
 * the cell, is reported back through onSelectionChanged. Disabled apps get a greyscale icon and no
 * checkbox or click handling.
 */
package app.musthave.adapter;

import com.gamefun.apk2v.R;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.musthave.AppSelectionListener;

import com.mobile.indiapp.bean.AppDetails;

import java.util.List;

public final class AppSelectAdapter extends RecyclerView.Adapter<AppSelectAdapter.AppViewHolder> {

  public List<AppDetails> apps;
  public LayoutInflater inflater;
  public AppSelectionListener listener;
  public Context context;

  public AppSelectAdapter(Context context, List<AppDetails> data, AppSelectionListener listener) {
    this.inflater = LayoutInflater.from(context);
    this.context = context;
    this.setListener(listener);
    this.apps = data;
  }

  public void setListener(AppSelectionListener listener) {
    this.listener = listener;
  }

  @Override
  public void onBindViewHolder(final AppViewHolder holder, int position) {
    final AppDetails appDetails = apps.get(position);
    // The default icon shows until Glide has loaded the app icon.
    Glide.with(context).asDrawable().load(appDetails.getIcon()).apply(RequestOptions.placeholderOf(R.drawable.ic_default_icon)).into(holder.iconView);
    holder.titleView.setText(appDetails.getTitle());
    // The size from the gz info, when present, takes precedence over the app's own size.
    if (appDetails.getGzInfo() != null) {
      holder.sizeView.setText(appDetails.getGzInfo().getSize());
    } else {
      holder.sizeView.setText(appDetails.getSize());
    }
    if (appDetails.getAdPluginInfo() != null) {
      appDetails.getAdStaticsHelper().registerView(holder.itemView, appDetails.getAdPluginInfo());
    }
    if (listener != null) {
      if (!listener.isDisabled(appDetails)) {
        // The old listener is removed before setChecked; otherwise a recycled holder would report
        // the new row's state as a user change on its previous app.
        holder.checkBox.setOnCheckedChangeListener(null);
        // The tag ties the checkbox to the app now bound, and the checked-change handler reads it
        // back.
        holder.checkBox.setTag(appDetails);
        holder.checkBox.setVisibility(View.VISIBLE);
        // Clears any greyscale a recycled holder carries from a disabled app.
        holder.iconView.clearColorFilter();
        holder.checkBox.setChecked(listener.isChecked(appDetails));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (listener != null) {
              AppDetails app = (AppDetails) buttonView.getTag();
              listener.onSelectionChanged(app, isChecked);
            }
          }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Toggling the box fires the checked-change listener, so a cell tap is reported the
            // same way as a box tap.
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
          }
        });
      } else {
        holder.checkBox.setVisibility(View.GONE);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns the icon grey.
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        holder.iconView.setColorFilter(filter);
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.itemView.setOnClickListener(null);
      }
    }
  }

  @Override
  public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new AppViewHolder(inflater.inflate(R.layout.must_have_app_selection_item, parent, false));
  }

  public static final class AppViewHolder extends RecyclerView.ViewHolder {

    public ImageView iconView;
    public CheckBox checkBox;
    public TextView titleView;
    public TextView sizeView;

    public AppViewHolder(View itemView) {
      super(itemView);
      iconView = itemView.findViewById(R.id.iv_app_icon);
      checkBox = itemView.findViewById(R.id.checkbox);
      titleView = itemView.findViewById(R.id.tv_app_title);
      sizeView = itemView.findViewById(R.id.tv_app_size);
    }
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty.
    return apps == null ? 0 : apps.size();
  }
}
