/*
 * Binds a list of memo beans to RecyclerView rows, each with a parameters block and an action
 * block. The parameters arrive as a JSON string, which Gson parses; the result is flattened into a
 * vertical run of text views. Object members become key/value pairs, array elements become
 * unlabeled values, and nested structures are walked recursively. If the string fails to parse,
 * the raw text is shown instead, and a block whose source value is empty is hidden.
 */
package ai.lorrenex.ui.customui.dialog.solana;

import ai.lorrenex.R;
import ai.lorrenex.data.solana.DappMemoBean;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.DisplayUtils;

public class DappMemoBottomAdapter extends RecyclerView.Adapter<DappMemoBottomAdapter.DappMemoViewHolder> {

    /**
     * Never null after construction; setBeans replaces the whole list.
     */
    public List<DappMemoBean> beans = new ArrayList<>();

    public DappMemoBottomAdapter(@Nullable List<DappMemoBean> data) {
        beans = data != null ? data : new ArrayList<>();
    }

    public static class DappMemoViewHolder extends RecyclerView.ViewHolder {
        public DappMemoViewHolder(@NonNull View itemView) {
            super(itemView);
            View floatView = itemView.findViewById(R.id.web_floating_view);
        }
    }

    /**
     * Depth-first walk. Objects recurse with each member name as the key, and arrays recurse with
     * a null key. Anything else is a leaf, which adds an optional grey key label followed by a
     * black value line.
     */
    public final void addParamViews(LinearLayout layout, String key, Object value, Context context) {
        if (value instanceof JsonObject) {
            JsonObject jo = (JsonObject) value;
            Set<Map.Entry<String, JsonElement>> entries = jo.entrySet();
            for (Map.Entry<String, JsonElement> entry : entries) {
                addParamViews(layout, entry.getKey(), entry.getValue(), context);
            }
        } else if (value instanceof JsonArray) {
            JsonArray array = (JsonArray) value;
            for (Object val : array) {
                // Array elements get no label, and the array's own key is dropped as well:
                // {"a":[1,2]} yields the values 1 and 2 with no "a" label.
                addParamViews(layout, null, val, context);
            }
        } else {
            if (!TextUtils.isEmpty(key)) {
                AppCompatTextView textViewKey = new AppCompatTextView(context);
                textViewKey.setText(key);
                textViewKey.setTextColor(ContextCompat.getColor(context, R.color.text_colors_grey));
                textViewKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                layout.addView(textViewKey);
            }
            AppCompatTextView textViewValue = new AppCompatTextView(context);
            // Numbers are printed with toPlainString so very small or large values avoid exponent
            // notation; for example, 1.0E-7 is shown as 0.0000001.
            if (value instanceof Double) {
                BigDecimal bigDecimal = BigDecimal.valueOf((Double) value);
                textViewValue.setText(bigDecimal.toPlainString());
            } else if (value instanceof BigDecimal) {
                BigDecimal bigDecimal = (BigDecimal) value;
                textViewValue.setText(bigDecimal.toPlainString());
            } else if (value instanceof JsonPrimitive && ((JsonPrimitive) value).isNumber()) {
                textViewValue.setText(((JsonPrimitive) value).getAsBigDecimal().toPlainString());
            } else {
                textViewValue.setText(String.valueOf(value));
            }
            textViewValue.setTextColor(ContextCompat.getColor(context, R.color.text_colors_black));
            textViewValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            layout.addView(textViewValue);
            // addView is what assigns the layout params, so they are read only after it. The cast
            // holds because the parent is a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textViewValue.getLayoutParams();
            // A 12 dp gap below each value separates one pair from the next.
            layoutParams.setMargins(0, 0, 0, DisplayUtils.INSTANCE.dpToPx(context, 12.0F));
            textViewValue.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DappMemoViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        DappMemoBean bean = beans.get(position);
        LinearLayout linearLayout = (LinearLayout) holder.itemView.findViewById(R.id.memo_ll);
        // Rows are recycled, so the views left by a previous bean must be cleared before new ones
        // are added.
        linearLayout.removeAllViews();
        if (!TextUtils.isEmpty(bean.getParmas())) {
            holder.itemView.findViewById(R.id.ll_params).setVisibility(View.VISIBLE);
            try {
                String json = bean.getParmas();
                // Parsing into a generic JsonElement accepts any JSON shape; a syntax error lands
                // in the catch below.
                JsonElement element = new Gson().fromJson(json, JsonElement.class);
                addParamViews(linearLayout, null, element, context);
            } catch(Exception e) {
                // The fallback shows the unparsed string as a single black line.
                AppCompatTextView textView = new AppCompatTextView(context);
                textView.setText(bean.getParmas());
                textView.setTextColor(ContextCompat.getColor(context, R.color.text_colors_black));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                linearLayout.addView(textView);
            }
        } else {
            holder.itemView.findViewById(R.id.ll_params).setVisibility(View.GONE);
        }
        if (bean.getCode_action().isEmpty()) {
            holder.itemView.findViewById(R.id.ll_action).setVisibility(View.GONE);
        } else {
            holder.itemView.findViewById(R.id.ll_action).setVisibility(View.VISIBLE);
            AppCompatTextView bottom_wallet_contract_tv = (AppCompatTextView) holder.itemView.findViewById(R.id.bottom_wallet_contract_tv);
            bottom_wallet_contract_tv.setText(bean.getCode_action());
        }
    }

    @NonNull
    @Override
    public DappMemoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView attaches the row itself, while the row still
        // takes the parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dapp_memo_adapter, parent, false);
        return new DappMemoViewHolder(view);
    }

    public void setBeans(List<DappMemoBean> list) {
        beans = list;
        // Whole-list refresh: every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }
}
