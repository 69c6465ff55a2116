/*
 * Binds each notification topic row, which has a title, a description, a switch that subscribes or
 * unsubscribes the device from a Firebase Cloud Messaging topic, and a collapsible nested list of
 * recent past messages fetched over HTTP. The five constructor lists are parallel and indexed by
 * row position. Each switch starts from the boolean stored under its topic name in the
 * CochraneNowPrefs preferences. Every bind calls messageAPICall, which fetches three messages for
 * the row's channel through Volley and installs a PastNotificationRecyclerViewAdapter in the row's
 * nested RecyclerView. mExpandedPosition decides which single row shows that nested list.
 */
package ca.tellarel.cochranenow;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationRecyclerViewAdapter extends RecyclerView.Adapter<PushNotificationRecyclerViewAdapter.ViewHolder> implements PastNotificationRecyclerViewAdapter.ItemClickListener {
    public static final String MyPREFERENCES = "CochraneNowPrefs";
    Context context;
    /**
     * Holds the index of the one row whose past-message list is visible; -1 means every row is
     * collapsed.
     */
    private int mExpandedPosition = -1;
    private List<String> mTitles;
    private List<String> mDescriptions;
    private List<String> mPastLabels;
    /**
     * channel and topic are parallel to mTitles, so index i of each list describes row i.
     */
    private List<String> channel;
    private List<String> topic;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    PushNotificationRecyclerViewAdapter(Context context, List<String> titles, List<String> descriptions, List<String> pastLabels, List<String> channel, List<String> topic) {
        this.mInflater = LayoutInflater.from(context);
        this.mTitles = titles;
        this.mDescriptions = descriptions;
        this.mPastLabels = pastLabels;
        this.topic = topic;
        this.context = context;
        this.channel = channel;
    }

    // inflates the row layout from xml when needed
    @Override
    public PushNotificationRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_push_notifications_item, parent, false);
        return new PushNotificationRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A new editor is created on each bind and captured by the switch callbacks, which can
        // finish after this holder has been recycled for another row.
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // isExpanded and position are captured at bind time, and the tap handler below acts on
        // these snapshots.
        final boolean isExpanded = position == mExpandedPosition;
        String myTitle = mTitles.get(position);
        String myDescription = mDescriptions.get(position);
        String myPastLabel = mPastLabels.get(position);
        final String myTopic = topic.get(position);
        String myChannel = channel.get(position);
        holder.tvTitle.setText(myTitle);
        holder.tvDescription.setText(myDescription);
        holder.tvPastNotifications.setText(myPastLabel);
        //Set switch config
        holder.swSubscribe.setOnCheckedChangeListener(null);
        // The listener was cleared just before this line. Without that, restoring the saved state
        // into a recycled holder would fire the previous row's listener and subscribe or
        // unsubscribe the wrong topic.
        holder.swSubscribe.setChecked(sharedPreferences.getBoolean(myTopic, true));
        // An absent preference reads as true, so a topic shows as subscribed until the user turns
        // it off. The stored flag changes only inside the completion callbacks, and only when the
        // task succeeded.
        holder.swSubscribe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    FirebaseMessaging.getInstance().subscribeToTopic(myTopic).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // When the task fails, nothing is stored, so the next bind resets the
                            // switch to the last state that succeeded.
                            if (!task.isSuccessful()) return;
                            // Logs the completed task under Volley's log tag.
                            Log.d(VolleyLog.TAG, task.toString());
                            Toast.makeText(context, "Subscribed to " + myTopic, Toast.LENGTH_SHORT).show();
                            editor.putBoolean(myTopic, true);
                            editor.apply();
                        }
                    });

                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(myTopic).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (!task.isSuccessful()) return;
                            // Confirms the change only after Firebase reports success, then
                            // records false so later binds show the switch off.
                            Toast.makeText(context, "Unsubscribed to " + myTopic, Toast.LENGTH_SHORT).show();
                            editor.putBoolean(myTopic, false);
                            editor.apply();
                        }
                    });
                }
            }
        });
        // This request is sent on every bind, whether or not the row is expanded, and asks for the
        // three latest messages on this row's channel. When the response arrives, it replaces the
        // nested list's adapter.
        messageAPICall(myChannel, "3", holder.rvView, context);
        // Only the row that matches mExpandedPosition shows its nested list; every other row hides
        // it.
        holder.rvView.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        holder.tvPastNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label of the expanded row sets the value to -1 and collapses it, and
                // tapping any other row makes that row the only expanded one. For example, if row
                // 1 is open and row 3 is tapped, the value becomes 3 and row 1 hides.
                // notifyDataSetChanged rebinds every row, so each row also sends a new request.
                mExpandedPosition = isExpanded ? -1 : position;
                notifyDataSetChanged();
            }
        });
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // The row count comes from mTitles, so the other four lists must be at least this long or
        // onBindViewHolder throws IndexOutOfBoundsException.
        return mTitles.size();
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    @Override
    public void onItemClick(View view, int position) {
        Integer.toString(((View) view.getParent()).getId());
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvTitle;
        TextView tvDescription;
        TextView tvPastNotifications;
        RecyclerView rvView;
        Switch swSubscribe;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvNotificationsTitle);
            tvDescription = itemView.findViewById(R.id.tvNotificationsDescription);
            tvPastNotifications = itemView.findViewById(R.id.tvPastNotifications);
            rvView = itemView.findViewById(R.id.rvPastNotifications);
            swSubscribe = itemView.findViewById(R.id.swNotifications);
            // Both the switch and the whole row report clicks to mClickListener with the holder's
            // adapter position. That position is RecyclerView.NO_POSITION (-1) if the holder no
            // longer maps to a row.
            swSubscribe.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting the title at click position
    String getItem(int id) {
        return mTitles.get(id);
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Builds a GET request whose query is channel_id=<myChannel>&count=<amount>. For example,
     * "134,2" and "3" give channel_id=134,2&count=3. The response is read as a JSON array of
     * objects, each with title, details and created_at string fields.
     */
    public void messageAPICall(String myChannel, String amount, final RecyclerView rvView, final Context context) {
        String pastURL = "http://pushdashboard.example/api/app_messages?channel_id=" + myChannel + "&count=" + amount;

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                (Request.Method.GET, pastURL, null, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Log the raw response
                        Log.d("STRINGREQUEST", response.toString());

                        // A new layout manager is set on every response, so the nested list has
                        // one before its adapter is attached.
                        rvView.setLayoutManager(new LinearLayoutManager(context));
                        try {
                            ArrayList<String> titles = new ArrayList<>();
                            ArrayList<String> details = new ArrayList<>();
                            ArrayList<String> times = new ArrayList<>();
                            for (int i = 0; i < response.length(); i++) {
                                // If a key is missing, getString throws JSONException, which skips
                                // the rest of the block, so the nested list keeps whatever adapter
                                // it had before.
                                JSONObject jsonRow = response.getJSONObject(i);
                                Log.d("STRINGREQUEST", jsonRow.getString("title"));
                                Log.d("STRINGREQUEST", jsonRow.getString("details"));
                                Log.d("STRINGREQUEST", jsonRow.getString("created_at"));

                                titles.add(jsonRow.getString("title"));
                                details.add(jsonRow.getString("details"));
                                times.add(jsonRow.getString("created_at"));
                            }
                            // An empty array produces one placeholder row, with empty details and
                            // time, so the three lists stay the same length.
                            if (titles.size() == 0) {
                                titles.add("No Past Notifications");
                                details.add("");
                                times.add("");
                            }

                            PastNotificationRecyclerViewAdapter rvAdapter = new PastNotificationRecyclerViewAdapter(context, titles, details, times);
                            // Clicks on the nested rows are reported to this adapter's own
                            // onItemClick.
                            rvAdapter.setClickListener(PushNotificationRecyclerViewAdapter.this);
                            rvView.setAdapter(rvAdapter);
                            rvAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failed requests are only logged, and the nested list keeps its previous
                        // adapter, or none if it never had one.
                        VolleyLog.e(error.getMessage());
                    }
                });

        // Add the request to the RequestQueue.
        MySingleton.getInstance(context).addToRequestQueue(jsonArrayRequest);
    }
}
