package brivitor.netlibrary.carousel.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A dot indicator whose highlight slides along with the finger while the pages scroll.
 */
public class TransIndicator extends NormalIndicator {

    public TransIndicator(Context context) {
        super(context);
    }

    public TransIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        highlight = position + positionOffset;
        invalidate();
    }
}
