package com.ibm.cfs.api.mappers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.util.nls.LocalizableCompositeException;
import com.ibm.cfs.util.nls.LocalizableDetailedException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

public class HTMLResponseConverter {
	/**
	 * Convert an exception to an HTML
	 * @param locale -- locale to use for generated HTML
	 * @param exception -- exception to convert
	 * @return HTML combining all the exception messages
	 */
	public static StringBuilder buildHTML(Locale locale, Throwable exception) {
		StringBuilder html = new StringBuilder();
		String message = null;
		String explanation = null;
		String response = null;
	    if (exception instanceof LocalizableDetailedException) {
	    	LocalizableDetailedException localizedException = (LocalizableDetailedException)exception;
	    	message = localizedException.getLocalizedMessage(locale);
	    	explanation = localizedException.getExplanation(locale);
			response = localizedException.getResponse(locale);
	    }
	    else {
	    	message = exception.getLocalizedMessage();
	    }
	    
	    if (message != null) {
	    	message = escapeBeginEndTags(message);
	    }
	    html.append(newLinesToHtml(message));
	    if (explanation != null) {
	    	explanation = escapeBeginEndTags(explanation);
	    	html.append(paragraph(newLinesToHtml(explanation)));
	    }
	    if (response != null) {
	    	response = escapeBeginEndTags(response);
	    	html.append(paragraph(newLinesToHtml(response)));
	    }
	    
		// Only include the cause if there is one and the exception is not a LocalizableCompositeException
	    if (exception.getCause() != null && !(exception instanceof LocalizableCompositeException)) {
	    	message = null;
			explanation = null;
			response = null;
		    if (exception.getCause() instanceof LocalizableDetailedException) {
		    	LocalizableDetailedException localizedException = (LocalizableDetailedException)(exception.getCause());
		    	message = localizedException.getLocalizedMessage(locale);
		    	explanation = localizedException.getExplanation(locale);
				response = localizedException.getResponse(locale);
		    }
		    else {
		    	message = exception.getCause().getMessage();
		    }
		    if (message != null) {
		    	message = escapeBeginEndTags(message);
		    	html.append(paragraph(Messages.getInstance().getString(locale, "caused.by") + newLinesToHtml(message)));
		    }
		    else {
		    	final Writer stack = new StringWriter();
		    	exception.printStackTrace(new PrintWriter(stack));
		    	html.append(paragraph(Messages.getInstance().getString(locale, "stack.trace")));
		    	html.append(code(newLinesToHtml(escapeBeginEndTags(stack.toString()))));
		    }
	    	if (explanation != null) {
	    		explanation = escapeBeginEndTags(explanation);
	    		html.append(paragraph(Messages.getInstance().getString(locale, "message.explanation") + newLinesToHtml(explanation)));
	    	}
	    	if (response != null) {
	    		response = escapeBeginEndTags(response);
	    		html.append(paragraph(Messages.getInstance().getString(locale, "message.response") + newLinesToHtml(response)));
	    	}
	    }
		return html;
	}
	
	/**
	 * Replace all line breaks with <br/> html tag
	 * @param text -- text with newlines
	 * @return HTML that will render line breaks appropriately
	 */
	protected static String newLinesToHtml(String text) {
		if (text == null) {
			return "<b>null</b>";
		}
		return text.replaceAll("\\n" , "<br/>");
	}
	
	/**
	 * Convert the input text to a paragraph
	 * @param text -- text to convert to a paragraph
	 * @return the text appended in between <p> and </p>
	 */
	protected static String paragraph(String text) {
		return String.format("<p>%s</p>", text);
	}
	
	/**
	 * Convert the input text to HTML block with code styling for monospace text
	 * @param text -- text to convert to a paragraph
	 * @return the text appended in between <blockquote><code> and </code></blockquote>
	 */
	protected static String code(String text) {
		return String.format("<blockquote><code>%s</code></blockquote>", text);
	}
	
	/**
	 * Convert the input text to HTML block with bolded text
	 * @param text - text to bold
	 * @return the text appended in between <b> and </b>
	 */
	protected static String bold(String text) {
		return String.format("<b>%s</b>", text);
	}
	
	/**
	 * Convert the input text to HTML block
	 * @param text - text inside of blockquote
	 * @return the text appended in between <blockquote> and </blockquote>
	 */
	protected static String blockquote(String text) {
		return String.format("<blockquote>%s</blockquote>", text);
	}
	
	/**
	 * Replace begin and end tags so that HTML in exception messages is shown as text instead of being rendered
	 * @param message
	 * @return message with < and > replaced to be &lt; and &gt;
	 */
	protected static String escapeBeginEndTags(String message) {
		return message.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}
}
