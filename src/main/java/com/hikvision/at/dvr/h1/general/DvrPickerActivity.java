/*
 * Lists the DVRs stored in Shared, grouped under brand headers in a three-column grid, and lets
 * the user open, delete or add one. onCreate builds the rows from Shared's connected DVRs and, if
 * none fall under a known brand, starts ConnectionActivity for a result straight away. The
 * connection result and onDelete both rebuild mGroupedList from Shared through mutateData and
 * refresh the adapter. A connection that ends without RESULT_OK closes the picker when there is
 * still no DVR to show. Tapping a DVR opens EntryActivity with that DVR.
 */
package com.hikvision.at.dvr.h1.general;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.app.AbsFragmentActivity;
import com.hikvision.at.dvr.h1.R;
import com.hikvision.at.dvr.h1.idea.Dvr;
import com.hikvision.at.dvr.h1.vehicle.idea.Brand;
import com.hikvision.at.dvr.h1.vehicle.idea.Series;
import com.hikvision.at.widget.SimpleDecoration;
import com.hikvision.util.Objects;
import com.hikvision.widget.Views;

import java.util.List;

/**
 * Dvr picker.
 *
 */
public final class DvrPickerActivity extends AbsFragmentActivity {

  private static final String TAG = "DvrPickerActivity";
  /**
   * Request code for ConnectionActivity; onActivityResult acts on this code only and ignores all
   * others.
   */
  private static final int REQUEST_CODE_CONNECTION = 0xfc;
  private static final int VIEW_TYPE_GROUP = 0;
  private static final int VIEW_TYPE_ELEMENT = 1;

  /**
   * Brand headers, each with the DVRs whose host series matches that brand; cleared and refilled
   * by mutateData.
   */
  private final GroupedList<Brand, Dvr> mGroupedList = GroupedList.newInstance();

  private final Adapter mAdapter = new Adapter();
  private final GridLayoutManager.SpanSizeLookup mSpanSizeLookup =
      new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          // Headers span all 3 columns so each brand starts a new row; each DVR takes one column.
          return mGroupedList.isGroup(position) ? 3 : 1;
        }
      };
  private final OnClickListener mOnClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      int id = v.getId();

      if (id == R.id.ib_back) {
        finish();
      } else if (id == R.id.ib_addtion) {
        startConnectionActivity();
      }
    }
  };

  /**
   * The outer loop runs over brands and the inner loop over DVRs, so groups follow the map's brand
   * order and DVRs keep their list order within a brand. A DVR whose host series matches no brand
   * key is never added, and a brand with no matching DVR gets no add call.
   */
  private static void fill(GroupedList<Brand, Dvr> groupedList, List<Dvr> dvrs) {
    for (Brand brand : Generals.BRAND_SERIES_MAP.keySet()) {
      for (Dvr dvr : dvrs) {
        if (brand.equals(Brand.matched(dvr.getHostSeries()))) {
          groupedList.add(brand, dvr);
        }
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.guide_activity_dvr_picker);

    findViewById(R.id.ib_back).setOnClickListener(mOnClickListener);
    findViewById(R.id.ib_addtion).setOnClickListener(mOnClickListener);
    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

    recyclerView.setAdapter(mAdapter);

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

    // If no stored DVR falls under a known brand, the picker goes straight to ConnectionActivity
    // instead of showing an empty grid.
    Shared shared = Shared.of(this);
    List<Dvr> dvrs = shared.getConnectedDvrs();
    fill(mGroupedList, dvrs);

    if (isThereNoDvr()) {
      startConnectionActivity();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case REQUEST_CODE_CONNECTION:
        onConnectionActivityResult(resultCode, data);
        break;

      default:
    }
  }

  private boolean isThereNoDvr() {
    // Counts element rows only, so stored DVRs that match no brand still count as none.
    return mGroupedList.elementsSize() == 0;
  }

  private void onPick(Dvr dvr) {
    startEntryActivity(dvr);
  }

  private void startConnectionActivity() {
    ConnectionActivity.builder()
        .asStarter()
        .forResult()
        .requestCode(REQUEST_CODE_CONNECTION)
        .startFrom(this);
  }

  private void onConnectionActivityResult(int resultCode, Intent data) {
    // When the result is not RESULT_OK, the picker stays open only if it already shows at least
    // one DVR; otherwise nothing can be picked and it finishes.
    if (resultCode != RESULT_OK) {
      if (isThereNoDvr()) {
        finish();
      }
    } else {
      Shared shared = Shared.of(this);
      // On RESULT_OK the rows are rebuilt from Shared's current list of connected DVRs.
      List<Dvr> dvrs = shared.getConnectedDvrs();
      mutateData(dvrs);
    }
  }

  private void startEntryActivity(Dvr dvr) {
    EntryActivity.builder().dvr(dvr).asStarter().startFrom(this);
  }

  private void onDelete(Dvr dvr) {
    Shared shared = Shared.of(this);
    // The rows are rebuilt from the list that deleteConnectedDvr returns.
    List<Dvr> dvrs = shared.deleteConnectedDvr(dvr);
    mutateData(dvrs);
  }

  private void mutateData(List<Dvr> dvrs) {
    // Cleared first so that fill does not add onto the old rows; notifyDataSetChanged then rebinds
    // every row, because header and DVR positions can all shift.
    mGroupedList.clear();
    fill(mGroupedList, dvrs);

    mAdapter.notifyDataSetChanged();
  }

  /**
   * Presentation adapter.
   *
   */
  private final class Adapter extends RecyclerView.Adapter<ViewHolder> {

    @Override
    public int getItemViewType(int position) {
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
          // Element rows use item_series, which holds the ib_deletion button that SeriesItem looks
          // up.
          return new SeriesItem(inflater.inflate(R.layout.item_series, parent, false));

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
          // Element rows hold DVRs, and the name and description shown come from each DVR's host
          // series.
          Series series = getDvrItem(position).getHostSeries();

          seriesItem.mNameTV.setText(series.getName());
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

    Dvr getDvrItem(int position) {
      // Throws if the position is a header rather than a DVR.
      return Objects.requireNonNull(mGroupedList.getElement(position));
    }
  }

  private static final class BrandItem extends ViewHolder {

    private final ImageView mLogoIV;

    private BrandItem(View itemView) {
      super(itemView);

      mLogoIV = Views.findViewFrom(itemView, R.id.iv_logo);
    }
  }

  private final class SeriesItem extends ViewHolder {

    private final TextView mNameTV;
    private final TextView mDescriptionTV;
    private final ImageButton mDeletionIB;

    private final OnClickListener mOnClickListener = new OnClickListener() {
      @Override
      public void onClick(View view) {
        // The position is read at click time, so after a deletion and refresh it still points at
        // the row's current DVR.
        int adapterPosition = getAdapterPosition();
        int id = view.getId();

        // The row and its delete button share one listener and are told apart by view id: the
        // button deletes the DVR, and a tap on the row itself opens it.
        if (id == R.id.ib_deletion) {
          onDelete(mAdapter.getDvrItem(adapterPosition));
        } else if (id == R.id.item) {
          onPick(mAdapter.getDvrItem(adapterPosition));
        }
      }
    };

    private SeriesItem(View itemView) {
      super(itemView);

      mNameTV = Views.findViewFrom(itemView, R.id.tv_name);
      mDescriptionTV = Views.findViewFrom(itemView, R.id.tv_description);
      mDeletionIB = Views.findViewFrom(itemView, R.id.ib_deletion);

      itemView.setOnClickListener(mOnClickListener);
      mDeletionIB.setOnClickListener(mOnClickListener);
    }
  }
}
