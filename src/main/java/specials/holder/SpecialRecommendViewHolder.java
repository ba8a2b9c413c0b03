/*
 * Binds a row of up to four recommended-special icon tiles and opens the specials center or a
 * special's detail page on click. bind stores the data, shows an even number of tiles (0, 2 or 4)
 * and keeps each tile's item in its view tag. onClick reads that tag and the stored data's
 * specialId. A row with no tiles hides the whole item.
 */
package specials.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.stat2.StatisticsManager;
import app.util2.DisplayUtil;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.biz.specials.SpecialDetailsActivity;
import com.mobile.indiapp.biz.specials.SpecialsCenterActivity;
import com.mobile.indiapp.biz.specials.bean.SpecialRecommendData;
import com.mobile.indiapp.biz.specials.bean.SpecialRecommendItem;

public class SpecialRecommendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public RequestManager requestManager;
    public Context context;
    /**
     * Set by bind; onClick reads its specialId for the stat event, so bind must run before any
     * click.
     */
    public SpecialRecommendData specialData;

    public SpecialRecommendViewHolder(Context context, View itemView, RequestManager requestManager) {
        super(itemView);
        this.context = context;
        this.requestManager = requestManager;
    }

    public void bind(SpecialRecommendData specialData){
        this.specialData = specialData;
        // Both tile rows are made visible first because an earlier bind of this reused holder may
        // have hidden them.
        ImageView imageC1 = itemView.findViewById(R.id.special_c1_icon);
        ImageView imageC2 = itemView.findViewById(R.id.special_c2_icon);
        ImageView imageC3 = itemView.findViewById(R.id.special_c3_icon);
        ImageView imageC4 = itemView.findViewById(R.id.special_c4_icon);
        ((View)imageC3.getParent()).setVisibility(View.VISIBLE);
        ((View)imageC1.getParent()).setVisibility(View.VISIBLE);
        ImageView[] iconImages = new ImageView[4];
        iconImages[0] = imageC1;
        iconImages[1] = imageC2;
        iconImages[2] = imageC3;
        iconImages[3] = imageC4;
        // Scales each tile's height as 190 units on a 720-wide reference screen: a 1080 px screen
        // gives 1080/720 × 190 = 285 px. Only the existing params object is changed.
        for(ImageView image : iconImages){
            ViewGroup.LayoutParams params = image.getLayoutParams();
            int width = DisplayUtil.getScreenWidth(context);
            float rW = 1.0f * width / 720;
            params.height = (int) (rW * 190);
        }
        // Rounds the count down to an even number, capped at 4: 5 items give 4, 3 give 2, and 1
        // gives 0.
        int size = specialData.specials.size() / 2 * 2;
        int showSize = Math.min(4, size);

        for(int i = 0; i < showSize; ++i){
            ImageView imageView = iconImages[i];
            String icon = specialData.specials.get(i).icon;
            // A missing icon shows the placeholder colour instead of loading an image.
            if(!TextUtils.isEmpty(icon)){
                requestManager.asDrawable().load(icon)
                        .apply(RequestOptions.placeholderOf(R.color.image_placeholder).transform(new RoundedCorners(DisplayUtil.dp2px(context, 4.0f))))
                        .centerCrop()
                        .into(imageView);
            }else{
                imageView.setImageResource(R.color.image_placeholder);
            }
            imageView.setOnClickListener(this);
            // tag key under which the clicked item is kept
            imageView.setTag(R.id.tag_position, specialData.specials.get(i));
        }
        // With two tiles the parent of the third tile is hidden; with none, the first tile's
        // parent and the whole item are hidden.
        if(showSize == 2){
            ((View)imageC3.getParent()).setVisibility(View.GONE);
        }
        if(showSize == 0){
            ((View)imageC1.getParent()).setVisibility(View.GONE);
            itemView.setVisibility(View.GONE);
        }
        // The title and the more link appear only when at least one tile is shown.
        if(showSize > 0){
            TextView titleView = itemView.findViewById(R.id.item_title);
            titleView.setText(R.string.personal_rec);
            View more = itemView.findViewById(R.id.more_container);
            more.setVisibility(View.VISIBLE);
            more.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The more link opens the specials center. Any other clicked view is treated as a tile,
        // and its item is read from the tag; a null tag is ignored. Both branches send a stat
        // event with this row's specialId placed into the template.
        if(v.getId() == R.id.more_container){
            SpecialsCenterActivity.start(context);
            StatisticsManager.getInstance().sendEvent("10010", "201_0_{specialId}_2_0".replace("{specialId}", specialData.specialId));
        } else { // item
            SpecialRecommendItem item = (SpecialRecommendItem) v.getTag(R.id.tag_position);
            if(item != null) {
                SpecialDetailsActivity.start(context, item.id, "");
                StatisticsManager.getInstance().sendEvent("10010", "201_0_{specialId}_1_0".replace("{specialId}", specialData.specialId));
            }
        }
    }
}
