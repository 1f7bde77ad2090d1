/*
 * Formats the price and point fields of a DisplayLine into short strings such as "+150", "-3½-10"
 * or "O8½-10", picks a color for money lines, converts between Android density units, filters
 * collections, searches byte arrays and applies a 52-letter Vigenère shift. It also prepares byte
 * payloads: string to bytes, gzip with zip, AES/CBC with encrypt using myKey and the shared
 * initialVector, then into a Netty buffer. Undoing that needs decrypt with the same key and
 * vector, then unzip. The line formatters route through a few private decorators: decoratePoint
 * for points with quarter, half and three-quarter glyphs, and separate price decorators for
 * spreads, totals and money lines. Every method is static, and the only shared state is the public
 * key and vector arrays.
 */
package com.velrinix.utils;

import android.content.Context;
import android.graphics.Color;

import com.velrinix.domain.DisplayLine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

public class HattrickUtils {
    /**
     * Only a capacity hint for the byte streams in zip and unzip; the streams grow past it as
     * needed, so the value affects allocation, not results.
     */
    private final static int EXPECTED_COMPRESSION_RATIO = 5;
    /**
     * Chunk size for each read in unzip; any positive size gives the same output.
     */
    private final static int BUF_SIZE = 4096;
    private static final String aesEncryptionAlgorithm = "AES";
    /**
     * Key passed by gzipAesConvertToChannelBuffer; it is public and mutable, so reassigning or
     * editing it changes every later call that passes it. AES accepts only 16, 24 or 32 byte keys,
     * and any other length makes encrypt and decrypt return null.
     */
    public static byte[] myKey = "REPLACE_WITH_32_BYTE_SECRET_KEY!".getBytes();
    /**
     * Read by both encrypt and decrypt, so data only decrypts with the same vector contents it was
     * encrypted with; its 16 bytes match the AES block size that CBC requires.
     */
    public static byte[] initialVector = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * CBC with PKCS5 padding: output is always a whole number of 16-byte blocks, and decrypt fails
     * unless the padding at the end checks out.
     */
    private static final String cipherTransformation = "AES/CBC/PKCS5Padding";

