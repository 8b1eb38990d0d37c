/*
 * Works out how much blank space to leave around content kept near a 1.78 height-to-width shape,
 * starting from the window size. getScreenAdapterSize reads the window through UIUtils and rounds
 * height/width to two places. It sends windows with a ratio above 1.78 to adapterVerticalScreen
 * and wider ones to adapterWidelScreen; a ratio of exactly 1.78 needs no space. Each path returns
 * a two-int array: a SET_SPACE_TYPE_* flag, then a size in pixels. One instance holds the context
 * for these calls until release() drops it.
 */
package com.brivitor.global.helper;

import android.content.Context;

import com.brivitor.global.BriviTor;
import com.brivitor.global.utils.LogUtils;
import com.brivitor.global.utils.UIUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class PadScreenAdapterHelper {
    private static PadScreenAdapterHelper instance;
    /**
     * Context from the first getInstance call. Only getScreenAdapterSize reads it, for the window
     * size; the two adapter methods take their own context argument.
     */
    private Context mContext;
    private List<int[]> LIMIT_PIX_LIST = new ArrayList<>();
    private final static int[] LIMIT_SAMSUNG_S_8 = new int[]{1440, 2768};

    private PadScreenAdapterHelper(Context context) {
        mContext = context;
    }

    /**
     * Only the context from the first call is kept; later context arguments are ignored until
     * release() clears the instance.
     */
    public static PadScreenAdapterHelper getInstance(Context context) {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (PadScreenAdapterHelper.class) {
                if (instance == null) {
                    instance = new PadScreenAdapterHelper(context);
                }
            }
        }
        return instance;
    }
    /**
     * 标志位，是否要设置间隔由长度决定
     */
    public static final int SET_SPACE_TYPE_HEIGHT = 0x101;
    /**
     * 标志位，是否要设置间隔由宽度决定
     */
    public static final int SET_SPACE_TYPE_WIDTH = 0x202;
    /**
     * 标志位，不设置间隔
     */
    public static final int SET_SPACE_TYPE_NONE = 0x303;

    /**
     * 默认最小留下来的间隔
     */
    public static final int DEFALUT_LEAST_LIMIT_SPACE = 50;

    /**
     * 默认的宽度比例
     */
    public static final float DEFALUT_SCALE_WIDTH = 0.56f;

    /**
     * 默认的高度比例
     */
    public static final float DEFAULT_SCALE_HEIGHT = 1.78f;

    /**
     * 获取适配的尺寸
     * @return 下标0:间隔类型，下标1:间隔大小
     */
    public int[] getScreenAdapterSize(){
        // Index 0 is taken as the width and index 1 as the height, both in pixels.
        int[] windowSize = UIUtils.getWindowSize(mContext);

        int width = windowSize[0];//宽度
        int height = windowSize[1];//高度

        float verticalScreenAspectRatio;
        try {
            //规格比例
            verticalScreenAspectRatio = Float.parseFloat(new BigDecimal((float) height/width).setScale(2, RoundingMode.HALF_UP).toString());
        } catch (Exception e) {
            // A width of 0 makes the quotient infinite, which BigDecimal rejects with
            // NumberFormatException; falling back to 1.78 then yields SET_SPACE_TYPE_NONE.
            verticalScreenAspectRatio = DEFAULT_SCALE_HEIGHT;
        }

        if (verticalScreenAspectRatio>DEFAULT_SCALE_HEIGHT){
            // Height is passed before width to match the parameter order of both adapter methods.
            return adapterVerticalScreen(mContext,height,width,true);
        }else if (verticalScreenAspectRatio<DEFAULT_SCALE_HEIGHT){
            return adapterWidelScreen(mContext,height,width,true);
        }else {
            return new int[]{SET_SPACE_TYPE_NONE,0};
        }
    }

    /**
     *竖屏状态下的适配
     */
    public  int[] adapterVerticalScreen(Context context, float meWidgetHeiget, float meWidgetWidth, boolean isHeadTail) {

        LogUtils.i("size","屏幕大小:    "+meWidgetWidth+"   "+meWidgetHeiget);

        //返回的数组下标0:间隔类型，数组下标1:间隔大小
        int[] returnInts = new int[2];

        //头部尾部间距系数
        float headTailProportion ;
        //宽度减去左右宽度间隔
        float realWidth;
        // With isHeadTail, the 50 dp minimum space (turned into pixels by UIUtils.dip2px) comes
        // off the width before the needed height is worked out; without it, the full width is
        // used.
        if (isHeadTail) {
            realWidth = meWidgetWidth - UIUtils.dip2px(context, DEFALUT_LEAST_LIMIT_SPACE);
        } else {
            realWidth = meWidgetWidth;
        }
        LogUtils.i("size","实际宽度 :"+(meWidgetWidth-UIUtils.dip2px(context, DEFALUT_LEAST_LIMIT_SPACE)));
        // Example: width 1080, height 2340, with 50 dp as 150 px. realWidth is 930 and needHeight
        // is 930 * 1.78 = 1655.4, which is below 2340, so the first branch runs.
        float needHeight = realWidth * DEFAULT_SCALE_HEIGHT;//容器所需要的高度

        if (needHeight < meWidgetHeiget) {//说明微件的高度比内容的高度高的但宽度的适配是一样的
            LogUtils.i("size","内容高度比所需要的高度高");

            // Half of the spare height goes to each of top and bottom, which is (2340 - 1655.4) /
            // 2 = 342.3 in the example.
            float heiSpace = (meWidgetHeiget - needHeight) / 2;//大小

            LogUtils.i("size","内容高度****:"+meWidgetHeiget+"   需要的高度*****:"+needHeight);

            //规格比例
            float needHeightViewScaleY;
            try {
                // The divisor always subtracts the 50 dp. With isHeadTail this ratio comes back to
                // 1.78; without it the divisor is narrower than realWidth and the ratio is higher.
                // While the width exceeds the 50 dp, the 1.6 factor is chosen either way.
                needHeightViewScaleY = Float.parseFloat(new BigDecimal(needHeight / (meWidgetWidth - UIUtils.dip2px(context, DEFALUT_LEAST_LIMIT_SPACE))).setScale(2, RoundingMode.HALF_UP).toString());
            } catch (Exception e) {
                needHeightViewScaleY = DEFAULT_SCALE_HEIGHT;
            }

            LogUtils.i("size", "比例rag:" + needHeightViewScaleY);

            LogUtils.i("size", "大小:" + heiSpace+"");

            //按比例选取经验系数
            if (needHeightViewScaleY > 1.77) {
                headTailProportion = 1.6f;
            } else if (needHeightViewScaleY < 1.77) {
                headTailProportion = 1.4f;
            } else {
                headTailProportion = 1.3f;
            }


            // The example's 342.3 becomes 342.3 * 1.6 = 547.68, returned as HEIGHT with 547 once
            // the int cast drops the fraction.
            heiSpace *= headTailProportion;

            LogUtils.i("size", "将要设置的头部和底部的高度:" + heiSpace);
            if (heiSpace > 0) {
                returnInts[0] = SET_SPACE_TYPE_HEIGHT;
                returnInts[1] = (int) heiSpace;
            } else {
                returnInts[0] = SET_SPACE_TYPE_NONE;
                returnInts[1] = 0;
            }
        } else {

            LogUtils.i("size","内容高度比所需要的高度低");

            // Here the content, sized by width, is at least as tall as the widget, so the width is
            // narrowed instead. Content takes 0.56 of the width and the remaining 0.44 is offered
            // as side space; a width of 1080 leaves 475.2.
            float needWidth = meWidgetWidth * DEFALUT_SCALE_WIDTH;//那宽度要那么宽
            float lastWidth = meWidgetWidth - needWidth;//宽度剩的宽度
            // Side space is used only when it exceeds the 50 dp minimum in pixels; otherwise the
            // top and bottom path below is tried.
            if (lastWidth > UIUtils.dip2px(context, DEFALUT_LEAST_LIMIT_SPACE)) {
                //左右间隙需要调整
                LogUtils.i("size","由于所需要的宽度比实际宽度大，而且大于最小宽度：" +
                        "needWidth"+needWidth+"   lastWidth:"+lastWidth);
                LogUtils.i("size","设置宽度："+lastWidth);

                returnInts[0] = SET_SPACE_TYPE_WIDTH;
                // The whole remainder is returned, not split per side as the height branches split
                // their gap; the cast turns 475.2 into 475.
                returnInts[1] = (int) lastWidth;
            } else {
                //头部和尾部间隙需要调整
                LogUtils.i("size","由于所需要的宽度比实际宽度小，而且小于最小宽度：  lastWidth:"+lastWidth+"   needWidth:"+needWidth);

                // The width less the 50 dp minimum, and the height that width would need at 1.78.
                float newViewWidth = meWidgetWidth - UIUtils.dip2px(context, DEFALUT_LEAST_LIMIT_SPACE);
                float newNeedHeightView = newViewWidth * DEFAULT_SCALE_HEIGHT;//容器所需要的最低高度

                // If even this needed height is over the widget height, there is no room for top
                // and bottom space, so NONE is returned at once.
                if (newNeedHeightView > meWidgetHeiget) {
                    LogUtils.i("size", "没有设新竖屏");
                    returnInts[0] = SET_SPACE_TYPE_NONE;
                    returnInts[1] = 0;
                    return returnInts;
                }

                float newSpaceDivi = (meWidgetHeiget - newNeedHeightView) / 2;
                //规格比例newRag
                float newRag;
                try {
                    // The 50 dp is taken off a second time, from a width that already lost it.
                    // Whenever that divisor is positive, the ratio is above 1.78 and the 1.7
                    // factor is picked.
                    newRag = Float.parseFloat(new BigDecimal(newNeedHeightView / (newViewWidth - UIUtils.dip2px(context, DEFALUT_LEAST_LIMIT_SPACE))).setScale(2, RoundingMode.HALF_UP).toString());
                } catch (Exception e) {
                    newRag = DEFAULT_SCALE_HEIGHT;
                }
                LogUtils.i("size", "比例newRag:" + newRag);
                //按比例选取经验系数
                if (newRag > 1.77) {
                    headTailProportion = 1.7f;
                } else if (newRag < 1.77) {
                    headTailProportion = 1.6f;
                } else {
                    headTailProportion = 1.3f;
                }
                // The halved gap is scaled by the chosen factor before the int cast.
                newSpaceDivi *= headTailProportion;
                if (newSpaceDivi > 0) {
                    LogUtils.i("size", "设新竖屏newSpaceDivi:" + newSpaceDivi);
                    returnInts[0] = SET_SPACE_TYPE_HEIGHT;
                    returnInts[1] = (int) newSpaceDivi;
                } else {
                    LogUtils.i("size", "没有设新竖屏newSpaceDivi:" + newSpaceDivi);
                    returnInts[0] = SET_SPACE_TYPE_NONE;
                    returnInts[1] = 0;
                }
            }
        }
        return returnInts;
    }

    /**
     * 宽屏适配
     *
     * @param context
     * @param meWidgetHeiget  高度
     * @param meWidgetWidth 宽度
     * @param isHeadTail
     * @return
     */
    public  int[] adapterWidelScreen(Context context, float meWidgetHeiget, float meWidgetWidth, boolean isHeadTail) {
        //返回的数组下标0:间隔类型，数组下标1:间隔大小
        int[] returnInts = new int[2];
        LogUtils.i("size","宽屏大小:" + meWidgetHeiget+"   "+meWidgetWidth);
        // The side space is the width left after the 50 dp minimum and after content 0.56 times
        // the height wide. Example: 1920 wide and 1200 high, with 50 dp as 150 px, gives 1920 -
        // 150 - 672 = 1098.
        float lastWidth = meWidgetWidth - UIUtils.dip2px(context, DEFALUT_LEAST_LIMIT_SPACE);
        lastWidth = lastWidth - DEFALUT_SCALE_WIDTH * meWidgetHeiget;

        float newRag;//横屏比例
        try {
            // A lastWidth of 0 makes this quotient infinite, BigDecimal throws, and the catch sets
            // 1.78. This ratio feeds only the log line below.
            newRag = Float.parseFloat(new BigDecimal(meWidgetHeiget / lastWidth).setScale(2, RoundingMode.HALF_UP).toString());
        } catch (Exception e) {
            newRag = DEFAULT_SCALE_HEIGHT;
        }
        LogUtils.i("size", "新宽频比例rag:" + newRag);

        // The example's 1098 is over the 150 px minimum, so it returns WIDTH with 1098. A
        // remainder at or under the minimum, including a negative one, returns NONE.
        if (lastWidth > UIUtils.dip2px(context, DEFALUT_LEAST_LIMIT_SPACE)) {
            //左右间隙需要调整
            returnInts[0] = SET_SPACE_TYPE_WIDTH;
            returnInts[1] = (int) lastWidth;
            LogUtils.i("size", "设置了宽屏lastWidth:" + lastWidth);
        } else {
            returnInts[0] = SET_SPACE_TYPE_NONE;
            returnInts[1] = 0;
            LogUtils.i("size", "没有设置了宽屏:" + lastWidth);
        }
        return returnInts;
    }


    /**
     * 释放单例
     */
    public void release() {
        // While the held context is a BriviTor instance the singleton is kept. Any other context
        // is dropped together with the instance, so the next getInstance builds a fresh one.
        if (mContext instanceof BriviTor) {
            //不做处理
        } else {
            mContext = null;
            instance = null;
        }
    }

}
