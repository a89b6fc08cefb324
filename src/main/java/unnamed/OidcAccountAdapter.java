/*
 * Lists account names parsed from a JSON string, reusing NativeAccountAdapter's row view and
 * holder. A tap hands the listener the whole JSON, the tapped position, the OIDC app and the type
 * given at construction. Each public constructor sets one of the two listener kinds and leaves the
 * other null. Both public constructors lead to the private one, which parses the names once, so
 * the list stays fixed for the adapter's lifetime.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.meltera.enterprisetwo.domain.IDPApp;

/**
 * OIDC 应用的账号选择列表; like NativeAccountAdapter, but a tap also hands back the app.
 */
public class OidcAccountAdapter extends RecyclerView.Adapter<NativeAccountAdapter.Holder> {

    public interface OidcAccountClickListener {
        void onOidcItemClick(View view, String json, int position, IDPApp app, int type);
    }

    public interface OidcAccountSelectListener {
        void onOidcAccountSelected(View view, String json, int position, IDPApp app, int type);
    }

    private final Context context;
    private final String json;
    private final IDPApp app;
    private final int type;
    private final String[] names;
    private OidcAccountClickListener clickListener;
    private OidcAccountSelectListener selectListener;

    public OidcAccountAdapter(Context context, String json, IDPApp app, OidcAccountClickListener listener, int type) {
        this(context, json, app, type);
        this.clickListener = listener;
    }

    public OidcAccountAdapter(Context context, String json, IDPApp app, OidcAccountSelectListener listener, int type) {
        this(context, json, app, type);
        this.selectListener = listener;
    }

    private OidcAccountAdapter(Context context, String json, IDPApp app, int type) {
        this.context = context;
        this.json = json;
        this.app = app;
        this.type = type;
        // Parsed only here, and binding and getItemCount both read this array, so changed JSON
        // needs a new adapter.
        this.names = NativeAccountAdapter.accountNames(json);
    }

    @Override
    public NativeAccountAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NativeAccountAdapter.Holder(NativeAccountAdapter.newRow(context));
    }

    @Override
    public void onBindViewHolder(final NativeAccountAdapter.Holder holder, int position) {
        holder.name.setText(names[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at bind time, because rows can
                // shift; a tap on a row with no adapter position is ignored.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // Calls whichever listener the constructor set; the other one is null.
                if (clickListener != null) {
                    clickListener.onOidcItemClick(v, json, pos, app, type);
                }
                if (selectListener != null) {
                    selectListener.onOidcAccountSelected(v, json, pos, app, type);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.length;
    }
}
