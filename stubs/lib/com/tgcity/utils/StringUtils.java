// Stand-in for com.tgcity.utils (StringUtils): empty checks, the trimmed text of a view, and an
// input filter that drops emoji.
package com.tgcity.utils;

import android.text.InputFilter;
import android.widget.TextView;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** The view's text without leading and trailing blanks; "" for a null view. */
    public static String getStringFromView(TextView view) {
        if (view == null || view.getText() == null) {
            return "";
        }
        return view.getText().toString().trim();
    }

    /** Keeps every character of the typed text except emoji (pictographs, symbols, joiners). */
    public static InputFilter getEmojiFilter() {
        return (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder(end - start);
            boolean dropped = false;
            int i = start;
            while (i < end) {
                int cp = Character.codePointAt(source, i);
                int len = Character.charCount(cp);
                if (isEmoji(cp)) {
                    dropped = true;
                } else {
                    kept.append(source, i, Math.min(i + len, end));
                }
                i += len;
            }
            return dropped ? kept : null;
        };
    }

    private static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF)      // pictographs, emoticons, flags, transport
                || (cp >= 0x2600 && cp <= 0x27BF)    // misc symbols, dingbats
                || (cp >= 0x2B00 && cp <= 0x2BFF)    // stars, arrows
                || (cp >= 0xFE00 && cp <= 0xFE0F)    // variation selectors
                || (cp >= 0xE0020 && cp <= 0xE007F)  // tag characters
                || cp == 0x200D || cp == 0x20E3;     // joiner, keycap
    }
}
