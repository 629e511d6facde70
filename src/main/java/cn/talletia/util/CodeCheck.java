/*
 * Turns raw lyric file bytes into a String by guessing their encoding. getLyricFromByteArray tries
 * its detectors in a fixed order: the UTF-16 and UTF-32 byte order marks, the UTF-8 mark, a
 * whole-buffer UTF-8 scan, a whole-buffer GBK scan, a Big5 check of the first two bytes, and
 * finally the platform default charset. The first detector that matches and whose charset the
 * runtime supports wins. A leading U+FEFF is then stripped from the decoded text.
 */
package cn.talletia.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * 字符串编码格式处理
 *
 */
public class CodeCheck {

    /**
     * 把byte数组 转成一个 String字符串
     *
     * @param content
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String getLyricFromByteArray(byte[] content)
            throws UnsupportedEncodingException {
        String retVal = null;
        // Buffers shorter than three bytes give null rather than an empty string; a null array
        // throws NullPointerException here.
        if (content.length < 3) {
            retVal = null;
        } else {
            // The UTF-16LE mark FF FE is also the start of the UTF-32LE mark FF FE 00 00, so the
            // 32-bit case is excluded here and caught two branches later.
            if (isUnicode16(content) && !isUnicode32(content) && Charset.isSupported("UTF-16LE")) {
                retVal = new String(content, "UTF-16LE");
            } else if (isUnicode16Endian(content)
                    && Charset.isSupported("UTF-16BE")) {
                // The explicit-endian and UTF-8 decoders keep a mark as the character U+FEFF,
                // which the check below removes.
                retVal = new String(content, "UTF-16BE");
            } else if (isUnicode32(content) && Charset.isSupported("UTF-32LE")) {
                retVal = new String(content, "UTF-32LE");
            } else if (isUnicode32Endian(content)
                    && Charset.isSupported("UTF-32BE")) {
                retVal = new String(content, "UTF-32BE");
            } else if (isUTF8(content) && Charset.isSupported("UTF-8")) {
                retVal = new String(content, "UTF-8");
            } else if (isUTF8WithoutBom(content)
                    && Charset.isSupported("UTF-8")) {
                // Plain ASCII passes this scan, so ASCII text is decoded as UTF-8 and never
                // reaches the GBK branch.
                retVal = new String(content, "UTF-8");
            } else if (isGBK(content) && Charset.isSupported("GBK")) {
                // Reached only when the UTF-8 scan rejected some byte sequence.
                retVal = new String(content, "GBK");
            } else if (isBig5(content) && Charset.isSupported("Big5")) {
                // The Big5 test looks only at the first two bytes, so a match says nothing about
                // the rest of the buffer.
                retVal = new String(content, "Big5");
            } else {
                // Nothing matched, so the bytes are decoded with the platform default charset.
                retVal = new String(content);
            }
            // the byte order mark is no part of the text
            if (retVal.startsWith("\uFEFF")) {
                retVal = retVal.substring(1);
            }
        }
        return retVal;
    }

    /**
     * 判断是不是UTF-16编码
     *
     * @param content
     * @return
     */
    private static boolean isUnicode16(byte[] content) {
        if (content == null || content.length < 2) {
            return false;
        }
        // The & 0xFF turns the signed byte into 0..255 so that it compares with hex constants;
        // without it byte FF reads as -1. Every detector below does the same.
        int number15 = content[0] & 0xFF;
        int number = content[1] & 0xFF;
        // Little-endian mark FF FE.
        if (number15 == 0xFF && number == 0xFE) {
            return true;
        }
        return false;
    }

    private static boolean isUnicode16Endian(byte[] content) {
        if (content == null || content.length < 2) {
            return false;
        }
        int number15 = content[0] & 0xFF;
        int number = content[1] & 0xFF;
        // Big-endian mark FE FF.
        if (number15 == 0xFE && number == 0xFF) {
            return true;
        }
        return false;
    }

    /**
     * 是不是UTF-32编码
     *
     * @param content
     * @return
     */
    private static boolean isUnicode32(byte[] content) {
        if (content == null || content.length < 4) {
            return false;
        }
        // True only when the first four bytes are FF FE 00 00.
        int number1 = content[0] & 0xFF;
        int number2 = content[1] & 0xFF;
        int number3 = content[2] & 0xFF;
        int number4 = content[3] & 0xFF;
        if (number1 == 0xFF && number2 == 0xFE && number3 == 0x00
                && number4 == 0x00) {
            return true;
        }
        return false;
    }

    private static boolean isUnicode32Endian(byte[] content) {
        if (content == null || content.length < 4) {
            return false;
        }
        int number1 = content[0] & 0xFF;
        int number2 = content[1] & 0xFF;
        int number3 = content[2] & 0xFF;
        int number4 = content[3] & 0xFF;
        // Big-endian UTF-32 mark 00 00 FE FF.
        if (number1 == 0x00 && number2 == 0x00 && number3 == 0xFE
                && number4 == 0xFF) {
            return true;
        }
        return false;
    }

    /**
     * 是不是UTF-8编码
     *
     * @param content
     * @return
     */
    private static boolean isUTF8(byte[] content) {
        if (content == null || content.length < 3) {
            return false;
        }
        int number1 = content[0] & 0xFF;
        int number2 = content[1] & 0xFF;
        int number3 = content[2] & 0xFF;
        // UTF-8 mark EF BB BF.
        if (number1 == 0xEF && number2 == 0xBB && number3 == 0xBF) {
            return true;
        }
        return false;
    }

