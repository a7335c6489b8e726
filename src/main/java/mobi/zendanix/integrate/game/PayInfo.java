/*
 * One payment order. GameMethod passes order id, amount and product on to the channel's billing;
 * the other fields are kept as the game gives them.
 */
package mobi.zendanix.integrate.game;

/**
 * GameMethod.pay reads back only order id, fee, product id and product name; server id, ratio,
 * change flag and coin name have setters only and stay in this object.
 */
public class PayInfo {

    private int gameServerId;
    /**
     * Sent to the channel billing as the order and, on success, reported as the payment's order
     * id.
     */
    private String cpOrderId;
    /**
     * Passed to the channel billing and then to the payment event's money unchanged; no conversion
     * happens on the way.
     */
    private int totalFee;
    private int ratio;
    private boolean isChange;
    private String coinName;
    private String productId;
    private String productName;

    public void setGameServerId(int gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public int getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(int totalFee) {
        this.totalFee = totalFee;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setIsChange(boolean isChange) {
        this.isChange = isChange;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
