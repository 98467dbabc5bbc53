/*
 * Compresses a string into characters of a 64-character alphabet, six bits each, and reverses the
 * process. compress finds the longest known phrase, writes its dictionary code in numBits bits,
 * and adds that phrase plus the next character as a new code. Each character is first sent as a
 * literal behind code 0 (8 bits) or 1 (16 bits). Code 2 ends the stream, and numBits grows as
 * codes run out. decompress rebuilds the same dictionary, while readBits pulls bits across
 * character boundaries through a ScanCursor. Both sides must keep the same start values and growth
 * rule, or every later code is misread.
 */
package app.telemetry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * LZ-style string compression whose output uses a 64-character URL-safe alphabet
 * (6 bits per output character).
 */
public abstract class UrlSafeCompressor {
    /**
     * Maps each alphabet character back to its index, 0 to 63, so decompress can turn input
     * characters into six-bit values.
     */
    public static final HashMap CHAR_INDEX;
    public static final char[] ALPHABET = "aKAmRIHjBy37LlMCTzxtpgVQb0DfU98wkdPJecYGFNhu6-so2+Er$S15viOZqn4XW".toCharArray();

    static {
        HashMap hashMap = new HashMap(ALPHABET.length);
        CHAR_INDEX = hashMap;
        int i = 0;
        while (true) {
            char[] alphabet = ALPHABET;
            if (i < alphabet.length) {
                hashMap.put(Character.valueOf(alphabet[i]), Integer.valueOf(i));
                i++;
            } else {
                break;
            }
        }
    }

    /** Reads the next {@code numBits} bits from the encoded input, least significant bit first. */
    public static char readBits(int numBits, ScanCursor cursor, SessionToken token) {
        // maxPower is 2 to the numBits, so the loop runs numBits times. cursor.start is a mask
        // inside the current six-bit symbol that moves from 32 down to 1. Example: readBits(2) on
        // symbol 8 (001000) tests masks 32 and 16, returns 0 and leaves the mask at 8.
        int maxPower = 1 << numBits;
        int bits = 0;
        for (int power = 1; power != maxPower; power <<= 1) {
            int symbol = cursor.symbol;
            int position = cursor.start;
            int bit = symbol & position;
            cursor.start = position >> 1;
            // The next symbol is loaded as soon as the sixth bit is used, so cursor.end is always
            // the index of the character after the current one. A character outside ALPHABET makes
            // the lookup null, and the unboxing throws NullPointerException. Past the end of the
            // input the symbol is 0, so decompress reaches its end check and returns "".
            if (cursor.start == 0) {
                cursor.start = 32;
                String input = token.token;
                int index = cursor.end;
                cursor.end = index + 1;
                cursor.symbol = index < input.length() ? (char) ((Integer) CHAR_INDEX.get(Character.valueOf(input.charAt(index)))).intValue() : 0;
            }
            bits |= (bit > 0 ? 1 : 0) * power;
        }
        return (char) bits;
    }

