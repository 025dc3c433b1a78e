package com.alrivo.hospitality.Printer;

/**
 * ESC/POS commands whose parameter, at index 2, the callers set before sending.
 */
public class Command {
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    /** ESC a n: alignment, 0 left, 1 centre, 2 right. */
    public static byte[] ESC_Align = new byte[]{ESC, 'a', 0x00};
    /** GS ! n: character size. */
    public static byte[] GS_ExclamationMark = new byte[]{GS, '!', 0x00};
    /** GS V m n: feed n lines and cut (m 66). */
    public static byte[] GS_V_m_n = new byte[]{GS, 'V', 66, 0x00};
}
