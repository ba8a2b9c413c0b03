/*
 * Drives a RecyclerView of modules on an app detail screen, each module being a `DetailWrapData`
 * whose `type` is its view type: 1 is a hot-keyword panel, 2 a top-search card and 3 a
 * hot-download section. Callers add wrappers with `addWrap` or replace their data with
 * `updateWrap`, then call `refresh`, which sorts and redraws. The keyword panel splits keywords
 * into "Soft" and "Game" rows, picks which keywords to show, lays them out as buttons on at most
 * two lines, and reports the shown set to statistics when it changes. Keyword button clicks go to
 * the `KeywordClickListener`.
 */
package app.home.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.detail.cards.HotDownloadSection;
import app.detail.cards.TopSearchCard;
import app.stat2.StatisticsManager;
import app.track.base.BaseTrackAdapter;
import app.update.ThemeManager;
import app.util2.DisplayUtil;
import app.util2.ListUtils;
import app.util2.LogUtils;
import app.util2.SystemUtils;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mobile.indiapp.R;
import com.mobile.indiapp.appdetail.bean.DetailWrapData;
import com.mobile.indiapp.bean.HotKeyWordWithTag;
import com.mobile.indiapp.bean.KeyWord;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.FlowLayout;
import com.mobile.indiapp.widget.RoundArrowButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class DetailModuleAdapter extends BaseTrackAdapter<RecyclerView.ViewHolder> {

	/**
	 * Display order is list order after `refresh` sorts it; each wrapper's `type` is the view type
	 * for its row.
	 */
	public ArrayList<DetailWrapData> wrappers = new ArrayList<>();
	public Context context;
	public LayoutInflater inflater;
	public RequestManager requestManager;
	public List<KeyWord> softKeywords, gameKeywords;
	/**
	 * Holds the '#'-joined keywords from the last report, so an unchanged set is not reported
	 * twice.
	 */
	public String lastKeywords = "";
	public KeywordClickListener listener;

	public DetailModuleAdapter(Context context, RequestManager requestManager, TrackInfo trackInfo) {
		super(trackInfo);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.requestManager = requestManager;
	}

	public boolean updateWrap(DetailWrapData wrap) {
		// Only the first wrapper with a matching type gets the new data. Returns false when none
		// exists, and does not notify; call `refresh` afterwards.
		DetailWrapData wd = findWrap(wrap.type);
		if (wd != null) {
			wd.data = wrap.data;
			return true;
		} else {
			return false;
		}
	}

	public void refresh() {
		// Sorting has to happen before the redraw, because position lookups index straight into
		// `wrappers`.
		DetailWrapData.sort(wrappers);
		super.notifyDataSetChanged();
	}

	public DetailWrapData findWrap(int type) {
		DetailWrapData wrap = null;
		for (int i = 0; i < wrappers.size(); i++) {
			wrap = wrappers.get(i);
			if (wrap.type == type) {
				return wrap;
			}
		}
		return null;
	}

	/**
	 * Appends without sorting or notifying.
	 */
	public void addWrap(DetailWrapData wrap) {
		wrappers.add(wrap);
	}
	
	public void setCallback(DetailCallback callback) {
	}
	
	public interface DetailCallback {
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		// Type 1 is the keyword panel, 2 the top-search card and 3 the hot-download section.
		if (viewType == 1) {
			view = inflater.inflate(R.layout.item_search_keyword_suggest, null, false);
			return new ModuleViewHolder(view);
		} else if (viewType == 2) {
			view = inflater.inflate(R.layout.item_detail_module, parent, false);
			return new TopSearchCard(view, null, getTrackInfo());
		} else if (viewType == 3) {
			view = inflater.inflate(R.layout.item_detail_module, parent, false);
			return new HotDownloadSection(view, null, getTrackInfo());
		} else {
			// Any other type yields no holder.
			return null;
		}
	}

	@Override
	public int getItemCount() {
		return wrappers == null ? 0 : wrappers.size();
	}

	public void setListener(KeywordClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Nothing is bound when `SystemUtils.isActivityAlive` reports the context as not alive.
		if (!SystemUtils.isActivityAlive(context)) {
			return;
		}
		if (holder instanceof ModuleViewHolder) {
			bindKeywordModule((ModuleViewHolder) holder, position);
		} else if (holder instanceof TopSearchCard) {
			((TopSearchCard) holder).bind(requestManager, wrappers.get(position), position);
		} else if (holder instanceof HotDownloadSection) {
			((HotDownloadSection) holder).bind(requestManager, wrappers.get(position), position);
		}
	}

	public final void bindKeywordModule(final ModuleViewHolder item, int index) {
		// For type 1 the wrapper data must be a list of `HotKeyWordWithTag`; an empty or missing
		// list hides the panel.
		final List<HotKeyWordWithTag> keywords = (List<HotKeyWordWithTag>) wrappers.get(index).data;
		if (ListUtils.isListEmpty(keywords)) {
			item.container.setVisibility(View.GONE);
		} else {
			item.container.setVisibility(View.VISIBLE);
			bindKeywords(item, keywords);
			// The close button reports an action and rebinds the same list, which runs
			// `pickKeywords` again and can show a new random subset.
			item.closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatisticsManager.getInstance().reportAction("10001", "8_10_0_0_1");
					bindKeywords(item, keywords);
				}
			});
		}
	}

	public final void bindKeywords(ModuleViewHolder item, List<HotKeyWordWithTag> keywords) {
		StringBuilder builder = new StringBuilder();
		for (HotKeyWordWithTag keywordWithTag : keywords) {
			// Tags are matched exactly against "Soft" and "Game". Any other tag fills no row, but
			// its keywords still go into the report string.
			if (keywordWithTag.tag.equals("Soft")) {
				fillTags(item.softTags, item.softTitle, keywordWithTag,softKeywords);
			} else if (keywordWithTag.tag.equals("Game")) {
				fillTags(item.gameTags, item.gameTitle, keywordWithTag, gameKeywords);
			}
			List<KeyWord> keys = keywordWithTag.keywords;
			if (keys != null) {
				for (KeyWord key : keys) {
					// Every keyword from every tag is joined with '#', for example
					// "chat#maps#puzzle".
					if (builder.length() == 0) {
						builder.append(key.getWord());
					} else {
						builder.append("#").append(key.getWord());
					}
				}
			}
		}
		// Report the shown keywords only when the set changed since the last report.
		if (builder.length() > 0 && !TextUtils.equals(lastKeywords, builder.toString())) {
			lastKeywords = builder.toString();
			HashMap<String, String> stat = new HashMap<>();
			stat.put("keyword", lastKeywords);
			StatisticsManager.getInstance().reportEvent("serach_hotkeywords_show", "8_4_0_0_0", null, stat);
		}
	}

	@Override
	public int getItemViewType(int position) {
		DetailWrapData wrap = wrappers.get(position);
		return wrap.type;
	}

	/**
	 * Fills the flow layout with keyword buttons, stopping once a third line would start.
	 */
	public final void fillTags(
			FlowLayout container, TextView title, HotKeyWordWithTag data,List<KeyWord> params) {
		title.setText(data.tag);
		List<KeyWord> labels = new ArrayList<KeyWord>();
		// The usable line width is the screen width minus 66dp and 12dp. On a 1080px screen at
		// density 3 that is 1080 - 198 - 36 = 846px.
		int arrowLen = DisplayUtil.dp2px(NineAppsApplication.getContext(), 66);
		int right = DisplayUtil.dp2px(NineAppsApplication.getContext(), 12);
		int canUse = DisplayUtil.getScreenWidth(NineAppsApplication.getContext()) - arrowLen -
				right;
		if (container.getChildCount() > 0) {
			// Buttons from the last bind are removed, because the same layout is filled again on
			// every bind and on every close click.
			container.removeAllViews ();
		}
		// The tag's keywords go through `pickKeywords`, with the soft or game list as the list to
		// avoid.
		List<KeyWord> cacheKeywords = pickKeywords (params,data.keywords);
		int line = 1;
		int margin = DisplayUtil.dp2px(context, 6);
		int lineLength = 0;
		for (KeyWord key : cacheKeywords) {
			RoundArrowButton tagView = createTagButton(key, margin, margin);
			int rightDrawablePadding = DisplayUtil.dp2px(context, 2);
			tagView.setCompoundDrawablePadding(rightDrawablePadding);
			tagView.setIncludeFontPadding(false);
			// Measuring with unspecified specs gives the button's natural width, which the
			// line-fitting sum uses.
			tagView.measure(0, 0);
			lineLength += tagView.getMeasuredWidth() + margin;
			if (lineLength > canUse) {
				lineLength = tagView.getMeasuredWidth() + margin;
				line++;
			}
			LogUtils.logInfo(data.tag + "," + line + "," + key.getWord());
			if (line >= 3) {
				break;
			}


			tagView.setTag(key);
			tagView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KeyWord word = (KeyWord) v.getTag();
					if (listener != null) {
						listener.onKeywordClick(word);
					}
				}
			});
			container.addView(tagView);
			if (!TextUtils.isEmpty(key.getPictureUrl())) {
				int drawableSize = DisplayUtil.dp2px(context, 14);
				RequestOptions imageRequestOptions = new RequestOptions().dontAnimate().override(drawableSize, drawableSize);
				// The picture loads asynchronously at 14dp square and is set as the left drawable
				// once ready.
				requestManager.asDrawable().load(key.getPictureUrl()).apply(imageRequestOptions).into(new SimpleTarget<Drawable>() {

					@Override
					public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
						if (drawable != null) {
							tagView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
						}
					}
				});
			} else {
				// Without a picture URL, any left drawable on the button is cleared.
				Drawable[] drawables = tagView.getCompoundDrawables();
				if (drawables != null && drawables[0] != null) {
					tagView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
			}
			labels.add(key);
		}
	}

	public final RoundArrowButton createTagButton(KeyWord key, int topMargin, int rightMargin) {
		// The button is inflated without a parent, so its margins and 28dp height come only from
		// the params set here.
		RoundArrowButton tagView = (RoundArrowButton) inflater.inflate(R.layout.item_round_arrow_tag_label, null);
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.dp2px(context, 28));
		params.rightMargin = rightMargin;
		params.topMargin = topMargin;
		tagView.setLayoutParams(params);
		tagView.setText(key.getWord());
		tagView.setId(R.id.rk_tag_item);
		tagView.setTextColor(ThemeManager.getInstance(context).resolveColor(R.attr.wifiListNameForegroundColor));
		return tagView;
	}

	/**
	 * Picks up to six keywords: pinned ones (weight 999) first, the rest at random,
	 * preferring keywords not in the given list.
	 */
	public final List<KeyWord> pickKeywords(List<KeyWord> items, List<KeyWord> params) {
		List<KeyWord> result = new ArrayList<>();
		List<KeyWord> other = new ArrayList<>();
		List<KeyWord> cache = items == null ? new ArrayList<KeyWord>() : items;


		// With fewer than six keywords all of them are returned, weight-999 keywords first and the
		// rest in their original order, and nothing is random.
		if (params.size() < 6) {
			List<KeyWord> hotKeywords = new ArrayList<>();
			for (KeyWord item : params) {
				if (item.getWeight() == 999) {
					result.add(item);
				} else {
					hotKeywords.add(item);
				}
			}
			result.addAll(hotKeywords);
			return result;
		}
		// Weight-999 keywords always go into the result. Keywords that are neither in `cache` nor
		// already chosen become candidates in `other`.
		for (KeyWord item : params) {
			if (item.getWeight() == 999) {
				result.add(item);
			}
			if (!cache.contains(item) && !result.contains(item)) {
				other.add(item);
			}
		}
		Random random = new Random();
		// If there are too few candidates to reach six in total, random keywords from `params` are
		// added, and these may include ones in `cache`. The loop stops only once enough distinct
		// keywords are found.
		while (other.size() < (6 - result.size())) {
			int randomIndex = random.nextInt(params.size());
			KeyWord key = params.get(randomIndex);
			if (!other.contains(key) && !result.contains(key)) {
				other.add(key);
			}
		}
		// Candidates are drawn at random without replacement until six are chosen or `other` runs
		// out. For example, 8 keywords with 1 pinned and 4 fresh candidates: one random extra is
		// added to `other`, then 5 are drawn, giving 6.
		while (result.size() < 6) {
			//随机选择一个
			int randomIndex = random.nextInt(other.size());
			result.add(other.get(randomIndex));
			other.remove(randomIndex);
			if (ListUtils.isListEmpty(other)) {
				break;
			}
		}
		return result;
	}

	public interface KeywordClickListener {
		void onKeywordClick(KeyWord keyWord);
	}

	public static final class ModuleViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout container;
		public TextView softTitle, gameTitle;
		public FlowLayout softTags, gameTags;
		public ImageButton closeButton;

		public ModuleViewHolder(View itemView) {
			super(itemView);
			TextView title = itemView.findViewById(R.id.tv_hot_search_title);
			closeButton = itemView.findViewById(R.id.ib_keyword_suggest_close);
			softTitle = itemView.findViewById(R.id.tv_keyword_title_first);
			softTags = itemView.findViewById(R.id.cv_search_keywords);
			// Each keyword flow layout is capped at two lines, matching the two-line limit
			// `fillTags` applies.
			softTags.setMaxLine(2);
			gameTags = itemView.findViewById(R.id.cv_search_keywords_second);
			gameTags.setMaxLine(2);
			gameTitle = itemView.findViewById(R.id.tv_keyword_title_second);
			FlowLayout cvSearchKeywordsThird = itemView.findViewById(R.id.cv_search_keywords_third);
			container = itemView.findViewById(R.id.ll_keywords_container);
		}
	}
}