    public static String compress(String data) {
        // An empty string skips both the loop and the tail block and writes only the end marker:
        // bits 0 and 1 at width 2, padded to 010000, which is ALPHABET[16].
        if (data == null) {
            return "";
        }
        String current = "";
        // Codes 0, 1 and 2 are reserved for the two literal forms and the end marker, so phrases
        // start at 3. enlargeIn counts the codes left before numBits must grow, and width 2 holds
        // codes up to 3.
        int dictionarySize = 3;
        int enlargeIn = 2;
        int numBits = 2;
        // value collects output bits, first bit highest, and position counts the bits already in
        // it. At position 5 the incoming bit is the sixth, and value, 0 to 63, is written as one
        // character.
        int value = 0;
        int position = 0;
        StringBuilder stringBuilder = new StringBuilder(data.length() / 3);

        HashMap dictionary = new HashMap<String, Integer>();
        // Holds characters that have a code but have not yet been written; the first time one is
        // emitted, it goes out as a literal instead of its code.
        HashSet dictionaryToCreate = new HashSet<String>();

        for (int i = 0; i < data.length(); i++) {
            String c = String.valueOf(data.charAt(i));
            // For "ab", 'a' gets 3 and 'b' gets 4 on first sight, and the pair "ab" gets 5 when
            // 'b' fails to extend "a".
            if (!dictionary.containsKey(c)) {
                dictionary.put(c, dictionarySize++);
                dictionaryToCreate.add(c);
            }

            String wc = current + c;
            // The phrase keeps extending while the longer one is already known, so the longest
            // known match is written.
            if (dictionary.containsKey(wc)) {
                current = wc;
            } else {
                if (dictionaryToCreate.contains(current)) {
                    if (current.charAt(0) < 256) {
                        // Writes flag 0 as numBits zero bits, then the character's low 8 bits
                        // lowest first, the order in which readBits rebuilds them.
                        for (int j = 0; j < numBits; j++) {
                            value = value << 1;
                            if (position == 5) {
                                position = 0;
                                stringBuilder.append(ALPHABET[value]);
                                value = 0;
                            } else {
                                position++;
                            }
                        }
                        int charCode = current.charAt(0);
                        for (int j = 0; j < 8; j++) {
                            value = (value << 1) | (charCode& 1);

                            if (position == 5) {
                                position = 0;
                                stringBuilder.append(ALPHABET[value]);
                                value = 0;
                            } else {
                                position++;
                            }
                            charCode = charCode >> 1;
                        }
                    } else {
                        // Setting charCode to 1 and then 0 writes the value 1 in numBits bits,
                        // lowest bit first, as the 16-bit literal flag.
                        int charCode = 1;
                        for (int j = 0; j < numBits; j++) {
                            value = (value << 1) | charCode;
                            if (position == 5) {
                                position = 0;
                                stringBuilder.append(ALPHABET[value]);
                                value = 0;
                            } else {
                                position++;
                            }
                            charCode = 0;
                        }
                        charCode = current.charAt(0);
                        for (int j = 0; j < 16; j++) {
                            value = (value << 1) | (charCode & 1);
                            if (position == 5) {
                                position = 0;
                                stringBuilder.append(ALPHABET[value]);
                                value = 0;
                            } else {
                                position++;
                            }
                            charCode = charCode >> 1;
                        }
                    }
                    // A literal uses up two steps: this one for the character's code given at
                    // first sight, and the one below for the phrase added after it. After the
                    // first literal of "ab", the width is 3 with enlargeIn 4, the values
                    // decompress starts from.
                    enlargeIn--;
                    if (enlargeIn == 0) {
                        enlargeIn = 1 << numBits;
                        numBits++;
                    }
                    dictionaryToCreate.remove(current);
                } else {
                    int charCode = (Integer) dictionary.get(current);
                    for (int j = 0; j < numBits; j++) {
                        value = (value << 1) | (charCode & 1);
                        if (position == 5) {
                            position = 0;
                            stringBuilder.append(ALPHABET[value]);
                            value = 0;
                        } else {
                            position++;
                        }
                        charCode = charCode >> 1;
                    }
                }

                enlargeIn--;
                if (enlargeIn == 0) {
                    enlargeIn = 1 << numBits;
                    numBits++;
                }
                // The new phrase takes the next code, and matching restarts from the character
                // that broke the match.
                dictionary.put(wc, dictionarySize++);
                current = c;
            }
        }
        if (!current.isEmpty()) {
            if (dictionaryToCreate.contains(current)) {
                if (current.charAt(0) < 256) {
                    for (int j = 0; j < numBits; j++) {
                        value = value << 1;
                        if (position == 5) {
                            position = 0;
                            stringBuilder.append(ALPHABET[value]);
                            value = 0;
                        } else {
                            position++;
                        }
                    }
                    int charCode = current.charAt(0);
                    for (int j = 0; j < 8; j++) {
                        value = (value << 1) | (charCode & 1);
                        if (position == 5) {
                            position = 0;
                            stringBuilder.append(ALPHABET[value]);
                            value = 0;
                        } else {
                            position++;
                        }
                        charCode = charCode >> 1;
                    }
                } else {
                    int charCode = 1;
                    for (int j = 0; j < numBits; j++) {
                        value = (value << 1) | charCode;
                        if (position == 5) {
                            position = 0;
                            stringBuilder.append(ALPHABET[value]);
                            value = 0;
                        } else {
                            position++;
                        }
                        charCode = 0;
                    }
                    charCode = current.charAt(0);
                    for (int j = 0; j < 16; j++) {
                        value = (value << 1) | (charCode & 1);
                        if (position == 5) {
                            position = 0;
                            stringBuilder.append(ALPHABET[value]);
                            value = 0;
                        } else {
                            position++;
                        }
                        charCode = charCode >> 1;
                    }
                }
                enlargeIn--;
                if (enlargeIn == 0) {
                    enlargeIn = 1 << numBits;
                    numBits++;
                }
                dictionaryToCreate.remove(current);
            } else {
                int charCode = (Integer) dictionary.get(current);
                for (int j = 0; j < numBits; j++) {
                    value = (value << 1) | (charCode & 1);
                    if (position == 5) {
                        position = 0;
                        stringBuilder.append(ALPHABET[value]);
                        value = 0;
                    } else {
                        position++;
                    }
                    charCode = charCode >> 1;
                }
            }
            enlargeIn--;
            // enlargeIn is not reset here because only the end marker follows, and it is written
            // at the new width.
            if (enlargeIn == 0) {
                numBits++;
            }

        }

        // end-of-stream marker
        int charCode = 2;
        // Code 2 is written in numBits bits, lowest bit first; decompress treats it as the end.
        for (int i = 0; i < numBits; i++) {
            value = (value << 1) | (charCode & 1);

            if (position == 5) {
                position = 0;
                stringBuilder.append(ALPHABET[value]);
                value = 0;
            } else
                position++;
            charCode = charCode >> 1;
        }

        // flush the last partially filled output character
        while (true) {
            // position here is the number of pending bits, 0 to 5, so the loop always adds exactly
            // one more character, shifting in zero bits until six are held. With 0 bits pending,
            // that character is all padding.
            value = value << 1;
            if ((position == 5)) {
                stringBuilder.append(ALPHABET[value]);
                break;
            } else {
                position++;
            }
        }

        return stringBuilder.toString();
    }

