/*
 * Backs a swipeable pager of cloud-phone cards, one page per PadBean added through addCardItem,
 * with a parallel list holding the CardView of each page while that page is attached.
 * instantiateItem inflates a page, stores its card, looks up the five action rows into shared
 * fields, wires the listeners and then calls bind(), which reads those same fields, so the lookup
 * must come first. bind() turns the bean's time, grade and status fields into visible text,
 * colours and enabled states, and in the seconds-only case starts a countdown that asks
 * MainActivity to refresh when it ends. setScreen and setEllBlackVisibility later reach attached
 * pages through the stored cards.
 */
package com.brivitor.global.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.brivitor.global.R;
import com.brivitor.global.activity.MainActivity;
import com.brivitor.global.bean.PadBean;
import com.brivitor.global.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import brivitor.netlibrary.base.ExpandableLinearLayout;
import brivitor.netlibrary.widget.RippleView;

public class PadAdapter extends PagerAdapter implements IPadAdapter {
    /**
     * Items in page order; its size is the page count.
     */
    private List<PadBean> mData = new ArrayList<>();
    /**
     * Kept the same length as mData by addCardItem; a slot is null until its page is instantiated
     * and again after destroyItem, so readers must check for null.
     */
    private List<CardView> mViews = new ArrayList<>();
    private Context context;
    private float mBaseElevation;
    private PlayListener playListener;
    private RebootListener rebootListener;
    private ResetListener resetListener;
    private RenewalListener renewalListener;
    private UploadListener uploadListener;
    private AddPadListener addPadListener;
    private RenameListener renameListener;
    /**
     * Overwritten by every instantiateItem call, so they hold the rows of the most recently
     * inflated page; bind() disables them in the status "0" case.
     */
    private RelativeLayout rl_reboot, rl_reset, rl_renewal, rl_upload, rl_rename;
    private Observable mObservable;
    private Observer<Long> mObserver;
    /**
     * Touch start and end points shared by the touch listeners of all pages, set on ACTION_DOWN
     * and read on ACTION_UP.
     */
    private float X1, X2, Y1, Y2, ComparedX, ComparedY;
    private Typeface typeface;
    private CardView cardView;
    /**
     * Multiplies icon colours by gray, used to grey out actions that are unavailable.
     */
    private PorterDuffColorFilter filter = new PorterDuffColorFilter(
            Color.GRAY, PorterDuff.Mode.MULTIPLY);

