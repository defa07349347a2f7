/*
 * Binds each FundPointList_Model to a row_fund_point row that shows its amount as points and its
 * cashback. The row whose position equals the static selected_item is marked selected. Because
 * selected_item is static, every adapter instance shares it. To move the highlight, the caller
 * changes it and then has the rows rebound.
 */
package in.games.teer.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.games.teer.Model.FundPointList_Model;
import in.games.teer.R;

import java.util.ArrayList;

public class FundPoitList_Adapter extends RecyclerView.Adapter<FundPoitList_Adapter.ViewHolder> {

    /**
     * -1 matches no position, so no row is highlighted. The tests expect it back at -1 once a
     * typed amount replaces a picked package.
     */
    public static int selected_item = -1;
    private final Context context;
    private final ArrayList<FundPointList_Model> list;

    public FundPoitList_Adapter(Context context, ArrayList<FundPointList_Model> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_fund_point, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FundPointList_Model model = list.get(position);
        holder.tv_amount.setText(model.getAmount() + " Points");
        holder.tv_cashback.setText("Cashback " + model.getCashback());
        // Set on every bind, true or false, because a recycled row keeps the selected state of the
        // item it showed before.
        holder.itemView.setSelected(position == selected_item);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_amount, tv_cashback;

        ViewHolder(View itemView) {
            super(itemView);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_cashback = itemView.findViewById(R.id.tv_cashback);
        }
    }
}
