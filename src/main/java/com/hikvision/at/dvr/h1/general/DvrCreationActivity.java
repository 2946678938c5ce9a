/*
 * Shows a three-column grid of brand headers, each followed by its series, built from
 * Generals.BRAND_SERIES_MAP, and lets the user assign one series to the DVR handed in through the
 * Builder. onCreate reads that DVR from the extras, fills the grouped list and then wires up the
 * RecyclerView's adapter, span lookup and spacing. Tapping a series calls onPick, which stores the
 * updated DVR in Shared's connected list, replaces any entry with the same Wi-Fi SSID, and
 * finishes with RESULT_OK. The adapter, the span lookup and the view holders all read the one
 * mGroupedList, so its position layout decides each row's type and width.
 */
package com.hikvision.at.dvr.h1.general;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.app.AbsActivityBuilder;
import com.hikvision.app.AbsFragmentActivity;
import com.hikvision.at.dvr.h1.R;
import com.hikvision.at.dvr.h1.idea.Dvr;
import com.hikvision.at.dvr.h1.vehicle.idea.Brand;
import com.hikvision.at.dvr.h1.vehicle.idea.Series;
import com.hikvision.at.widget.SimpleDecoration;
import com.hikvision.util.Objects;
import com.hikvision.widget.Views;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Dvr creation.
 *
 */
public final class DvrCreationActivity extends AbsFragmentActivity {

  /**
   * Key that Builder.dvr writes the DVR under and onCreate reads it back from; both sides must use
   * this same key.
   */
  private static final String EXTRA_DVR = "extra:dvr";

  private static final String TAG = "DvrCreationActivity";
  /**
   * View types returned by the adapter: group rows are brand headers and element rows are series.
   */
  private static final int VIEW_TYPE_GROUP = 0;
  private static final int VIEW_TYPE_ELEMENT = 1;

  /**
   * Flattened brand/series rows shared by the adapter and the span lookup; filled once in onCreate
   * and not changed afterwards.
   */
  private final GroupedList<Brand, Series> mGroupedList = GroupedList.newInstance();

  /**
   * DVR taken from EXTRA_DVR; requireDvr throws if it is null when a series is picked.
   */
  private Dvr mDvr;

