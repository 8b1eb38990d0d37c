/*
 * Drives a purchase screen: a header carousel built from a fixed drawable array sits above a
 * RecyclerView of goods fetched from the server. initData reads cached settings, builds the
 * carousel from views found in initView, then posts a goods request. The request's success
 * callback filters the result into shopBeanList and signals the handler, which shows a short list
 * through setFewAdapter. Tapping an item keeps at most one ShopBean chosen and enables or disables
 * tv_pay, while tv_more_option swaps in the full list. A server result code of "1" instead shows a
 * dialog whose dismissal finishes the activity.
 */
package brivitor.netlibrary.base;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import brivitor.netlibrary.R;
import brivitor.netlibrary.carousel.bean.PageBean;
import brivitor.netlibrary.carousel.bean.ShopBean;
import brivitor.netlibrary.carousel.bean.ShopHeadImageBean;
import brivitor.netlibrary.carousel.callback.PageHelperListener;
import brivitor.netlibrary.carousel.indicator.TransIndicator;
import brivitor.netlibrary.carousel.view.BannerViewPager;
import brivitor.netlibrary.carousel.view.DialogViewHolder;
import brivitor.netlibrary.carousel.view.MagnaDialog;
import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;
import brivitor.netlibrary.widget.RippleView;

public class BaseShopActivity extends BaseActivity {

    public BannerViewPager loop_viewpager;
    public ImageView iv_back;
    public TransIndicator bottom_trans_layout;
    public TextView web_title;

    public List<ShopHeadImageBean> shopsHeadBeanList;
    public ShopHeadImageBean shopsHeadBean;

    public static String isCallback = "yes";

    /**
     * Drawable ids shown as carousel pages; with only one entry the page indicator is hidden in
     * initShopsHeadData.
     */
    public static final int[] RESURL = {
            R.drawable.icon_equipment,
    };

