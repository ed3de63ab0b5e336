/*
 * Shows coupons as a grid in a dialog with no title and reports the one tapped. The three-argument
 * constructor builds the window and puts a CouponAdapter in the grid. A tap stores the position in
 * selectedIndex, closes the dialog, and then passes the adapter's coupon at that position to the
 * CouponSelectListener. onAttachedToWindow adds vertical padding once the window exists.
 */
package com.abc.sdk.pay.common.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.sdk.common.util.DensityUtil;
import com.abc.sdk.pay.common.entity.Coupon;
import com.abc.sdk.utils.ResUtil;

import java.util.List;

public class CouponDialog extends Dialog  {
    private Context context;
    /**
     * Position of the last tapped coupon. It stays 0 until a tap happens.
     */
    private int selectedIndex;

    public CouponDialog(Context context) {
        super(context);
        this.context=context;
    }

    public CouponDialog(Context context, final List<Coupon> coupons, final CouponSelectListener listener) {
        super(context);
        this.context=context;
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 0x000000 has alpha zero, so the window background is fully transparent and only the
        // inflated layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x000000));
        int layoutId= ResUtil.getLayoutId(context,"abc_pay_coupon_dialog");
        setContentView(layoutId);
        setCanceledOnTouchOutside(true);

        int gridViewId=ResUtil.getId(context,"abc_pay_amount_select");
        GridView gridView= (GridView) findViewById(gridViewId);
        // The adapter keeps this list as given, so coupons must be non-null; getCount calls size
        // on it.
        gridView.setAdapter(new CouponAdapter(coupons));
        //set event listener...
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedIndex=i;
                // The dialog is dismissed before the listener runs, so the callback sees the
                // dialog already closing.
                CouponDialog.this.dismiss();
                listener.onCouponSelected((Coupon)(adapterView.getAdapter().getItem(i)));
            }
        });
    }


    public int getSelectedIndex(){
        return selectedIndex;
    }

    /**
     * set decor view padding
     */
    @Override
    public void onAttachedToWindow() {
        // Keeps 40dp clear above and below the dialog content. It is done here because the decor
        // view is ready once the window is attached.
        getWindow().getDecorView().setPadding(0, DensityUtil.dip2px(context, 40), 0, DensityUtil.dip2px(context, 40));
        super.onAttachedToWindow();
    }


    /**
     * coupon adapter
     */
    class CouponAdapter extends BaseAdapter {
        private List<Coupon> coupons;

        public CouponAdapter(List<Coupon> coupons) {
            this.coupons = coupons;
        }

        @Override
        public int getCount() {
            return coupons.size();
        }

        @Override
        public Object getItem(int i) {
            return coupons.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row when the grid supplies one and inflates a new row only when
            // view is null. Every text is reset either way, so a reused row never keeps another
            // coupon's data.
            LinearLayout layout=(LinearLayout)view;
            if(view==null) {
                layout = (LinearLayout) LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context,"abc_pay_coupon_adaper"),null);
            }

            TextView amountView=(TextView)layout.findViewById(ResUtil.getId(context,"abc_coupon_amount_tv"));
            amountView.setText(coupons.get(i).getAmount()+"元");
            TextView nameView=(TextView)layout.findViewById(ResUtil.getId(context,"abc_couponname_tv"));
            nameView.setText(coupons.get(i).getName());
            TextView dateView=(TextView)layout.findViewById(ResUtil.getId(context,"abc_coupontime_tv"));
            dateView.setText(context.getResources().getString(ResUtil.getStringId(context,"abc_coupon_indate"))+coupons.get(i).getStartDate()+"-"+coupons.get(i).getEndDate());
            // Row height is fixed at 55dp and width fills the grid cell. It is set on each call
            // because a freshly inflated row has no grid params.
            layout.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(context,55)));
            return layout;
        }
    }



    /**
     * coupon select listener
     */
    public interface CouponSelectListener{
        /**
         * Called after the dialog has been dismissed, with the coupon at the tapped position.
         */
        public void onCouponSelected(Coupon coupon);
    }
}
