package model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;

/** An amount of money in one currency with its VAT part, and the formatter that shows it. */
public final class Price implements Serializable {

    public final Currency currency;
    public BigDecimal amount;
    public BigDecimal vat;
    public final NumberFormat formatter;

    public Price(String currencyCode, double amount, double vat) {
        this.currency = Currency.getInstance(currencyCode);
        // valueOf goes through Double.toString, so 0.1 stays 0.1 rather than its binary expansion.
        this.amount = BigDecimal.valueOf(amount);
        this.vat = BigDecimal.valueOf(vat);
        // Formats in the device's default locale; only the currency is set.
        this.formatter = NumberFormat.getCurrencyInstance();
        this.formatter.setCurrency(currency);
    }

    /** Adds another price of the same currency to this one. */
    public void add(Price price) {
        amount = amount.add(price.amount);
        vat = vat.add(price.vat);
    }

    @Override
    public boolean equals(Object o) {
        // compareTo makes 10.0 equal 10.00. VAT is not compared.
        return o instanceof Price && currency.equals(((Price) o).currency) && amount.compareTo(((Price) o).amount) == 0;
    }

    @Override
    public int hashCode() {
        // Trailing zeros are stripped so amounts that are equal by compareTo hash alike.
        return currency.hashCode() * 31 + amount.stripTrailingZeros().hashCode();
    }
}
