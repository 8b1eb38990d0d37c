package brivitor.netlibrary.carousel.bean;

/**
 * One package for sale, an element of the goods/getGoods answer (read with Gson). Prices are in
 * cents. goodsType "1" is a free trial; isDiscountGoods other than "0" or empty marks the discount
 * variant of another package, and haveDiscountGoods "1" a package that has one (its id, code,
 * price and price per day are in the discountGoods* fields).
 */
public class ShopBean {

    private String goodsId;
    private String goodsType;
    private String goodsCode;
    private String goodsName;
    private int goodsPrice;
    private String isDiscountGoods;
    private String haveDiscountGoods;
    private String discountGoodsId;
    private String discountGoodsCode;
    private String discountGoodsPrice;
    private String discountGoodsUnitPrice;
    /** Chosen in the list; not part of the answer. */
    private transient boolean choice;

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getGoodsPrice() {
        return goodsPrice;
    }

    public String getIsDiscountGoods() {
        return isDiscountGoods;
    }

    public String getHaveDiscountGoods() {
        return haveDiscountGoods;
    }

    public String getDiscountGoodsId() {
        return discountGoodsId;
    }

    public String getDiscountGoodsCode() {
        return discountGoodsCode;
    }

    public String getDiscountGoodsPrice() {
        return discountGoodsPrice;
    }

    public String getDiscountGoodsUnitPrice() {
        return discountGoodsUnitPrice;
    }

    public boolean isChoice() {
        return choice;
    }

    public void setChoice(boolean choice) {
        this.choice = choice;
    }
}
