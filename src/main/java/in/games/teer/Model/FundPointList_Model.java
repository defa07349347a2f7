/*
 * Holds one package as the server sends it, every field a string. The adapter shows amount and
 * cashback, the Start test reads id, and status has a setter but no getter.
 */
package in.games.teer.Model;

public class FundPointList_Model {
    private String id, amount, cashback, status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCashback() {
        return cashback;
    }

    public void setCashback(String cashback) {
        this.cashback = cashback;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