    //订阅商品相关
    public RecyclerView rv_shops;
    public TextView tv_more_option;//更多套餐
    public RippleView tv_pay;//确定购买
    public ShopAdapter shopAdapter;
    public ShopBean addToPayPackages;
    /**
     * goodId, goodType and goodCode are refreshed from the chosen ShopBean each time an item is
     * selected in setAdapter.
     */
    public String goodId, goodType, goodCode, orderId, fromWhere;
    public String selectType = "";
    public List<ShopBean> shopBeanList;
    public List<ShopBean> loadPayPackages;
    public String mPadCode = "";
    /**
     * True while the short list from setFewAdapter is displayed; processClick checks it to decide
     * whether tapping the more-options text shows the full list.
     */
    public boolean isCheckMore = false;
    private MagnaDialog magnaDialog;
    /**
     * Set when any returned goods entry has goodsType "1", including entries dropped by the
     * discount filter; it raises the short list from two items to three.
     */
    public boolean isHaveFree;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
    }

    @Override
    protected void initView() {
        loop_viewpager = (BannerViewPager) findViewById(R.id.loop_viewpager);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        bottom_trans_layout = (TransIndicator) findViewById(R.id.bottom_trans_layout);
        web_title = (TextView) findViewById(R.id.web_title);

        //订阅中的View
        rv_shops = (RecyclerView) findViewById(R.id.rv_shops);
        rv_shops.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_shops.setItemAnimator(new DefaultItemAnimator());
        rv_shops.setLayoutManager(new LinearLayoutManager(mContext));
        tv_more_option = (TextView) findViewById(R.id.tv_more_option);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_pay = (RippleView) findViewById(R.id.tv_pay);
        tv_pay.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

    }

    @Override
    protected void bindEvent() {
        bindListener(iv_back);
        bindListener(tv_pay);
        bindListener(tv_more_option);
    }

    @Override
    protected void initData() {
        // Cached strType becomes the orderBizType parameter of the goods request, so it must be
        // read before getShopsData runs.
        mPadCode = spCache.get("mPadCode", "");
        selectType = spCache.get("strType", "");
        shopBeanList = new ArrayList<>();
        // The carousel setup uses bottom_trans_layout and loop_viewpager, so initView must already
        // have run; a null view here would throw.
        initShopsHeadData();

        getShopsData();
    }

    /*
    * 获取商品数据信息
    * */
    public static final int PARSE_DATA_OK = 20000;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread constructing the
     * activity and handleMessage runs there; the network callback reaches the adapter only through
     * this message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An empty filtered list leaves the RecyclerView without an adapter.
            if (msg.what == PARSE_DATA_OK) {
                if (shopBeanList.size() > 0)
                    setFewAdapter();
            }
        }
    };

    private void getShopsData() {
        // Shared request parameters come from the cache; only goodsTypeId and orderBizType are set
        // here before posting.
        Map<String, Object> paramsII = (Map<String, Object>) spCache.get("requestParamsII");
        String baseOsfingerauth = spCache.get("baseOsfingerauth", "");
        paramsII.put("goodsTypeId", "0");
        paramsII.put("orderBizType", selectType);
        RxHttpUtils
                .POST("goods/getGoods.html?")
                .baseUrl(baseOsfingerauth)
                .addParams(paramsII)
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        ViseLog.e("getShopsData onSuccess:" + data);
                        JsonArray goodsNode = data.getAsJsonArray("resultInfo");
                        if (goodsNode != null && goodsNode.size() > 0) {
                            for (int i = 0; i < goodsNode.size(); i++) {
                                ShopBean shopsBean = gson.fromJson(goodsNode.get(i), ShopBean.class);
                                // Keeps goods whose isDiscountGoods is "0", null or empty; for
                                // example values "0", "" and "1" keep the first two entries and
                                // drop the third.
                                if ("0".equals(shopsBean.getIsDiscountGoods()) || TextUtils.isEmpty(shopsBean.getIsDiscountGoods())) {
                                    shopBeanList.add(shopsBean);
                                }
                                if ("1".equals(shopsBean.getGoodsType())) {
                                    isHaveFree = true;
                                }
                            }
                        }
                        // The message is sent even when nothing was kept; the handler then does
                        // nothing.
                        if (handler != null)
                            handler.sendEmptyMessage(PARSE_DATA_OK);
                    }

                    @Override
                    public void onErrorCode(JsonObject data) {
                        ViseLog.e("getShopsData onErrorCode:" + data);
                        // Only resultCode "1" produces the dialog, with resultInfo read as its
                        // text; any other code is just logged.
                        if ("1".equals(data.get("resultCode").getAsString())) {
                            String errorMsg = data.get("resultInfo").getAsString();
                            showNotPadDialog(errorMsg);
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errorMsg) {
                        ViseLog.e("getShopsData onErrorCode:" + errorMsg);
                        showLongToast(errorMsg);
                    }
                });
    }

    private void showNotPadDialog(String errorMsg) {
        // When the activity is already finishing no dialog is built and magnaDialog keeps its
        // previous value.
        if (!isFinishing())
            magnaDialog = new MagnaDialog(mContext, R.layout.dialog_no_pad) {
                @Override
                public void convert(DialogViewHolder holder) {
                    if (!TextUtils.isEmpty(errorMsg))
                        holder.setText(R.id.tv_nopad_content, errorMsg);
                    holder.setText(R.id.tv_nopad_cancel, "OK");
                    holder.setOnClick(R.id.tv_nopad_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (magnaDialog != null)
                                magnaDialog.dismiss();
                        }
                    });
                }
            }.fromBottomToMiddle()
                    .fullWidth()
                    .fullHeight()
                    .backgroundLight(0.5)
                    .showDialog(true)
                    .setCanceledOnTouchOutside(false)
                    .setDialogDismissListener(new DialogInterface.OnDismissListener() {
                        // Every dismissal, including the OK button, finishes the activity, so this
                        // error leaves the screen; outside touches cannot cancel it.
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
    }

    private void setFewAdapter() {
        isCheckMore = true;
        // Builds a fresh list holding references to the same ShopBean objects, so choice flags set
        // in one list show in the other.
        if (shopBeanList != null && shopBeanList.size() > 0) {
            loadPayPackages = new ArrayList<ShopBean>();
            loadPayPackages.clear();
            // Three or more goods show three when a free item exists, otherwise two; for example
            // five goods with isHaveFree false show items 0 and 1. Fewer than three goods are all
            // shown.
            if (shopBeanList.size() >= 3) {
                if (isHaveFree) {
                    loadPayPackages.clear();
                    for (int i = 0; i < 3; i++) {
                        loadPayPackages.add(shopBeanList.get(i));
                    }
                } else {
                    loadPayPackages.clear();
                    for (int i = 0; i < 2; i++) {
                        loadPayPackages.add(shopBeanList.get(i));
                    }
                }
            } else {
                for (int i = 0; i < shopBeanList.size(); i++) {
                    loadPayPackages.add(shopBeanList.get(i));
                }
            }
            // Each call creates a new adapter and a new click listener bound to the list passed
            // in.
            setAdapter(loadPayPackages);
        }
    }

    private void setAdapter(final List<ShopBean> loadPayPackages) {
        shopAdapter = new ShopAdapter(mContext, loadPayPackages);
        rv_shops.setAdapter(shopAdapter);
        shopAdapter.setOnItemClickListener(new ShopAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The loop toggles the tapped item and clears every other, so at most one ShopBean
                // is chosen; tapping a chosen item unchooses it and leaves none.
                tv_pay.setClickable(true);
                for (int i = 0; i < loadPayPackages.size(); i++) {
                    if (position == i) {
                        if (loadPayPackages.get(position).isChoice()) {
                            loadPayPackages.get(i).setChoice(false);
                        } else {
                            loadPayPackages.get(i).setChoice(true);
                        }
                    } else {
                        loadPayPackages.get(i).setChoice(false);
                    }
                }

                // A chosen item enables tv_pay with the blue background and copies its ids; no
                // choice clears addToPayPackages and disables the button with the gray background.
                if (loadPayPackages.get(position).isChoice()) {
                    addToPayPackages = loadPayPackages.get(position);
                    goodId = addToPayPackages.getGoodsId();
                    goodType = addToPayPackages.getGoodsType();
                    goodCode = addToPayPackages.getGoodsCode();
                    tv_pay.setEnabled(true);
                    tv_pay.setBackground(mContext.getResources().getDrawable(R.drawable.bg_button_blue_n));
                } else {
                    addToPayPackages = null;
                    tv_pay.setEnabled(false);
                    tv_pay.setBackground(mContext.getResources().getDrawable(R.drawable.bg_button_gray_n));
                }

                // The label is R.string.get only while a goodsType "1" item is chosen; all other
                // cases show R.string.pay_or_get.
                if ("1".equals(loadPayPackages.get(position).getGoodsType())) {
                    if (loadPayPackages.get(position).isChoice()) {
                        tv_pay.setText(mContext.getResources().getText(R.string.get));
                    } else {
                        tv_pay.setText(mContext.getResources().getText(R.string.pay_or_get));
                    }

                } else {
                    tv_pay.setText(mContext.getResources().getText(R.string.pay_or_get));
                }

                // Full rebind so every row redraws with its updated choice flag.
                shopAdapter.notifyDataSetChanged();
            }
        });
    }

    /*
    * 初始化header的滚动数据
    * */
    private void initShopsHeadData() {
        shopsHeadBeanList = new ArrayList<>();
        for (int i = 0; i < RESURL.length; i++) {
            shopsHeadBean = new ShopHeadImageBean();
            shopsHeadBean.setImagId(RESURL[i]);
            shopsHeadBeanList.add(shopsHeadBean);
        }
        PageBean data = new PageBean.Builder<ShopHeadImageBean>()
                .setDataObjects(shopsHeadBeanList)
                .setIndicator(bottom_trans_layout)
                .builder();
        // The indicator shows only when there is more than one page.
        if (RESURL.length > 1) {
            bottom_trans_layout.setVisibility(View.VISIBLE);
        } else {
            bottom_trans_layout.setVisibility(View.INVISIBLE);
        }
        WindowManager wm = (WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // The page margin is half the width remaining right of the pager's left edge; for example
        // a screen width of 1080 and a pager x of 0 give a margin of 540.
        int distance = (width - getLocation(loop_viewpager)[0]) / 2;
        loop_viewpager.setPageMargin(distance);
        loop_viewpager.setPageListener(data, R.layout.item_shops_head, new PageHelperListener<Object>() {
            @Override
            public void getItemView(View view, Object data) {
                ((ImageView) view.findViewById(R.id.iv_background)).setImageResource(((ShopHeadImageBean) data).getImagId());
            }
        });
    }

    /*
    * 获取view在屏幕上的x、y坐标及测量后的宽、高
    * */
    public int[] getLocation(View view) {
        // Returns {screen x, screen y, measured width, measured height}.
        int[] position = new int[4];
        int[] tem = new int[2];
        view.getLocationOnScreen(tem);
        position[0] = tem[0];
        position[1] = tem[1];
        // Measuring with UNSPECIFIED specs on both axes yields the view's unconstrained desired
        // size, which may differ from its laid-out size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        position[2] = view.getMeasuredWidth();
        position[3] = view.getMeasuredHeight();
        return position;
    }

    @Override
    protected void processClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            if (isFastClick())
                finish();
        } else if (id == R.id.tv_more_option) {
            if (shopBeanList != null) {
                // The first tap with the short list showing hides the button and binds the full
                // shopBeanList; because choice flags live on the shared beans, a selection made
                // earlier stays marked.
                if (isCheckMore) {
                    tv_more_option.setVisibility(View.GONE);
                    setAdapter(shopBeanList);
                    isCheckMore = false;
                } else {
                    // Returns to the short list, which also resets isCheckMore to true.
                    setFewAdapter();
                }

            }
        }
    }
}
