/*
 * Text view that, once auto-linking has run, replaces each mailto link with a span that calls
 * onMailToClicked(View, String) on the view's context. If that call cannot be made, it falls back
 * to the normal link click. When auto-linking finds no links, the URL spans of the text that was
 * passed in are copied over and link clicks are enabled.
 */
package de.welsabex.onair.phonegap.controls;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Derivations of android's regular textview, which automatically interpretates certain scheme links as mail links and forwards them to context callback "onMailToClicked"
 */
public class TextView extends AppCompatTextView
{
	
	public TextView(Context context)
	{
		super(context);
	}
	
	public TextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public TextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setText(CharSequence text, android.widget.TextView.BufferType type)
	{
		super.setText(text, type);
		
		// getText returns the buffer after auto-linking, which can differ from the text argument.
		final CharSequence shownText = getText();
		// Without an auto-link mask, or when the text cannot hold spans, the text is left as set.
		if(getAutoLinkMask() == 0 || !(shownText instanceof Spannable))
			return;
		
		final Spannable spanText = (Spannable) shownText;
		final URLSpan[] urlspans = spanText.getSpans(0, shownText.length(), URLSpan.class);
		for (int i = 0; i < urlspans.length; ++i)
			if(urlspans[i].getURL().startsWith("mailto:"))
			{
				final URLSpan span = new MailToURLSpan(urlspans[i].getURL());
				final int start = spanText.getSpanStart(urlspans[i]);
				final int end = spanText.getSpanEnd(urlspans[i]);
				final int flags = spanText.getSpanFlags(urlspans[i]);
				// The replacement keeps the original range and flags.
				spanText.removeSpan(urlspans[i]);
				spanText.setSpan(span, start, end, flags);
				urlspans[i] = span;
			}
		
		// Carry over link spans from the original text when auto-link found none
		if(urlspans.length == 0 && text instanceof Spanned)
		{
			final Spanned spanned = (Spanned) text;
			final URLSpan[] moreSpans = spanned.getSpans(0, text.length(), URLSpan.class);
			if(moreSpans.length > 0)
			{
				for (int i = 0; i < moreSpans.length; ++i)
				{
					final int start = spanned.getSpanStart(moreSpans[i]);
					final int end = spanned.getSpanEnd(moreSpans[i]);
					final int flags = spanned.getSpanFlags(moreSpans[i]);
					spanText.setSpan(moreSpans[i], start, end, flags);
				}
				// Link movement is needed so that clicks reach the onClick of the copied spans.
				setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}
	
	private static class MailToURLSpan extends URLSpan
	{
		
		/**
		 * Constructs a {@link URLSpan} from a url string.
		 */
		public MailToURLSpan(String url)
		{
			super(url);
		}
		
		@Override
		public void onClick(View widget)
		{
			final Context ctxt = widget.getContext();
			// A restricted context skips the reflective call and goes straight to the default
			// click.
			if(!ctxt.isRestricted())
				try
				{
					// getMethod finds only a public onMailToClicked(View, String), which may be
					// inherited, on the context's runtime class; on success the default handling
					// is skipped.
					ctxt.getClass().getMethod("onMailToClicked", View.class, String.class).invoke(ctxt, widget, getURL());
					return;
				}
				catch (Throwable exc)
				{
					// Any failure, such as a missing method or an exception thrown inside it, is
					// logged and falls through to the standard URLSpan click.
					Log.e(TextView.class.getSimpleName(), String.valueOf(exc.getMessage()));
				}
			
			super.onClick(widget);
		}
		
	}
	
}
