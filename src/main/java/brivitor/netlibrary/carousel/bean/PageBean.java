package brivitor.netlibrary.carousel.bean;

import java.util.List;

import brivitor.netlibrary.carousel.indicator.NormalIndicator;

/**
 * What a BannerViewPager shows: one page per data object, and the indicator that follows the
 * pages (may be null).
 */
public class PageBean {

    public final List<?> datas;
    public final NormalIndicator indicator;

    private PageBean(Builder<?> builder) {
        datas = builder.datas;
        indicator = builder.indicator;
    }

    public static class Builder<T> {
        private List<T> datas;
        private NormalIndicator indicator;

        public Builder<T> setDataObjects(List<T> datas) {
            this.datas = datas;
            return this;
        }

        public Builder<T> setIndicator(NormalIndicator indicator) {
            this.indicator = indicator;
            return this;
        }

        public PageBean builder() {
            return new PageBean(this);
        }
    }
}
