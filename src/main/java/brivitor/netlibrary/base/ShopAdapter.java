/*
 * Binds a list of ShopBean to rows and holds the caller's list by reference, so a change to it
 * shows only after a notify call. The radio mark is set from isChoice on each bind, so after the
 * listener changes a bean's choice the rows need rebinding to show it. Click handling is set once
 * per holder and reports the row's current adapter position.
 */
package brivitor.netlibrary.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import brivitor.netlibrary.R;
import brivitor.netlibrary.carousel.bean.ShopBean;

/**
 * The packages for sale on the shop screen, one row each (layout item_shops): a radio mark that
 * shows the package's choice, its name and its price in dollars. A tap goes to the
 * OnItemClickListener, which changes the choice.
 */
public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context mContext;
    private final List<ShopBean> shopBeans;
    private OnItemClickListener mItemClickListener;

    public ShopAdapter(Context context, List<ShopBean> shopBeans) {
        this.mContext = context;
        this.shopBeans = shopBeans;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_shops, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time, so it stays right after rows
                // move. NO_POSITION, given while the row is being removed or the data changed
                // before the next layout, drops the click.
                int position = holder.getAdapterPosition();
                if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShopBean bean = shopBeans.get(position);
        holder.rbChoice.setChecked(bean.isChoice());
        holder.tvName.setText(bean.getGoodsName());
        // goodsPrice is in cents: 1999 becomes 19.99 and shows as USD$19.99; Locale.US keeps the
        // dot as the decimal separator.
        holder.tvPrice.setText(String.format(Locale.US, "USD$%.2f", bean.getGoodsPrice() / 100.0));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder never reads it.
        return shopBeans == null ? 0 : shopBeans.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final RadioButton rbChoice;
        final TextView tvName;
        final TextView tvPrice;

        ViewHolder(View itemView) {
            super(itemView);
            rbChoice = (RadioButton) itemView.findViewById(R.id.rb_goods_choice);
            tvName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_goods_price);
        }
    }
}
