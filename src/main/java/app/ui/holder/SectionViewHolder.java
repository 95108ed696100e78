/*
 * Shows one Request as a single text row. Its height and vertical padding scale with the request's
 * timeout and retry values, its text is the priority when one is present or else the label, and
 * its color shows whether the request is enabled. Requests that are null, of another type or not
 * visible collapse the row. The nested factory builds holders with the section layout.
 */
package app.ui.holder;

import app.resource.ColorIds;
import app.resource.DimensionIds;
import app.resource.LayoutIds;
import app.resource.ViewIds;

import app.settings.model.Request;

import util.log.UiUtils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.Collections;

/**
 * Simple TextView-based ViewHolder.
 */
public class SectionViewHolder extends BaseViewHolder {
  public final Context context;
  public final TextView dataText;
  public final View divider;

  public SectionViewHolder(Context context, ViewGroup parent, int layoutResId) {
    super(context, parent, layoutResId);
    this.context = context;

    dataText = rootView.findViewById(ViewIds.tv_data);
    divider = rootView.findViewById(ViewIds.v_divider);
  }

  @Override
  public void setItem(Object item, int position) {
    Request request = item instanceof Request ? (Request) item : null;
    if (request != null && request.isVisible()) {
      ViewGroup.LayoutParams layoutParams = dataText.getLayoutParams();
      // Height is timeout seconds times one dp in pixels, so a timeout of 48 at density 2.0 gives
      // 96 px. The product is truncated to int.
      layoutParams.height =
          (int) (request.getTimeoutSeconds() * context.getResources().getDimension(DimensionIds.one_dp));
      dataText.setLayoutParams(layoutParams);
      // The retry count sets equal top and bottom padding in dp and keeps the existing left and
      // right padding, so 8 retries at density 2.0 give 16 px on each side.
      int padding = (int) (request.getRetryCount() * context.getResources().getDimension(DimensionIds.one_dp));
      dataText.setPadding(dataText.getPaddingLeft(), padding, dataText.getPaddingRight(), padding);

      if (request.hasPriority()) {
        dataText.setText(request.getPriority());
      } else {
        dataText.setText(request.getLabel());
      }
      UiUtils.applyThemeTextColor(context, Collections.singletonList(dataText),
        request.isEnabled() ? ColorIds.settingCellTextFontColor : ColorIds.settingCellTextFontDisableColor);
      dataText.setVisibility(View.VISIBLE);

      // The last item of the list has no divider.
      int count = parentAdapter != null ? parentAdapter.getItemCount() : -1;
      // The count is -1 without an adapter, so the divider then stays visible.
      if (count > 0 && position == (count - 1)) {
        divider.setVisibility(View.GONE);
      } else {
        divider.setVisibility(View.VISIBLE);
      }
    } else {
      // Only visibility changes here, so a hidden row keeps the last height and padding set on it.
      dataText.setVisibility(View.GONE);
      divider.setVisibility(View.GONE);
    }
  }

  public static class SectionViewHolderFactory implements SortableAdapter.ViewHolderFactory {
    public final Context context;

    public SectionViewHolderFactory(Context context) {
      this.context = context;
    }

    @Override
    public SectionViewHolder createViewHolder(ViewGroup parent) {
      return new SectionViewHolder(context, parent, LayoutIds.view_holder_section);
    }
  }
}
