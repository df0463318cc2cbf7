package com.fennevio.android.Helper;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * One particular use case for this class is: Let's say you have a string like
 * "New <b>games</b> or <i>karaoke</i> every day!". You can build it easily
 * using this class, appending each part with its own style.
 */
public class SpannableBuildHelper {

	/**
	 * One appended piece; len stays 0 when text is null.
	 */
	private static class Holder {
		String text = null;
		/**
		 * Holds a Typeface style constant, later passed to StyleSpan.
		 */
		int style = Typeface.NORMAL;
		int len = 0;

		Holder(String text, int style) {

			this.text = text;
			this.style = style;

			if (text != null) {
				this.len = text.length();
			}
		}
	}

	private Context context = null;
	private List<Holder> holderList = null;
	private int position = 0;

	/** Initialize the list and make a reference to context. */
	public SpannableBuildHelper(Context context) {
		this.context = context;
		holderList = new ArrayList<Holder>();
	}

	/**
	 * Initialize the list and make a reference to context. Append the first
	 * item using {@link #append(String, int)}.
	 */
	public SpannableBuildHelper(Context context, String string, int style) {
		this(context);
		append(string, style);
	}

	/**
	 * Initialize the list and make a reference to context. The resource is
	 * not appended.
	 */
	public SpannableBuildHelper(Context context, int stringId, int style) {
		this(context);
	}

	/**
	 * Append a String to the helper list with the given style.
	 */
	public SpannableBuildHelper append(String text, int style) {
		Holder h = new Holder(text, style);
		holderList.add(h);
		return this;
	}

	/**
	 * Append just a String with style Normal to the helper list.
	 */
	public SpannableBuildHelper append(String string) {
		Holder h = new Holder(string, Typeface.NORMAL);
		holderList.add(h);
		return this;
	}

	/** Append a string by resource ID with the given style. */
	public SpannableBuildHelper append(int resId, int style) {
		String string = context.getString(resId);
		append(string, style);
		return this;
	}

	/** Append a space with style Normal. */
	public SpannableBuildHelper appendSpace() {
		append(" ", Typeface.NORMAL);
		return this;
	}

	/** Convert the helper list to SpannableString. */
	public SpannableString toSpannableString() {
		StringBuilder sb = new StringBuilder();

		for (Holder h : holderList) {
			sb.append(h.text);
		}

		// The text is joined first so each span can be set on the full string.
		SpannableString ss = new SpannableString(sb.toString());

		// span offsets restart for every conversion
		position = 0;
		for (Holder h : holderList) {
			StyleSpan ssBold = new StyleSpan(h.style);
			// Spans sit back to back, e.g. "New " then "games" give [0,4) and [4,9); exclusive
			// bounds keep text inserted at an edge outside the span.
			ss.setSpan(ssBold, position, position + h.len,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			position += h.len;
		}

		return ss;
	}

}
