package com.drateto.widget.object;

/**
 * The trading costs the profit calculator uses, as rates in text: the fee rate, the discount on
 * it (in tenths, "10.0" no discount), the transaction tax and the tax on lent stock. A new one
 * holds the standard rates.
 */
public class InvestProductChargeInfo {
	private String fee = "0.001425";
	private String discount = "10.0";
	private String tax = "0.003";
	private String taxLoan = "0.0008";

	public InvestProductChargeInfo() {
	}

	public InvestProductChargeInfo(String fee, String discount, String tax, String taxLoan) {
		this.fee = fee;
		this.discount = discount;
		this.tax = tax;
		this.taxLoan = taxLoan;
	}

	public String getFee() {
		return fee;
	}

	public String getDiscount() {
		return discount;
	}

	public String getTax() {
		return tax;
	}

	public String getTaxLoan() {
		return taxLoan;
	}
}
