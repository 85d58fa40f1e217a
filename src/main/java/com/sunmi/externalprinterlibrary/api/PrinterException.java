/*
 * Checked exception that carries a plain message; the public string constants supply the fixed
 * messages it is built with, such as ERR_TRANS_KEEP, which the network printer's status query
 * throws.
 */
package com.sunmi.externalprinterlibrary.api;

public class PrinterException extends Exception {
    public static final String ERR_RETURN = "printer feedback error!";
    public static final String ERR_EXIST = "printer not init!";
    public static final String ERR_DISCONNECTED = "port has disconnected!";
    public static final String ERR_TIMEOUT = "operation time out!";
    public static final String ERR_PARAM = "passing param error!";
    public static final String ERR_INIT = "printer not specified!";

    public static final String ERR_NET_UNSUPPORT = "SunmiNetPrinter no support!";
    public static final String ERR_BLE_UNSUPPORT = "SunmiBlePrinter no support!";
    public static final String ERR_NET_RUNNING = "Api can't run on MainThread!";

    /**
     * Messages tied to transactional mode; ERR_TRANS_KEEP is raised when a status query is
     * attempted while the network port is in that mode.
     */
    public static final String ERR_TRANS_KEEP = "Please exit trans and getPrinterStatus again!";
    public static final String ERR_TRANS_NEED = "Printer no support!";
    public static final String ERR_TRANS_NULL = "There is no data!";
    public static final String ERR_TRANS_ERROR = "it's not transactional mode!";

    /**
     * Takes the message directly, so any text may be passed, not only the constants above.
     */
    public PrinterException(String message) {
        super(message);
    }
}