    /**
     * Walks the buffer one sequence at a time and accepts it only if every sequence is complete. A
     * lead byte in C0-DF needs one continuation byte, E0-EF two, F0-F7 three, F8-FB four and FC-FD
     * five, each in 80-BF. E4 B8 AD passes as one three-byte sequence; E4 41 fails.
     */
    private static boolean isUTF8WithoutBom(byte[] content) {
        boolean retVal = true;
        int index = 0;
        while (index < content.length) {
            int number = content[index] & 0xFF;
            // 1 byte
            if (number <= 0x7F) {
                index = index + 1;
                continue;
            }

            // The guard index+k < length makes a sequence cut off at the end of the buffer fail
            // instead of reading past it.
            if (number <= 0xDF && number >= 0xC0) {
                // 2byte
                if ((index + 1) < content.length
                        && (content[index + 1] & 0xFF) <= 0xBF
                        && (content[index + 1] & 0xFF) >= 0x80) {
                    index = index + 2;
                    continue;
                }
            } else if (number <= 0xEF && number >= 0xE0) {
                // 3byte
                if ((index + 2) < content.length
                        && (content[index + 1] & 0xFF) <= 0xBF
                        && (content[index + 1] & 0xFF) >= 0x80
                        && (content[index + 2] & 0xFF) <= 0xBF
                        && (content[index + 2] & 0xFF) >= 0x80) {
                    index = index + 3;
                    continue;
                }
            } else if (number <= 0xF7 && number >= 0xF0) {
                // 4byte
                if ((index + 3) < content.length
                        && (content[index + 1] & 0xFF) <= 0xBF
                        && (content[index + 1] & 0xFF) >= 0x80
                        && (content[index + 2] & 0xFF) <= 0xBF
                        && (content[index + 2] & 0xFF) >= 0x80
                        && (content[index + 3] & 0xFF) <= 0xBF
                        && (content[index + 3] & 0xFF) >= 0x80) {
                    index = index + 4;
                    continue;
                }
            } else if (number <= 0xFB && number >= 0xF8) {
                // 5byte
                if ((index + 4) < content.length
                        && (content[index + 1] & 0xFF) <= 0xBF
                        && (content[index + 1] & 0xFF) >= 0x80
                        && (content[index + 2] & 0xFF) <= 0xBF
                        && (content[index + 2] & 0xFF) >= 0x80
                        && (content[index + 3] & 0xFF) <= 0xBF
                        && (content[index + 3] & 0xFF) >= 0x80
                        && (content[index + 4] & 0xFF) <= 0xBF
                        && (content[index + 4] & 0xFF) >= 0x80) {
                    index = index + 5;
                    continue;
                }
            } else if (number <= 0xFD && number >= 0xFC) {
                // 6byte
                if ((index + 5) < content.length
                        && (content[index + 1] & 0xFF) <= 0xBF
                        && (content[index + 1] & 0xFF) >= 0x80
                        && (content[index + 2] & 0xFF) <= 0xBF
                        && (content[index + 2] & 0xFF) >= 0x80
                        && (content[index + 3] & 0xFF) <= 0xBF
                        && (content[index + 3] & 0xFF) >= 0x80
                        && (content[index + 4] & 0xFF) <= 0xBF
                        && (content[index + 4] & 0xFF) >= 0x80
                        && (content[index + 5] & 0xFF) <= 0xBF
                        && (content[index + 5] & 0xFF) >= 0x80) {
                    index = index + 6;
                    continue;
                }
            }
            // Reached on a stray continuation byte (80-BF), on FE or FF, or on a lead byte without
            // enough valid followers; one bad sequence rejects the whole buffer.
            retVal = false;
            break;
        }

        return retVal;
    }

    /**
     * Accepts ASCII bytes one at a time and any other byte only as a pair: lead 81-FE, trail 40-7E
     * or 80-FE. B0 A1 passes; 80 41 fails because 80 is not a lead byte.
     */
    private static boolean isGBK(byte[] content) {
        boolean retVal = true;
        int index = 0;
        while (index < content.length) {
            int number = content[index] & 0xFF;
            // 1 byte
            if (number <= 0x7F) {
                index = index + 1;
                continue;
            }

            // 2byte
            if ((index + 1) < content.length) {
                int low = content[index + 1] & 0xFF;
                if (number >= 0x81 && number <= 0xFE
                        && ((low >= 0x40 && low <= 0x7E) || (low >= 0x80 && low <= 0xFE))) {
                    index = index + 2;
                    continue;
                }
                retVal = false;
                break;
            } else {
                // A high byte in the last position has no trail byte, so the buffer is rejected.
                retVal = false;
                break;
            }
        }

        return retVal;
    }

    /**
     * Checks only the first pair: lead A1-F9 and trail 40-7E or A1-FE.
     */
    private static boolean isBig5(byte[] content) {
        if (content == null || content.length < 2) {
            return false;
        }
        int number15 = content[0] & 0xFF;
        int number = content[1] & 0xFF;
        if (number15 >= 0xA1 && number15 <= 0xF9
                && ((number >= 0x40 && number <= 0x7E) || (number >= 0xA1 && number <= 0xFE))) {
            return true;
        }
        return false;
    }

}