  private final Adapter mAdapter = new Adapter();
  private final GridLayoutManager.SpanSizeLookup mSpanSizeLookup =
      new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          // Brand headers take all 3 spans, so each sits on its own row, while each series takes
          // 1; a brand with four series gives a header row, a full row of three and a row holding
          // one.
          return mGroupedList.isGroup(position) ? 3 : 1;
        }
      };
  private final OnClickListener mOnClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      int id = v.getId();

      if (id == R.id.ib_back) {
        finish();
      }
    }
  };

  /**
   * Adds each brand with its whole series list as one group, in the map's iteration order, which
   * becomes the on-screen order.
   */
  private static void fill(
      GroupedList<Brand, Series> groupedList, Map<Brand, List<Series>> brandSeriesMap) {
    for (Entry<Brand, List<Series>> entry : brandSeriesMap.entrySet()) {
      groupedList.add(entry.getKey(), entry.getValue());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The extras must hold the DVR put there by Builder.dvr; mDvr is only checked for null later,
    // when a series is picked.
    final Bundle extras = requireExtras();
    mDvr = extras.getParcelable(EXTRA_DVR);

    // The list is filled before the adapter is attached, so the adapter's first count already
    // covers every row.
    fill(mGroupedList, Generals.BRAND_SERIES_MAP);

    setContentView(R.layout.guide_activity_dvr_creation);

    findViewById(R.id.ib_back).setOnClickListener(mOnClickListener);

    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

    recyclerView.setAdapter(mAdapter);

    // The span count of 3 must match the 3 that mSpanSizeLookup returns for headers, or headers
    // would not fill a row.
    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
    gridLayoutManager.setSpanSizeLookup(mSpanSizeLookup);

    recyclerView.setLayoutManager(gridLayoutManager);

    Resources resources = getResources();
    int horizontalSpace =
        resources.getDimensionPixelSize(R.dimen.connection_dvr_space_horizontal);
    int verticalSpace = resources.getDimensionPixelSize(R.dimen.connection_dvr_space_vertical);
    recyclerView.addItemDecoration(
        SimpleDecoration.builder().horizontalSpace(horizontalSpace).verticalSpace(verticalSpace)
            .build());
  }

  private void onPick(Series series) {
    Dvr dvr = requireDvr();
    // The DVR returned by mutateHostSeries is the one stored, so the new series reaches Shared
    // through that returned object.
    dvr = dvr.mutateHostSeries(series);

    Shared shared = Shared.of(this);
    // Copied into a new ArrayList so the loop below can remove entries without changing the list
    // Shared returned.
    List<Dvr> dvrs = new ArrayList<>(shared.getConnectedDvrs());

    String ssid = dvr.getWifiRecord().getSsid();
    // Removes every stored DVR whose SSID equals the new one, and i-- steps back after each
    // removal so the element shifted into slot i is not skipped; SSIDs [A, B, A] with ssid A leave
    // [B].
    for (int i = 0; i < dvrs.size(); i++) {
      Dvr d = dvrs.get(i);
      if (d.getWifiRecord().getSsid().equals(ssid)) {
        dvrs.remove(i);
        i--;
      }
    }

    // Appended after the removals, so the stored list keeps one DVR per SSID with the newest at
    // the end.
    dvrs.add(dvr);

    shared.shareConnectedDvrs(dvrs);

    setResult(RESULT_OK);
    finish();
  }

  private Dvr requireDvr() {
    return Objects.requireNonNull(mDvr);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Presentation adapter.
   *
   */
  private final class Adapter extends RecyclerView.Adapter<ViewHolder> {

    @Override
    public int getItemViewType(int position) {
      // A position that mGroupedList reports as neither a group nor an element throws instead of
      // returning a type.
      if (mGroupedList.isGroup(position)) {
        return VIEW_TYPE_GROUP;
      } else if (mGroupedList.isElements(position)) {
        return VIEW_TYPE_ELEMENT;
      } else {
        throw new IllegalArgumentException("Unknown position:" + position);
      }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(context);

      switch (viewType) {
        case VIEW_TYPE_ELEMENT:
          return new SeriesItem(
              inflater.inflate(R.layout.item_creation_series, parent, false));

        case VIEW_TYPE_GROUP:
          return new BrandItem(inflater.inflate(R.layout.item_brand, parent, false));

        default:
          throw new IllegalArgumentException("Unknown view type:" + viewType);
      }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      final int viewType = getItemViewType(position);
      switch (viewType) {
        case VIEW_TYPE_ELEMENT:
          SeriesItem seriesItem = (SeriesItem) holder;
          Series series = getSeriesItem(position);

          seriesItem.mNameTV.setText(series.getName());
          // A missing description is cleared and set to GONE so it takes no space, and so a
          // recycled holder does not keep an earlier series' text.
          seriesItem.mDescriptionTV.setText(
              series.isDescriptionPresent() ? series.getDescription() : "");
          seriesItem.mDescriptionTV.setVisibility(
              series.isDescriptionPresent() ? View.VISIBLE : View.GONE);
          break;

        case VIEW_TYPE_GROUP:
          BrandItem brandItem = (BrandItem) holder;
          Brand brand = Objects.requireNonNull(mGroupedList.getGroup(position));

          brandItem.mLogoIV.setImageResource(brand.getLogoRes());
          break;

        default:
          throw new IllegalArgumentException("Unknown view type:" + viewType);
      }
    }

    @Override
    public int getItemCount() {
      return mGroupedList.size();
    }

    /**
     * Throws if the position holds no series element, for example a brand header.
     */
    Series getSeriesItem(int position) {
      return Objects.requireNonNull(mGroupedList.getElement(position));
    }
  }

  private final class SeriesItem extends ViewHolder {

    private final TextView mNameTV;
    private final TextView mDescriptionTV;

    private final OnClickListener mOnClickListener = new OnClickListener() {
      @Override
      public void onClick(View view) {
        // The position is read at click time rather than at bind time, so it reflects where the
        // holder currently sits in the list.
        int adapterPosition = getAdapterPosition();
        int id = view.getId();

        if (id == R.id.item) {
          onPick(mAdapter.getSeriesItem(adapterPosition));
        }
      }
    };

    private SeriesItem(View itemView) {
      super(itemView);

      mNameTV = Views.findViewFrom(itemView, R.id.tv_name);
      mDescriptionTV = Views.findViewFrom(itemView, R.id.tv_description);

      itemView.setOnClickListener(mOnClickListener);
    }
  }

  private static final class BrandItem extends ViewHolder {

    private final ImageView mLogoIV;

    private BrandItem(View itemView) {
      super(itemView);

      mLogoIV = Views.findViewFrom(itemView, R.id.iv_logo);
    }
  }

  /**
   * {@linkplain DvrCreationActivity} builder.
   *
   */
  public static final class Builder extends AbsActivityBuilder {
    /**
     * Package-private; callers obtain the builder through builder().
     */
    Builder() {
      super(DvrCreationActivity.class);
    }

    /**
     * Stores the DVR under EXTRA_DVR, where onCreate expects it.
     */
    public Builder dvr(Dvr dvr) {
      arguments().putParcelable(EXTRA_DVR, dvr);
      return this;
    }
  }
}
