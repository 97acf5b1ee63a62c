/*
 * Stand-in for the Mms app's SmileyParser, which is compiled into the app but served by no package
 * registry. A small working replacement written from its one caller (ConversationItem): it turns the
 * text smileys it knows into image spans of the app's plain placeholder smiley drawables.
 */
package com.android.mms.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.zenvovo.Messaging.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {

    private static SmileyParser _instance;

    private final Context _context;
    private final Map<String, Integer> _smileyToRes = new LinkedHashMap<String, Integer>();
    private final Pattern _pattern;

    public static synchronized SmileyParser getInstance(Context context) {
        if (_instance == null)
            _instance = new SmileyParser(context.getApplicationContext());
        return _instance;
    }

    private SmileyParser(Context context) {
        _context = context;
        _smileyToRes.put(":-)", R.drawable.emo_im_happy);
        _smileyToRes.put(":)", R.drawable.emo_im_happy);
        _smileyToRes.put(":-(", R.drawable.emo_im_sad);
        _smileyToRes.put(":(", R.drawable.emo_im_sad);
        _smileyToRes.put(";-)", R.drawable.emo_im_winking);
        _smileyToRes.put(";)", R.drawable.emo_im_winking);
        _smileyToRes.put(":-P", R.drawable.emo_im_tongue_sticking_out);
        _smileyToRes.put(":-O", R.drawable.emo_im_surprised);
        StringBuilder regex = new StringBuilder();
        for (String smiley : _smileyToRes.keySet()) {
            if (regex.length() > 0) regex.append('|');
            regex.append(Pattern.quote(smiley));
        }
        _pattern = Pattern.compile(regex.toString());
    }

    /** Returns the text with every known smiley replaced by an image span; null stays null. */
    public CharSequence addSmileySpans(CharSequence text) {
        if (text == null) return null;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = _pattern.matcher(text);
        while (matcher.find()) {
            int resId = _smileyToRes.get(matcher.group());
            builder.setSpan(new ImageSpan(_context, resId), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