    /**
     * Fraction glyphs for three quarters, one half and one quarter that decoratePoint appends for
     * .75, .5 and .25 parts.
     */
    private static final String THREE_QUARTER = "\u00BE";
    private static final String HALF_CHAR = "\u00BD";
    private static final String ONE_QUARTER = "\u00BC";
    /**
     * Compresses before encrypting, since ciphertext does not compress. The string is encoded with
     * the platform default charset, so decoding must use the same one. ChannelBuffers.buffer
     * allocates exactly the ciphertext length and writeBytes moves the writer index to the end, so
     * the whole ciphertext is readable.
     */
    public static ChannelBuffer gzipAesConvertToChannelBuffer(String jsonString) {

        byte[] bytes = HattrickUtils.zip((jsonString.getBytes()));

        byte[] encryptedBytes = HattrickUtils.encrypt(bytes, HattrickUtils.myKey);
        ChannelBuffer channelBuffer = ChannelBuffers.buffer(encryptedBytes.length);
        channelBuffer.writeBytes(encryptedBytes);
        return channelBuffer;
    }
	/**
	 * Returns the gzip form of in, or null if the stream cannot be created; an empty array still
	 * yields a gzip header and trailer.
	 */
	public static final byte[] zip(byte[] in) {
		try {
			final ByteArrayOutputStream out =
						new ByteArrayOutputStream(in.length / EXPECTED_COMPRESSION_RATIO);
			// The constructor writes the gzip header at once and can throw, which is why it sits
			// inside the outer IOException handler.
			final GZIPOutputStream gzipStream = new GZIPOutputStream(out);
			try {
				gzipStream.write(in);
			} catch (Exception e) {
			    e.printStackTrace();
			}
			// Closing finishes deflation and writes the trailer with the CRC and length; calling
			// toByteArray before close would return truncated data.
			try {
				gzipStream.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}

			return out.toByteArray();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Inflates a gzip array back to its bytes, or returns null when the input is not gzip or is
	 * corrupt, since those raise IOException.
	 */
	public static final byte[] unzip(final byte[] in) {
		try {
			final ByteArrayOutputStream out =
						new ByteArrayOutputStream(in.length * EXPECTED_COMPRESSION_RATIO);
			final GZIPInputStream gzipStream = new GZIPInputStream(new ByteArrayInputStream(in));

			final byte[] buf = new byte[BUF_SIZE];
			while (true) {
				final int size = gzipStream.read(buf);
				// read returns -1 at end of stream, and the <= 0 test ends the loop on that too.
				if (size <= 0)
					break;
				out.write(buf, 0, size);
			}
			out.close();
			return out.toByteArray();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Reverses encrypt: given the same key bytes and initialVector, returns the original bytes; a
     * wrong key, wrong vector or damaged ciphertext usually fails the padding check and returns
     * null.
     */
    public static byte[] decrypt(byte[] encrypted, byte[] keyBytes) {
        byte[] plainData = null;

        try {
            // wrap key data in Key/IV specs to pass to cipher
            SecretKeySpec key = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
            // create the cipher
            Cipher cipher = Cipher.getInstance(cipherTransformation);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(initialVector);
            cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);

            // decrypt the ciphertext
            int ctLength = encrypted.length;
            // getOutputSize is an upper bound that still counts the padding, so this buffer can be
            // larger than the plaintext.
            plainData = new byte[cipher.getOutputSize(ctLength)];
            int ptLength = cipher.update(encrypted, 0, ctLength, plainData, 0);
            // update returns the bytes written so far and doFinal adds the last block minus its
            // padding; their sum is the real plaintext length, e.g. 32 bytes of ciphertext from 20
            // bytes of data give ptLength 20.
            ptLength += cipher.doFinal(plainData, ptLength);
            // Trims the unused tail so callers get exactly the plaintext.
            plainData = Arrays.copyOf(plainData, ptLength);
        } catch (Exception e) {
            e.printStackTrace();
            plainData = null;
        }
        return plainData;
    }

    /**
     * Returns the AES/CBC ciphertext of clear under keyBytes and initialVector, or null on any
     * exception such as a key of the wrong length.
     */
    public static byte[] encrypt(byte[] clear, byte[] keyBytes) {
         byte[] cipherData = null;

        try {
            // wrap key data in Key/IV specs to pass to cipher
            SecretKeySpec key = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
            // create the cipher
            Cipher cipher = Cipher.getInstance(cipherTransformation);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(initialVector);
            cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);

            // encrypt the plaintext
            cipherData = new byte[cipher.getOutputSize(clear.length)];
            int ctLength = cipher.update(clear, 0, clear.length, cipherData, 0);
            ctLength += cipher.doFinal(cipherData, ctLength);
        } catch (Exception e) {
            e.printStackTrace();
            cipherData = null;
        }
        return cipherData;
    }
    /**
     * Concatenates two arrays into a new one, first segment first: {1,2} and {3} give {1,2,3}.
     */
    public static byte [] combineBytes(byte [] segment1, byte [] segment2) {
        byte [] byteSegments = new byte [segment1.length + segment2.length];
        System.arraycopy(segment1, 0, byteSegments, 0, segment1.length);
        System.arraycopy(segment2, 0, byteSegments, segment1.length, segment2.length);
        return byteSegments;
    }

    /**
     * Knuth–Morris–Pratt search returning the first index where pattern occurs in data, or -1;
     * after a mismatch it falls back through the failure table, so i never moves back. Example:
     * data {1,2,1,2,1,2,3}, pattern {1,2,1,2,3}: at i=4 the 3 mismatches, j drops from 4 to
     * failure[3]=2, the 1 then matches, and at i=6 j reaches 5, returning 6-5+1=2.
     */
    public static int indexOf(byte[] data, byte[] pattern) {
        int[] failure = computeFailure(pattern);

        int j = 0;

        if (data.length == 0) return -1;

        for (int i = 0; i < data.length; i++) {
            // On a mismatch, shrink j to the longest border of the matched prefix that could still
            // be extended by data[i].
            while (j > 0 && pattern[j] != data[i]) {
                j = failure[j - 1];
            }
            if (pattern[j] == data[i]) { j++; }
            if (j == pattern.length) {
                // i is the index of the last matched byte, so the match starts pattern.length - 1
                // bytes earlier.
                return i - pattern.length + 1;
            }
        }
        return -1;
    }

    /**
     * Computes the failure function using a boot-strapping process,
     * where the pattern is matched against itself.
     */
    private static int[] computeFailure(byte[] pattern) {
        // failure[i] is the length of the longest proper prefix of pattern that is also a suffix
        // of pattern[0..i]; for {1,2,1,2,3} it is {0,0,1,2,0}, with failure[0] left at 0.
        int[] failure = new int[pattern.length];

        int j = 0;
        for (int i = 1; i < pattern.length; i++) {
            while (j > 0 && pattern[j] != pattern[i]) {
                j = failure[j - 1];
            }
            if (pattern[j] == pattern[i]) {
                j++;
            }
            failure[i] = j;
        }

        return failure;
    }

    /**
     * Shifts each ASCII letter by the matching key letter over a 52-symbol alphabet, A-Z then a-z,
     * wrapping around; other characters pass through unchanged. The key position is i % keyLen
     * over the whole input, so spaces and digits still use up a key letter. Example: encrypting
     * 'z' (51) with key 'B' (1) gives 52 % 52 = 0, which is 'A'; decrypting 'A' with 'B' gives -1,
     * plus 52 is 51, which is 'z'.
     */
    public static String vigenere(String input, String key, boolean encryptMode) {
        int msgLen = input.length();
        int keyLen = key.length();
        StringBuilder output = new StringBuilder(msgLen);

        for (int i = 0; i < msgLen; i++) {
            char ch = input.charAt(i);
            int chNum = 0;

            // case-sensitive: 'A'..'Z' map to 0..25, 'a'..'z' to 26..51
            if (ch >= 'A' && ch <= 'Z') chNum = ch - 'A';
            else if (ch >= 'a' && ch <= 'z') chNum = ch + 26 - 'a';
            else {
                output.append(ch);
                continue;
            }

            // The key is read only for input letters, so a non-letter in the key throws only when
            // its position lines up with a letter.
            int kch = key.charAt(i % keyLen);
            int kchNum = 0;

            if (kch >= 'A' && kch <= 'Z') kchNum = kch - 'A';
            else if (kch >= 'a' && kch <= 'z') kchNum = kch + 26 - 'a';
            else throw new IllegalStateException("Invalid character in key");

            int cchNum;
            if (encryptMode) cchNum = (chNum + kchNum) % 52;
            else {
                // The difference can be as low as 0 - 51 = -51, so adding 52 once always lands
                // back in 0..51.
                cchNum = chNum - kchNum;
                if (cchNum < 0) cchNum += 52;
            }

            char c;
            if (cchNum < 26) c = (char) ('A' + cchNum);
            else c = (char) ('a' + cchNum - 26);
            output.append(c);
        }
        return output.toString();
    }

    /**
     * Converts dp to pixels by density, rounding to nearest: density 1.5 and 3 dp give 4.5 + 0.5 =
     * 5 px.
     */
    public static int dpToPixel(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Inverse of dpToPixel with the same rounding: 5 px at density 1.5 gives 3.33 + 0.5, truncated
     * to 3 dp.
     */
    public static int pixelToDp(Context context, int pixels) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pixels / scale + 0.5f);
    }

    /**
     * Uses scaledDensity, which includes the user's font scale, and truncates without rounding: 5
     * px at 1.5 gives 3 sp.
     */
    public static int pixelToSp(Context context, int pixels) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pixels / scale);
    }

    /**
     * Also truncates: 3 sp at scaledDensity 1.5 gives 4.5, so 4 px.
     */
    public static int spToPixel(Context context, int sps) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sps * scale);
    }
    /**
     * Returns a new ArrayList of the elements of target for which predicate.apply is true, in
     * iteration order; a null target gives an empty list and the predicate is then never called.
     */
    public static <T> List<T> filter(Collection<T> target, Predicate<T> predicate) {
        List<T> result = new ArrayList<T>();
        if (target != null) {
            for (T element : target) {
                if (predicate.apply(element)) {
                    result.add(element);
                }
            }
        }
        return result;
    }

    /**
     * This and the next three return the stored display string, or the empty string when it is
     * null, so the result is never null.
     */
    public static String awayCombine(DisplayLine displayLine) {
        return displayLine.currentDspAway == null ? "" : displayLine.currentDspAway;
    }

    public static String homeCombine(DisplayLine displayLine) {
        return displayLine.currentDspHome == null ? "" : displayLine.currentDspHome;
    }

    public static String awayOpener(DisplayLine displayLine) {
        return displayLine.openerDspAway == null ? "" : displayLine.openerDspAway;
    }

    public static String homeOpener(DisplayLine displayLine) {
        return displayLine.openerDspHome == null ? "" : displayLine.openerDspHome;
    }

    /**
     * Empty when no price is set; otherwise decorateMoneyLine adds a plus to positive prices and
     * hides zero: 150 gives "+150", -110 gives "-110", 0 gives "".
     */
    public static String awayMoney(DisplayLine displayLine) {
        String awayMoneyRtn = "";
        if (displayLine.currentMlAwayPrice != null) {
            int currentMlAwayPriceInt = displayLine.currentMlAwayPrice;
            awayMoneyRtn = decorateMoneyLine(currentMlAwayPriceInt);
        }
        return awayMoneyRtn;
    }

    /**
     * Same as awayMoney, for the home price.
     */
    public static String homeMoney(DisplayLine displayLine) {
        String homeMoneyRtn = "";
        if (displayLine.currentMlHomePrice != null) {
            int currentMlHomePriceInt = displayLine.currentMlHomePrice;
            homeMoneyRtn = decorateMoneyLine(currentMlHomePriceInt);
        }
        return homeMoneyRtn;
    }

    /**
     * Builds point then price, e.g. point -3.5 and price -110 give "-3½" + "-10" = "-3½-10". The
     * price is unboxed to int, so whenever the point is set the price must be set too.
     */
    public static String awayPointSpread(DisplayLine displayLine) {
        String awayPointSpread = "";
        if (displayLine.currentPsAwayPoint != null) {
            double currentPsAwayPoint = displayLine.currentPsAwayPoint;
            int currentPsAwayPrice = displayLine.currentPsAwayPrice;
            awayPointSpread = decoratePsPoint(currentPsAwayPoint, true) + decoratePsPrice(currentPsAwayPrice);
        }
        return awayPointSpread;
    }

    /**
     * Mirrors awayPointSpread with the home point and price.
     */
    public static String homePointSpread(DisplayLine displayLine) {
        String homePointSpread = "";
        if (displayLine.currentPsHomePoint != null) {
            double currentPsHomePoint = displayLine.currentPsHomePoint;
            int currentPsHomePrice = displayLine.currentPsHomePrice;
            homePointSpread = decoratePsPoint(currentPsHomePoint, true) + decoratePsPrice(currentPsHomePrice);
        }
        return homePointSpread;
    }

    /**
     * Uses the game total shared with homeTotal but the over price, prefixed "O": point 8.5 and
     * price -110 give "O8½-10". With no price, or a price of 0 that decorates to "", only "8½" is
     * returned and the prefix is dropped.
     */
    public static String awayTotal(DisplayLine displayLine) {
        String awayTotal = "";
        if (displayLine.currentTlPoint != null) {
            double currentTlPoint = displayLine.currentTlPoint;
            String currentTlOverPrice = "";
            if (displayLine.currentTlOverPrice != null) {
                int currentTlPriceInt = displayLine.currentTlOverPrice;
                currentTlOverPrice = decorateTlPrice(currentTlPriceInt);
            }

            if (currentTlOverPrice.equals(""))
                awayTotal = decorateTlPoint(currentTlPoint);
            else
                awayTotal = "O" + decorateTlPoint(currentTlPoint) + currentTlOverPrice;
        }
        return awayTotal;
    }

    /**
     * Same game total with the under price and a "U" prefix, e.g. "U8½+05" for price 105.
     */
    public static String homeTotal(DisplayLine displayLine) {
        String homeTotal = "";
        if (displayLine.currentTlPoint != null) {
            double currentTlPoint = displayLine.currentTlPoint;
            String currentTlUnderPrice = "";
            if (displayLine.currentTlUnderPrice != null) {
                int currentTlPriceInt = displayLine.currentTlUnderPrice;
                currentTlUnderPrice = decorateTlPrice(currentTlPriceInt);
            }

            if (currentTlUnderPrice.equals(""))
                homeTotal = decorateTlPoint(currentTlPoint);
            else
                homeTotal = "U" + decorateTlPoint(currentTlPoint) + currentTlUnderPrice;
        }
        return homeTotal;
    }

    /**
     * Team totals follow the game-total rule, here with the away team's point and over price, and
     * in awayTeamTotalUnder with its under price.
     */
    public static String awayTeamTotalOver(DisplayLine displayLine) {
        String awayTotalOver = "";
        if (displayLine.currentAtlPoint != null) {
            double currentAtlPoint = displayLine.currentAtlPoint;
            String currentAtlOverPrice = "";
            if (displayLine.currentAtlOverPrice != null) {
                int currentAtlOverPriceInt = displayLine.currentAtlOverPrice;
                currentAtlOverPrice = decorateTlPrice(currentAtlOverPriceInt);
            }

            if (currentAtlOverPrice.equals(""))
                awayTotalOver = decorateTlPoint(currentAtlPoint);
            else
                awayTotalOver = "O" + decorateTlPoint(currentAtlPoint) + currentAtlOverPrice;
        }
        return awayTotalOver;
    }

    public static String awayTeamTotalUnder(DisplayLine displayLine) {
        String awayTotalUnder = "";
        if (displayLine.currentAtlPoint != null) {
            double currentAtlPoint = displayLine.currentAtlPoint;
            String currentAtlUnderPrice = "";
            if (displayLine.currentAtlUnderPrice != null) {
                int currentAtlUnderPriceInt = displayLine.currentAtlUnderPrice;
                currentAtlUnderPrice = decorateTlPrice(currentAtlUnderPriceInt);
            }

            if (currentAtlUnderPrice.equals(""))
                awayTotalUnder = decorateTlPoint(currentAtlPoint);
            else
                awayTotalUnder = "U" + decorateTlPoint(currentAtlPoint) + currentAtlUnderPrice;
        }
        return awayTotalUnder;
    }

    /**
     * Home-team counterpart of awayTeamTotalOver and awayTeamTotalUnder, using the home point and
     * prices.
     */
    public static String homeTeamTotalOver(DisplayLine displayLine) {
        String homeTotalOver = "";
        if (displayLine.currentHtlPoint != null) {
            double currentHtlPoint = displayLine.currentHtlPoint;
            String currentHtlOverPrice = "";
            if (displayLine.currentHtlOverPrice != null) {
                int currentHtlOverPriceInt = displayLine.currentHtlOverPrice;
                currentHtlOverPrice = decorateTlPrice(currentHtlOverPriceInt);
            }

            if (currentHtlOverPrice.equals(""))
                homeTotalOver = decorateTlPoint(currentHtlPoint);
            else
                homeTotalOver = "O" + decorateTlPoint(currentHtlPoint) + currentHtlOverPrice;
        }
        return homeTotalOver;
    }

    public static String homeTeamTotalUnder(DisplayLine displayLine) {
        String homeTotalUnder = "";
        if (displayLine.currentHtlPoint != null) {
            double currentHtlPoint = displayLine.currentHtlPoint;
            String currentHtlUnderPrice = "";
            if (displayLine.currentHtlUnderPrice != null) {
                int currentHtlUnderPriceInt = displayLine.currentHtlUnderPrice;
                currentHtlUnderPrice = decorateTlPrice(currentHtlUnderPriceInt);
            }

            if (currentHtlUnderPrice.equals(""))
                homeTotalUnder = decorateTlPoint(currentHtlPoint);
            else
                homeTotalUnder = "U" + decorateTlPoint(currentHtlPoint) + currentHtlUnderPrice;
        }
        return homeTotalUnder;
    }

    /**
     * Zero maps to the empty string, so a zero money line shows as blank.
     */
    private static String decorateMoneyLine(Integer moneyLine) {
        String value;

        if (moneyLine > 0) {
            value = "+" + moneyLine;
        } else if (moneyLine == 0) {
            value = "";
        } else
            value = moneyLine + "";

        return value;
    }

    /**
     * Splits point into a whole part, truncated toward zero, and a fraction, then writes the whole
     * part plus a glyph for a quarter, half or three-quarter fraction; 0 becomes "pk" and any
     * other fraction is dropped, so 2.3 gives "2". The int already carries the minus for values at
     * or below -1, so with sign the sign string adds "+" for positives or "-" only when the whole
     * part is 0: -3.5 gives "-3½", -0.5 gives "-½", 7 gives "+7".
     */
    private static String decoratePoint(double point, boolean sign) {
        int wholePoint = (int)point;
        double decimalPoint = point - wholePoint;
        String signString = "";

        if (sign) {
            if (wholePoint == 0) {
                if (point > 0)
                    signString = "+";
                else
                    signString = "-";
            } else if (point > 0) {
                signString = "+";
            }
        }

        String returnValue = "";

        if (point == 0) {
            returnValue =  "pk";
        } else if (Math.abs(decimalPoint) == 0.25) {
            if (wholePoint == 0)
                returnValue = signString + ONE_QUARTER;
            else
                returnValue = signString + wholePoint + ONE_QUARTER;
        } else if (Math.abs(decimalPoint) == 0.50) {
            if (wholePoint == 0)
                returnValue = signString + HALF_CHAR;
            else
                returnValue = signString + wholePoint + HALF_CHAR;
        } else if (Math.abs(decimalPoint) == 0.75) {
            if (wholePoint == 0)
                returnValue = signString + THREE_QUARTER;
            else
                returnValue = signString + wholePoint + THREE_QUARTER;
        } else {
            returnValue = signString + wholePoint;
        }

        return returnValue;
    }

    private static String decoratePsPoint(double psPoint, boolean sign) {
        return decoratePoint(psPoint, sign);
    }

    /**
     * Prices between 100 and 200 in size lose the leading 100 and keep two digits with a sign: 120
     * gives "+20", 105 gives "+05", -110 gives "-10", -105 gives "-05". Exactly 100 and -100 give
     * "+ev" and "-ev", 0 or null give "", and prices outside that band are shown in full, e.g. 250
     * gives "+250".
     */
    private static String decoratePsPrice(Integer psPrice) {
        String returnValue = "";

        if (psPrice == null || psPrice == 0) {
            returnValue = "";
        } else if (psPrice == 100) {
            returnValue = "+ev";
        } else if (psPrice == -100) {
            returnValue = "-ev";
        } else if (psPrice > 0) {
            if (psPrice > 100 && psPrice < 200) {
                returnValue = "+" + String.format("%02d", (psPrice - 100));
            } else {
                returnValue = "+" + String.format("%02d", psPrice);
            }
        } else if (psPrice < 0) {
            if (psPrice > -200 && psPrice < -100) {
                returnValue = String.format("%03d", (psPrice + 100));
            } else
                returnValue = String.format("%03d", psPrice);
        }

        return returnValue;
    }

    private static String decorateTlPoint(double tlPoint) {
        return decoratePoint(tlPoint, false);
    }

    /**
     * Like decoratePsPrice, except that 100 and -100 both give "ev" with no sign and negatives use
     * width 2: -110 gives "-10", 120 gives "+20", 250 gives "+250", and 0 gives "".
     */
    private static String decorateTlPrice(Integer tlPrice) {
        String returnValue;

        if (Math.abs(tlPrice) == 100)
            returnValue = "ev";
        else if (tlPrice > 0) {
            if (tlPrice > 100 && tlPrice < 200) {
                returnValue = String.format("+%02d", (tlPrice - 100));
            } else {
                returnValue = String.format("+%02d", tlPrice);
            }

        } else if (tlPrice < 0) {
            if (tlPrice > -200 && tlPrice < -100)
                returnValue = String.format("%02d", (tlPrice + 100));
            else
                returnValue = String.format("%02d", tlPrice);
        } else
            returnValue =  "";

        return returnValue;
    }

    /**
     * Returns black unless both prices are set and the requested side (away when away is true,
     * home otherwise) has a negative price whose formatted form equals that side's display string;
     * the color then comes from the size of the summed prices. Example: away -150 and home +130,
     * displayed as "-150" and "+130": away=true gives |-20| = 20 and red, while away=false gives
     * black because +130 is positive.
     */
    public static int getMoneyLineTakeBackColor(DisplayLine displayLine, boolean away) {
        int returnColor = Color.rgb(0,0,0);
        Integer currentMlAwayPrice = displayLine.currentMlAwayPrice;
        Integer currentMlHomePrice = displayLine.currentMlHomePrice;
        String currentDspAway = displayLine.currentDspAway;
        String currentDspHome = displayLine.currentDspHome;
        String currentMlAwayPriceString = "";
        String currentMlHomePriceString = "";
        if (currentMlAwayPrice != null && currentMlHomePrice != null) {
            // Two negative prices sum below -200, so only the excess over 200 is kept: -110 and
            // -110 give 220, then 20.
            int total = Math.abs(currentMlAwayPrice + currentMlHomePrice);
            if (total > 200)
                total = total - 200;

            if (currentMlAwayPrice > 0)   {
                currentMlAwayPriceString = "+" + currentMlAwayPrice;
            } else {
                currentMlAwayPriceString = currentMlAwayPrice.toString();
            }

            if (currentMlHomePrice > 0) {
                currentMlHomePriceString = "+" + currentMlHomePrice;
            } else {
                currentMlHomePriceString = currentMlHomePrice.toString();
            }

            // When both sides match their display strings, whichever side is requested can be
            // colored; when only one matches, the else-if colors only that side.
            if (currentMlAwayPriceString.equals(currentDspAway) && currentMlHomePriceString.equals(currentDspHome)) {
                if (currentMlAwayPrice < 0 && away || currentMlHomePrice < 0 && !away) {
                    returnColor = getColorByTakeBackCents(total);
                }
            } else if ((currentMlAwayPriceString.equals(currentDspAway) && currentMlAwayPrice < 0 && away) ||
                    (currentMlHomePriceString.equals(currentDspHome) && currentMlHomePrice < 0 && !away)) {
                returnColor = getColorByTakeBackCents(total);
            }
        }

        return returnColor;
    }

    /**
     * Maps each listed total to a fixed color and every other value, 0 included, to rgb(0,0,127);
     * total 10 maps to black, the same color the caller returns when nothing applies.
     */
    private static int getColorByTakeBackCents(int total) {
        int returnColor;
        switch (total)   {
            case 6:
                returnColor = Color.rgb(154, 205, 50);
                break;
            case 7:
                returnColor = Color.rgb(218, 165, 32);
                break;
            case 8:
                returnColor = Color.rgb(139,69,19);
                break;
            case 10:
                returnColor = Color.rgb(0,0,0);
                break;
            case 12:
                returnColor = Color.rgb(128,0,0);
                break;
            case 13:
                returnColor = Color.rgb(255,0,255);
                break;
            case 15:
                returnColor = Color.rgb(0,0,255);
                break;
            case 18:
                returnColor = Color.rgb(0,128,128);
                break;
            case 20:
                returnColor = Color.rgb(255,0,0);
                break;
            case 25:
                returnColor = Color.rgb(255,165,0);
                break;
            case 30:
                returnColor = Color.rgb(0,128,0);
                break;
            case 40:
                returnColor = Color.rgb(128,0,128);
                break;
            default:
                returnColor = Color.rgb(0,0,127);
                break;
        }
        return returnColor;
    }
}
