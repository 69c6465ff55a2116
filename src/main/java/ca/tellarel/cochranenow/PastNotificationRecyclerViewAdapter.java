package ca.tellarel.cochranenow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter for the nested list of past messages inside one topic row. mData, mData2 and mData3 are
 * parallel lists of title, details and time.
 */
public class PastNotificationRecyclerViewAdapter extends RecyclerView.Adapter<PastNotificationRecyclerViewAdapter.ViewHolder> {
    private List<String> mData;
    private List<String> mData2;
    private List<String> mData3;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    PastNotificationRecyclerViewAdapter(Context context, List<String> data, List<String> data2, List<String> data3) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.mData2 = data2;
        this.mData3 = data3;
    }

    // inflates the row layout from xml when needed
    @Override
    public PastNotificationRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_view_item, parent, false);
        return new PastNotificationRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PastNotificationRecyclerViewAdapter.ViewHolder holder, int position) {
        // mData sets the row count. mData2 and mData3 must be at least as long, or this throws
        // IndexOutOfBoundsException.
        String myTitle = mData.get(position);
        String myDescription = mData2.get(position);
        String myTime = mData3.get(position);
        holder.myTextView.setText(myTitle);
        holder.tvDescription.setText(myDescription);
        holder.tvTime.setText(myTime);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView myTextView;
        TextView tvDescription;
        TextView tvTime;

        ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.tvUserItem);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvTime = itemView.findViewById(R.id.tvTime);
            itemView.setOnClickListener(this);
        }

        /**
         * getAdapterPosition() returns NO_POSITION (-1) if the row's data changed before the click
         * was delivered.
         */
        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        return mData.get(id);
    }
}
