/*
 * Shows a JSON reply as a RecyclerView list of usernames, one plain TextView row per entry of its
 * "accounts" array. Names are parsed once in the constructor and never refreshed. A tap passes the
 * original JSON text, the row's current adapter position and the constructor's type to the
 * listener set by the chosen public constructor. Each public constructor sets one of the two
 * listeners, and both receive the same arguments.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号选择列表: one row per entry of the reply's "accounts" array. A tap hands back the reply
 * and the row's position, so the caller reads the account from the same list.
 */
public class NativeAccountAdapter extends RecyclerView.Adapter<NativeAccountAdapter.Holder> {

    public interface AccountClickListener {
        void onItemClick(View view, String json, int position, int type);
    }

    public interface NativeAccountSelectListener {
        void onNativeAccountSelected(View view, String json, int position, int type);
    }

    private final Context context;
    private final String json;
    private final int type;
    /**
     * Fixed at construction; getItemCount and onBindViewHolder index into it, so positions match
     * the accounts array one to one.
     */
    private final String[] names;
    private AccountClickListener clickListener;
    private NativeAccountSelectListener selectListener;

    /**
     * Delegates the parsing, then sets only the click listener; the select listener stays null.
     */
    public NativeAccountAdapter(Context context, String json, AccountClickListener listener, int type) {
        this(context, json, type);
        this.clickListener = listener;
    }

    public NativeAccountAdapter(Context context, String json, NativeAccountSelectListener listener, int type) {
        this(context, json, type);
        this.selectListener = listener;
    }

    private NativeAccountAdapter(Context context, String json, int type) {
        this.context = context;
        this.json = json;
        this.type = type;
        this.names = accountNames(json);
    }

    /**
     * The "username" of each account; "" where it is missing, none when the text is no reply.
     */
    static String[] accountNames(String json) {
        // A null reply gives an empty list instead of a parse failure.
        if (json == null) {
            return new String[0];
        }
        try {
            JSONArray accounts = new JSONObject(json).optJSONArray("accounts");
            // A missing "accounts" key, or one that is not an array, gives an empty list.
            if (accounts == null) {
                return new String[0];
            }
            String[] result = new String[accounts.length()];
            for (int i = 0; i < accounts.length(); i++) {
                // An entry that is not an object gives "". For {"accounts":[{"username":"a"},5]}
                // the names are "a" and "".
                JSONObject account = accounts.optJSONObject(i);
                result[i] = account == null ? "" : account.optString("username", "");
            }
            return result;
        } catch (JSONException e) {
            // Text that is not a JSON object is reported and shown as an empty list.
            ErrorReporter.report(e);
            return new String[0];
        }
    }

    static TextView newRow(Context context) {
        TextView row = new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 16 dp to pixels with rounding; density 2.625 gives 42.5, truncated to 42 px.
        int pad = (int) (16 * density + 0.5f);
        row.setPadding(pad, pad, pad, pad);
        // The single-argument setTextSize takes scaled pixels, so the text follows the user's font
        // size setting.
        row.setTextSize(16);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(newRow(context));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.name.setText(names[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, not at bind time, so the position stays right after rows move;
                // NO_POSITION means the row is being removed or its layout is pending.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                if (clickListener != null) {
                    clickListener.onItemClick(v, json, pos, type);
                }
                if (selectListener != null) {
                    selectListener.onNativeAccountSelected(v, json, pos, type);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    /**
     * The row itself is the TextView, so name and itemView are the same view.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(TextView itemView) {
            super(itemView);
            this.name = itemView;
        }
    }
}