    public PadAdapter(Context context) {
        this.context = context;
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    public void setResetListener(ResetListener resetListener) {
        this.resetListener = resetListener;
    }

    public void setRebootListener(RebootListener rebootListener) {
        this.rebootListener = rebootListener;
    }

    public void setRenewalListener(RenewalListener renewalListener) {
        this.renewalListener = renewalListener;
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    public void setAddPadListener(AddPadListener addPadListener) {
        this.addPadListener = addPadListener;
    }

    public void setRenameListener(RenameListener renameListener) {
        this.renameListener = renameListener;
    }

    /**
     * Appends an empty view slot together with the item so that index i in both lists always
     * refers to the same page.
     */
    public void addCardItem(PadBean item) {
        mViews.add(null);
        mData.add(item);
    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        // Returns null when the page at this position is not currently instantiated.
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page key returned by instantiateItem is the inflated view itself, so identity
        // comparison is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.pad_item, container, false);
        container.addView(view);
        cardView = (CardView) view.findViewById(R.id.cd_pad);
        // The elevation is read once from the first inflated card and reused; while it stays 0 it
        // is read again on the next page.
        if (mBaseElevation == 0) {
            mBaseElevation = cardView.getCardElevation();
        }
        cardView.setMaxCardElevation(mBaseElevation * MAX_ELEVATION_FACTOR);
        // Fills the slot created by addCardItem, which makes the card reachable from setScreen,
        // setEllBlackVisibility and getCardViewAt.
        mViews.set(position, cardView);
        rl_reboot = (RelativeLayout) view.findViewById(R.id.rl_reboot);
        rl_reset = (RelativeLayout) view.findViewById(R.id.rl_reset);
        rl_renewal = (RelativeLayout) view.findViewById(R.id.rl_renewal);
        rl_upload = (RelativeLayout) view.findViewById(R.id.rl_upload);
        rl_rename = (RelativeLayout) view.findViewById(R.id.rl_rename);
        // Each click listener captures this page's position and does nothing while its listener is
        // unset.
        rl_reboot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rebootListener != null) {
                    rebootListener.reboot(v, position);
                }
            }
        });
        rl_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resetListener != null) {
                    resetListener.reset(v, position);
                }
            }
        });
        rl_renewal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renewalListener != null) {
                    renewalListener.renewal(v, position);
                }
            }
        });
        rl_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uploadListener != null) {
                    uploadListener.upload(v, position);
                }
            }
        });
        rl_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renameListener != null) {
                    renameListener.rename(v, position);
                }
            }
        });
        // Must run after the rl_* fields above are assigned, because bind() changes their enabled
        // state.
        bind(mData.get(position), view);
        final ExpandableLinearLayout layout = (ExpandableLinearLayout) view.findViewById(R.id.ell_black);
        // Consumes every touch on the panel and acts only on vertical swipes when the finger
        // lifts. For example, down at y=100 and up at y=130 gives ComparedY=30, which is over 20,
        // so the panel is marked collapsed and toggled; up at y=40 gives -60, below -50, so it is
        // only toggled.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Makes the card unfocusable at the start of each touch on the panel.
                        view.findViewById(R.id.cd_pad).setFocusable(false);
                        X1 = event.getX();
                        Y1 = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        X2 = event.getX();
                        Y2 = event.getY();
                        ComparedX = X2 - X1;
                        ComparedY = Y2 - Y1;
                        // A move at least as wide as it is tall is treated as horizontal and
                        // changes nothing; moves between -50 and 20 pixels vertically are ignored
                        // too.
                        if (Math.abs(ComparedX) >= Math.abs(ComparedY)) {
                            if (ComparedX > 0) {

                            } else {
                            }
                        } else {
                            if (ComparedY > 20) {
                                layout.setExpand(false);
                                layout.toggle();
                            } else if (ComparedY < -50) {
                                layout.toggle();
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                return true;
            }
        });
        view.findViewById(R.id.cd_pad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play is offered only for cards that carry a pad code. The placeholder card has
                // none (null or empty, as bind() treats it).
                if (null != playListener && !TextUtils.isEmpty(mData.get(position).getPadCode())) {
                    playListener.play(v, position);
                }
            }
        });
        // The add button is wired on every page; bind() decides whether it is visible.
        view.findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != addPadListener) {
                    addPadListener.addPad(v, position);
                }
            }
        });
        // Toggles the same panel that the swipe handling above expands and collapses.
        view.findViewById(R.id.iv_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != layout) {
                    layout.toggle();
                }
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Nulls the slot rather than removing it, keeping indexes aligned with mData.
        container.removeView((View) object);
        mViews.set(position, null);
    }

    @Override
    public int getItemPosition(Object object) {
        // The PagerAdapter default reports every page as unchanged, so existing pages keep their
        // place when the data set changes.
        return super.getItemPosition(object);
    }

    private void bind(PadBean pad, View currentView) {
        typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/Verdana.ttf");
        ((TextView) currentView.findViewById(R.id.tv_padcode)).setText("ID:" + pad.getPadCode());
        TextView time_d = (TextView) currentView.findViewById(R.id.tv_pad_time_d);
        TextView time_d_z = (TextView) currentView.findViewById(R.id.tv_pad_time_d_z);
        TextView time_h = (TextView) currentView.findViewById(R.id.tv_pad_time_h);
        TextView time_h_z = (TextView) currentView.findViewById(R.id.tv_pad_time_h_z);
        TextView level = (TextView) currentView.findViewById(R.id.tv_pad_level);
        TextView pad_name = (TextView) currentView.findViewById(R.id.tv_pad_no);
        TextView loadScreenTips = (TextView) currentView.findViewById(R.id.tv_load_screen_tips);
        // The values -1 mean absent; s is shown with a "D" suffix, h with "H", m with "Min" and l
        // with "S". Non-numeric text makes Integer.parseInt throw NumberFormatException.
        int s = -1, h = -1, m = -1, l = -1;
        if (!TextUtils.isEmpty(pad.getLeftOnlineTime())) {
            s = Integer.parseInt(pad.getLeftOnlineTime());
        }
        if (!TextUtils.isEmpty(pad.getLeftTimeInHour())) {
            h = Integer.parseInt(pad.getLeftTimeInHour());
        }
        if (!TextUtils.isEmpty(pad.getLeftTimeInMinute())) {
            m = Integer.parseInt(pad.getLeftTimeInMinute());
        }
        if (!TextUtils.isEmpty(pad.getLeftTimeInSecond())) {
            l = Integer.parseInt(pad.getLeftTimeInSecond());
        }
        // Picks the largest unit available. For example, s=3 and h=5 show "3 D 5 H left"; s=3 and
        // h=0 show "3 D left"; s=0 and h=7 show "7 H left" in the hour views.
        if (s > 0) {
            if (h > 0) {
                time_d.setVisibility(View.VISIBLE);
                time_d.setText(s + "");
                time_d_z.setVisibility(View.VISIBLE);
                time_d_z.setText("D ");
                time_h.setVisibility(View.VISIBLE);
                time_h_z.setVisibility(View.VISIBLE);
                time_h.setText(h + "");
                time_h_z.setText("H left");
            } else {
                time_d.setVisibility(View.VISIBLE);
                time_d.setText(s + "");
                time_d_z.setVisibility(View.VISIBLE);
                time_d_z.setText("D left");
                time_h.setVisibility(View.GONE);
                time_h_z.setVisibility(View.GONE);
            }
        } else {
            if (h > 0) {
                time_d.setVisibility(View.GONE);
                time_d_z.setVisibility(View.GONE);
                time_h.setText(h + "");
                time_h.setVisibility(View.VISIBLE);
                time_h_z.setVisibility(View.VISIBLE);
                time_h_z.setText("H left");
            } else {
                // With no days or hours left, minutes are shown when positive or when no seconds
                // value was given; otherwise seconds are shown, reusing the hour views for the
                // number and its suffix.
                if (m > 0 || l == -1) {
                    time_d.setVisibility(View.GONE);
                    time_d_z.setVisibility(View.GONE);
                    time_h.setText(m + "");
                    time_h.setVisibility(View.VISIBLE);
                    time_h_z.setVisibility(View.VISIBLE);
                    time_h_z.setText("Min left");
                } else {
                    time_d.setVisibility(View.GONE);
                    time_d_z.setVisibility(View.GONE);
                    time_h.setText(l + "");
                    time_h.setVisibility(View.VISIBLE);
                    time_h_z.setVisibility(View.VISIBLE);
                    time_h_z.setText("S left");
                    // Only the seconds case starts a countdown, and only with seconds left (at 0
                    // it would end at once and reload the list again and again). When it ends,
                    // the data is refreshed.
                    if (l > 0) countdown(time_h, l);
                }
            }
        }
        // An empty name clears the text, since the view comes from a fresh inflate and should not
        // show the layout's default.
        if (!TextUtils.isEmpty(pad.getPadName())) {
            pad_name.setText(pad.getPadName());
        } else {
            pad_name.setText("");
        }

        TextView tv_renewal = (TextView) currentView.findViewById(R.id.tv_renewal);
        ImageView iv_upload = (ImageView) currentView.findViewById(R.id.iv_upload);
        ImageView iv_rename = (ImageView) currentView.findViewById(R.id.iv_rename);
        ImageView iv_reset = (ImageView) currentView.findViewById(R.id.iv_reset);
        ImageView iv_renewal = (ImageView) currentView.findViewById(R.id.iv_renewal);
        ImageView iv_reboot = (ImageView) currentView.findViewById(R.id.iv_reboot);

        TextView tv_reboot = (TextView) currentView.findViewById(R.id.tv_reboot);
        TextView tv_reset = (TextView) currentView.findViewById(R.id.tv_reset);
        TextView tv_rename = (TextView) currentView.findViewById(R.id.tv_rename);
        TextView tv_upload = (TextView) currentView.findViewById(R.id.tv_upload);

        // Only grades "1" and "2" change the labels; any other non-empty grade leaves the layout's
        // defaults. Grade "2" greys the upload and rename icons but leaves their rows clickable.
        String padGrade = pad.getPadGrade();
        if (!TextUtils.isEmpty(padGrade)) {
            if (padGrade.equals("1")) {//正式
                level.setText("Premium");
                tv_renewal.setText(context.getResources().getString(R.string.renewal));
            } else if (padGrade.equals("2")) {//白名单
                level.setText("Free Trial");
                tv_renewal.setText(context.getResources().getString(R.string.update));
                iv_upload.setColorFilter(filter);
                iv_rename.setColorFilter(filter);
            }
        }
        RoundedImageView iv_screen = (RoundedImageView) currentView.findViewById(R.id.iv_screen);
        iv_screen.setScaleType(ImageView.ScaleType.FIT_XY);
        final ExpandableLinearLayout ell_black = (ExpandableLinearLayout) currentView.findViewById(R.id.ell_black);
        RelativeLayout rl_pad_status = (RelativeLayout) currentView.findViewById(R.id.rl_pad_status);
        TextView tv_show_pad_status = (TextView) currentView.findViewById(R.id.tv_show_pad_status);
        RippleView tv_add = (RippleView) currentView.findViewById(R.id.tv_add);
        tv_add.setClickState(false);
        // The checks below run in order and the first match wins, so an empty pad code outranks
        // expiry, expiry outranks status "0", and status "0" outranks maintenance.
        if (mData != null) {
            // An item with no pad code is the placeholder card: it shows only the status message
            // and the add button, worded for a first phone when it is the only item and for
            // another phone otherwise.
            if (TextUtils.isEmpty(pad.getPadCode())) {
                iv_screen.setVisibility(View.GONE);
                loadScreenTips.setVisibility(View.GONE);
                ell_black.setVisibility(View.GONE);
                rl_pad_status.setGravity(0);
                tv_add.setVisibility(View.VISIBLE);
                if (mData.size() > 1) {
                    tv_show_pad_status.setText(context.getResources().getString(R.string.want_another_cloud_phone));
                    tv_add.setText("Add");
                } else {
                    tv_show_pad_status.setText(context.getResources().getString(R.string.get_first_cloud_phone));
                    tv_add.setText("GO!");
                }
            } else if ("1".equals(pad.getExpireFlag())) {
                iv_screen.setVisibility(View.GONE);
                loadScreenTips.setVisibility(View.GONE);
                ell_black.setVisibility(View.GONE);
                rl_pad_status.setGravity(0);
                tv_show_pad_status.setText(context.getResources().getString(R.string.cloud_phone_subscription_expired));
                tv_add.setVisibility(View.VISIBLE);
            } else if ("0".equals(pad.getPadStatus())) {
                iv_screen.setVisibility(View.GONE);
                loadScreenTips.setVisibility(View.GONE);
                ell_black.setVisibility(View.VISIBLE);
                rl_pad_status.setGravity(0);
                tv_show_pad_status.setText(context.getResources().getString(R.string.cloud_phone_something_went_wrong));
                tv_add.setVisibility(View.GONE);
                // These are the shared fields, which at this point refer to the rows of the page
                // being bound.
                rl_reboot.setEnabled(false);
                rl_reset.setEnabled(false);
                rl_rename.setEnabled(false);
                rl_renewal.setEnabled(false);
                rl_upload.setEnabled(false);
                iv_upload.setColorFilter(filter);
                iv_rename.setColorFilter(filter);
                iv_reboot.setColorFilter(filter);
                iv_renewal.setColorFilter(filter);
                iv_reset.setColorFilter(filter);

                tv_renewal.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                tv_reboot.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                tv_reset.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                tv_rename.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                tv_upload.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
            } else if ("1".equals(pad.getMaintStatus())) {
                iv_screen.setVisibility(View.GONE);
                loadScreenTips.setVisibility(View.GONE);
                ell_black.setVisibility(View.GONE);
                rl_pad_status.setGravity(0);
                tv_show_pad_status.setText(context.getResources().getString(R.string.cloud_phone_is_during_maintenance));
                tv_add.setVisibility(View.GONE);
            } else if ("1".equals(pad.getPadStatus())) {
                iv_screen.setVisibility(View.GONE);
                loadScreenTips.setVisibility(View.VISIBLE);
                ell_black.setVisibility(View.VISIBLE);
                rl_pad_status.setGravity(View.GONE);
                tv_add.setVisibility(View.GONE);
            }
        }
    }

    public void setScreen(Bitmap bp, int position, String padCode) {
        // Shows the bitmap only when the position is in range, its card is attached, the item has
        // a pad code and padCode matches it. In every other case a non-null bitmap is recycled
        // here, so the caller must not use bp after this call. For example, with two items,
        // position 2 recycles at once.
        if (position < mData.size()) {
            // A page that is not instantiated has no view to update.
            if (mViews == null || mViews.get(position) == null) {
                return;
            }
            if (!TextUtils.isEmpty(mData.get(position).getPadCode())) {
                RoundedImageView iv_screen = (RoundedImageView) mViews.get(position).findViewById(R.id.iv_screen);
                TextView loadScreenTips = (TextView) mViews.get(position).findViewById(R.id.tv_load_screen_tips);
                if (iv_screen != null && bp != null) {
                    // Compares codes so that a screenshot for a pad that has since moved to
                    // another position is not shown on the wrong card.
                    if (!TextUtils.isEmpty(mData.get(position).getPadCode()) && !TextUtils.isEmpty(padCode)) {
                        if (padCode.equals(mData.get(position).getPadCode())) {
                            iv_screen.setImageBitmap(bp);
                            iv_screen.setVisibility(View.VISIBLE);
                            loadScreenTips.setVisibility(View.GONE);
                        } else {
                            if (bp != null && !bp.isRecycled()) {
                                bp.recycle();
                                System.gc();
                            }
                        }
                    } else {
                        if (bp != null && !bp.isRecycled()) {
                            bp.recycle();
                            System.gc();
                        }
                    }
                } else {
                    if (bp != null && !bp.isRecycled()) {
                        bp.recycle();
                        System.gc();
                    }
                }
            } else {
                if (bp != null && !bp.isRecycled()) {
                    bp.recycle();
                    System.gc();
                }
            }
        } else {
            if (bp != null && !bp.isRecycled()) {
                bp.recycle();
                System.gc();
            }
        }
    }

    public void setEllBlackVisibility() {
        // Collapses the action panel of every attached page: an expanded panel is toggled closed,
        // and a collapsed one is marked collapsed again.
        for (int i = 0; i < mData.size(); i++) {
            if (mViews == null || mViews.get(i) == null) {
                continue;
            }
            final ExpandableLinearLayout ell_black = (ExpandableLinearLayout) mViews.get(i).findViewById(R.id.ell_black);
            if (ell_black != null) {
                if (ell_black.isExpand()) {
                    ell_black.toggle();
                } else {
                    ell_black.setExpand(false);
                }
            }
        }
    }

    /**
     * Emits immediately and then once per second, second+1 times in all, the milliseconds left.
     * For example, second=5 shows 5, 4, 3, 2, 1, 0 over about 5 seconds. Each call replaces
     * mObservable and mObserver.
     */
    private void countdown(final TextView tv, final int second) {
        // Ticks are produced on the io scheduler and delivered on the main thread, so onNext can
        // update the TextView directly.
        mObservable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                .take(second + 1)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        Log.d("onNext", "===aLong:   " + aLong);
                        // Converts the tick index into milliseconds left: with second=5, tick 2
                        // gives 3000, which onNext shows as "3".
                        return (second - aLong) * 1000L;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        mObserver = new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtils.d("dddd");
            }

            @Override
            public void onNext(Long aLong) {
                tv.setText((aLong / 1000L) + "");
                Log.d("onNext", "===剩余时间:   " + (aLong / 1000L));
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.d(e.toString());
            }

            @Override
            public void onComplete() {
                Log.e("onNext", "  =====完成:  onComplete");
                // Requires the context to be a MainActivity, since it is cast without a check; no
                // refresh is requested once the activity is finishing.
                if (context != null && !((MainActivity) context).isFinishing()) {
                    ((MainActivity) context).refreshData();
                }
            }
        };
        //订阅
        mObservable.subscribe(mObserver);
    }

    /**
     * Each listener receives the clicked view and the pager position of its card.
     */
    public interface PlayListener {
        void play(View v, int position);
    }

    public interface ResetListener {
        void reset(View v, int position);
    }

    public interface RebootListener {
        void reboot(View v, int position);
    }

    public interface RenewalListener {
        void renewal(View v, int position);
    }

    public interface UploadListener {
        void upload(View v, int position);
    }

    public interface AddPadListener {
        void addPad(View v, int position);
    }

    public interface RenameListener {
        void rename(View v, int position);
    }
}