    public static String decompress(String s) {
        // null and "" are returned as given.
        if (s != null && !"".equals(s)) {
            // Turns spaces back into '+', which is one of the alphabet characters.
            s = s.replace(' ', '+');
            int length = s.length();
            SessionToken sessionToken = new SessionToken(s);
            ArrayList dictionary = new IdList();
            StringBuilder stringBuilder = new StringBuilder();
            ScanCursor cursor = new ScanCursor();
            cursor.symbol = (char) ((Integer) CHAR_INDEX.get(Character.valueOf(s.charAt(0)))).intValue();
            // Mask 32 selects the top bit of the first symbol, and end 1 points at the next
            // character to load.
            cursor.start = 32;
            cursor.end = 1;
            String currentValue;
            // The first 2-bit code picks the first entry: 0 an 8-bit literal, 1 a 16-bit literal,
            // 2 an empty result and 3 a null result. Example: compress("a") gives characters with
            // indexes 8, 25 and 0. The first two bits of 8 are 0, the next eight bits across both
            // characters make 97, the 3-bit code read next is 2, and "a" is returned.
            char firstBits = readBits(2, cursor, sessionToken);
            if (firstBits == 0) {
                currentValue = String.valueOf(readBits(8, cursor, sessionToken));
            } else if (firstBits == 1) {
                currentValue = String.valueOf(readBits(16, cursor, sessionToken));
            } else if (firstBits == 2) {
                return "";
            } else {
                currentValue = null;
            }
            if (currentValue != null) {
                int numBits = 3;
                // The first literal takes code 3.
                dictionary.add(3, currentValue);
                stringBuilder.append(currentValue);
                int dictionarySize = 4;
                int enlargeIn = 4;
                while (true) {
                    // end passes length only after a read has moved beyond the last character, so
                    // input without an end marker yields "" instead of partial text.
                    if (cursor.end > length) {
                        return "";
                    }
                    int code = readBits(numBits, cursor, sessionToken);
                    // Codes 0 and 1 add a new literal entry, which is then used as the code just
                    // read.
                    if (code == 0) {
                        dictionary.add(dictionarySize, String.valueOf(readBits(8, cursor, sessionToken)));
                        code = dictionarySize++;
                        enlargeIn--;
                    } else if (code == 1) {
                        dictionary.add(dictionarySize, String.valueOf(readBits(16, cursor, sessionToken)));
                        code = dictionarySize++;
                        enlargeIn--;
                    } else if (code == 2) {
                        return stringBuilder.toString();
                    }
                    if (enlargeIn == 0) {
                        enlargeIn = 1 << numBits;
                        numBits++;
                    }
                    String entry;
                    if (code < dictionary.size() && dictionary.get(code) != null) {
                        entry = (String) dictionary.get(code);
                    } else {
                        // A code one past the last entry is the phrase being defined now: the
                        // previous text plus its own first character. Any other unknown code ends
                        // the loop, and the method returns null.
                        if (code != dictionarySize) {
                            break;
                        }
                        entry = currentValue + currentValue.charAt(0);
                    }
                    stringBuilder.append(entry);
                    // Mirrors compress adding a phrase plus the next character: the previous text
                    // plus the first character of this entry.
                    dictionary.add(dictionarySize++, currentValue + entry.charAt(0));
                    enlargeIn--;
                    if (enlargeIn == 0) {
                        enlargeIn = 1 << numBits;
                        numBits++;
                    }
                    currentValue = entry;
                }
            }
            return null;
        }
        return s;
    }
}
