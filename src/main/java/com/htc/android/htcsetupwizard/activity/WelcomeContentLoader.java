/*
 * Builds one welcome page from the cloud helper's element list for activity.pageIndex. Text
 * elements are joined into one HTML string, and line-break elements between texts become <br>
 * tags. Header elements set the header. Navigation buttons fill the primary button first and the
 * secondary button after. Elements the helper cannot build come back null and are skipped.
 */
package com.htc.android.htcsetupwizard.activity;

import android.text.Html;
import android.text.Spanned;

import com.htc.android.htcsetupwizard.HeaderItem;
import com.htc.android.htcsetupwizard.NavButtonItem;
import com.htc.android.htcsetupwizard.SetupItem;
import com.htc.android.htcsetupwizard.TextItem;
import com.htc.android.htcsetupwizard.VzwCloudHelper;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

class WelcomeContentLoader implements Runnable {
	final CloudWelcomeVzwActivity activity;

	WelcomeContentLoader(CloudWelcomeVzwActivity welcomeVzwActivity) {
		this.activity = welcomeVzwActivity;
		
	}

	public void run() {
		Spanned htmlSpanned = null;
		String htmlText = "";
		boolean isFirst = true;
		boolean isBottom = true;
		// Counts the line breaks seen since the last text. Breaks before the first text are never
		// counted.
		int lineBreakNum = 0;
		List<JSONObject> pageList = activity.cloudHelper
				.getPageElements(activity.pageIndex);
		Iterator<JSONObject> it = pageList.iterator();
		while (it.hasNext()) {
			JSONObject element = it.next();
			SetupItem item = VzwCloudHelper.createElement(element);
			if (item == null)
				continue;
			switch (item.type) {
			case TEXT:
				if (isFirst) {
					isFirst = false;
				} else {
					// For example, text A, break, break, text B yields A<br><br>B. Breaks after
					// the last text are never written.
					for (int i = 0; i < lineBreakNum; i++)
						htmlText += "<br>";
				}
				htmlText += ((TextItem) item).text;
				lineBreakNum = 0;
				break;
			case LINE_BREAK:
				if (!isFirst)
					lineBreakNum++;
				break;
			case NAV_BUTTON:
				NavButtonItem button = (NavButtonItem) item;
				if (isBottom) {
					isBottom = false;
					// The listener form is used only when the activity has flagged that its
					// primary button takes a listener.
					if (activity.primaryButtonHasListener) {
						activity.setPrimaryButton(button.label, activity);
					} else {
						activity.setPrimaryButtonText(button.label);
					}
					activity.primaryButtonId = button.buttonId;
				} else {
					// Every later button overwrites the secondary button, so the last one wins.
					activity.setSecondaryButtonText(button.label);
					activity.secondaryButtonId = button.buttonId;
				}
				break;
				
			case HEADER:
				HeaderItem headerItem = (HeaderItem)item;
				
				htmlSpanned = Html.fromHtml(headerItem.text);
				activity.setHeaderText(htmlSpanned);
				break;

			default:
				break;
			}
		}
		// links are prefixed with the oobe_webview scheme
		htmlText = htmlText.replace("<a href=\"", "<a href=\"oobe_webview:");
		htmlSpanned = Html.fromHtml(htmlText);
		activity.setContentText(htmlSpanned);
	}
}
