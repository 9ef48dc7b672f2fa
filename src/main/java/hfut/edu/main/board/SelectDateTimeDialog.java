/*
 * Shows a dialog with two lists, the last 15 dates and five fixed time-of-day labels, and reports
 * the user's pick to an OnDateTimeSelectedListener. Each list has its own DateTimeAdapter, which
 * keeps a selectedPosition that is updated when a row's ripple finishes. The date list starts on
 * today, its last row, and the time list starts on its first label. The positive button passes
 * both positions and the two labels joined by a space to the listener, if one is set.
 */
package hfut.edu.main.board;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.material.widget.LinearLayout;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.util.inject.ViewInject;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hfut.edu.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectDateTimeDialog extends DialogFragment {

    /**
     * Kept as fields so that the positive button can read each adapter's selectedPosition when it
     * is clicked.
     */
    private DateTimeAdapter dateAdapter;
    private DateTimeAdapter timeAdapter;

    private OnDateTimeSelectedListener listener;

    public void setOnDateTimeSelectedListener(OnDateTimeSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = View.inflate(getActivity(), R.layout.lost_found_time_select_dialog_layout, null);
        ListView dateList = contentView.findViewById(R.id.date_view);
        ListView timeList = contentView.findViewById(R.id.time_view);

        long now = System.currentTimeMillis();


        // Last 15 days, oldest first
        List<String> dateStrList = new ArrayList<>();
        // Walks back one day per pass and inserts at the front, so index 14 is today and index 0
        // is 14 days earlier.
        for (int i = 0; i < 15; i++) {
            dateStrList.add(0, android.a.a.a_2.a("yyyy-MM-dd", new Date(now)));
            now -= DateUtils.DAY_IN_MILLIS;
        }


        dateAdapter = new DateTimeAdapter(getActivity());
        // Selects today (position 14) in the adapter, and setSelection scrolls the list to it.
        dateAdapter.selectedPosition = dateStrList.size() - 1;
        dateAdapter.a(dateStrList);
        dateList.setAdapter(dateAdapter);
        dateList.setSelection(dateStrList.size() - 1);

        List<String> timeStrList = new ArrayList<>();
        timeStrList.add("不确定");
        timeStrList.add("上午");
        timeStrList.add("中午");
        timeStrList.add("下午");
        timeStrList.add("晚上");
        timeAdapter = new DateTimeAdapter(getActivity());
        // The time list starts on its first label.
        timeAdapter.selectedPosition = 0;
        timeAdapter.a(timeStrList);
        timeList.setAdapter(timeAdapter);
        return new AlertDialog.Builder(getActivity())
                .setTitle("选择大概丢失时间")
                .setView(contentView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        if (listener != null) {
                            // Passes both indexes and a text made of the selected date and label
                            // joined by a space.
                            listener.onDateTimeSelected(dateAdapter.selectedPosition, timeAdapter.selectedPosition,
                                    dateAdapter.getItem(dateAdapter.selectedPosition) + " " + timeAdapter.getItem(timeAdapter.selectedPosition));
                        }
                    }
                })
                .create();
    }


    private class DateTimeAdapter extends android.util.a.a.d_2 {

        private int selectedPosition = 0;
        /**
         * Black at alpha 32 out of 255, a light translucent tint.
         */
        private int highlightColor = Color.argb(32, 0, 0, 0);
        private int padding;

        DateTimeAdapter(Context context) {
            super(context);
            // Padding size derived from 40.0F by the helper; it is added above the first row and
            // below the last.
            padding = android.util.d_2.a(context, 40.0F);
        }

        @Override
        public android.util.a.a.b_2 a(Context context) {
            return createViewHolder(context);
        }

        @Override
        protected void a(android.util.a.a.b_2 holder, Object object, int position) {
            bindItemView((ItemViewHolder) holder, (String) object, position);
        }

        protected void bindItemView(final ItemViewHolder holder, String text, final int position) {
            // Padding is set on every bind because rows are reused; the final branch clears
            // padding that a row may keep from an end position.
            if (position == 0) {
                holder.a().setPadding(0, padding, 0, 0);
            } else if (position == (getCount() - 1)) {
                holder.a().setPadding(0, 0, 0, padding);
            } else {
                holder.a().setPadding(0, 0, 0, 0);
            }

            // Selection changes when the ripple finishes, and notifyDataSetChanged rebinds every
            // row so that only the new position keeps the highlight.
            holder.layout.setOnRippleFinishListener(new android.material.widget.a_2() {
                @Override
                public void a(View v) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            holder.textView.setText(text);
            if (position == selectedPosition) {
                holder.textView.setBackgroundColor(highlightColor);
            } else {
                // Clears a highlight left on a recycled view.
                holder.textView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        public ItemViewHolder createViewHolder(Context context) {
            return new ItemViewHolder(View.inflate(context, R.layout.select_date_time_item_view, null));
        }

        class ItemViewHolder extends android.util.a.a.c_2 {
            //@formatter:off
            @ViewInject(id = R.id.text_view) private TextView textView;
            @ViewInject(id = R.id.layout) private LinearLayout layout;
            //@formatter:on

            public ItemViewHolder(View view) {
                super(view);
            }
        }

    }


    public interface OnDateTimeSelectedListener {
        void onDateTimeSelected(int dateIndex, int timeIndex, String text);
    }
}
