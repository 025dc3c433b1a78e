package com.alrivo.hospitality.Printer;

public class PrinterCommand {
    /** ESC @: resets the printer. */
    public static byte[] POS_Set_PrtInit() {
        return new byte[]{0x1B, '@'};
    }

    /** GS V 66 n: feeds n lines and cuts. */
    public static byte[] POS_Set_Cut(int cut) {
        return new byte[]{0x1D, 'V', 66, (byte) cut};
    }

    /** ESC J n: prints and feeds the paper n dots. */
    public static byte[] POS_Set_PrtAndFeedPaper(int feed) {
        return new byte[]{0x1B, 'J', (byte) feed};
    }
}
