package ca.tellarel.cochranenow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter for the nested list of past messages inside one topic row. mTitles, mDetails and mTimes
 * are parallel lists of title, details and time.
 */
public class PastNotificationRecyclerViewAdapter extends RecyclerView.Adapter<PastNotificationRecyclerViewAdapter.ViewHolder> {
    private List<String> mTitles;
    private List<String> mDetails;
    private List<String> mTimes;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    PastNotificationRecyclerViewAdapter(Context context, List<String> titles, List<String> details, List<String> times) {
        this.mInflater = LayoutInflater.from(context);
        this.mTitles = titles;
        this.mDetails = details;
        this.mTimes = times;
    }

    // inflates the row layout from xml when needed
    @Override
    public PastNotificationRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_view_item, parent, false);
        return new PastNotificationRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PastNotificationRecyclerViewAdapter.ViewHolder holder, int position) {
        // mTitles sets the row count. mDetails and mTimes must be at least as long, or this throws
        // IndexOutOfBoundsException.
        String myTitle = mTitles.get(position);
        String myDescription = mDetails.get(position);
        String myTime = mTimes.get(position);
        holder.tvTitle.setText(myTitle);
        holder.tvDescription.setText(myDescription);
        holder.tvTime.setText(myTime);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mTitles.size();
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
        TextView tvTitle;
        TextView tvDescription;
        TextView tvTime;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvUserItem);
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

    // convenience method for getting the title at click position
    String getItem(int id) {
        return mTitles.get(id);
    }
}
