/*
 * Constant key strings for two stored entries: company info and company invoice info.
 */
package net.bravivan.yilive.utils;

public final class SharedPreferenceKeys {
    public static final String COMPANY_INFO = "company_info";
    public static final String COMPANY_INVOICE_INFO = "company_invoice_info";
}
