/* Stand-in for the EasyUpiPayment library's answer of the UPI app (see EasyUpiPayment). */
package com.shreyaspatil.EasyUpiPayment.model;

/**
 * Only ID, status and amount here; the library's also carries response code, approval number and
 * transaction reference.
 */
public class TransactionDetails {
    private final String transactionId, status, amount;

    public TransactionDetails(String transactionId, String status, String amount) {
        this.transactionId = transactionId;
        this.status = status;
        this.amount = amount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }
}
