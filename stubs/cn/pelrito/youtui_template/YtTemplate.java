// Stand-in for the share SDK's cn.pelrito.youtui_template.YtTemplate (the SDK can't be had).
// show() opens a plain list of the platforms the app added; choosing one opens no other app:
// the platform's listener gets onPreShare and then onSuccess with a report of the ShareData
// that was asked to be shared, also written to the log under the tag YtTemplate (onError when there
// is none).
package cn.pelrito.youtui_template;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import cn.pelrito.ytcore.YtShareListener;
import cn.pelrito.ytcore.data.ShareData;
import cn.pelrito.ytcore.data.YtPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YtTemplate {

	private static Dialog shownPanel;
	private static Activity shownActivity;

	private final Activity activity;
	private ShareData shareData;
	private final List<YtPlatform> platforms = new ArrayList<YtPlatform>();
	private final Map<YtPlatform, YtShareListener> listeners = new HashMap<YtPlatform, YtShareListener>();
	private final Map<YtPlatform, ShareData> datas = new HashMap<YtPlatform, ShareData>();

	/** The panel here has one look: the template type and the points flag change nothing. */
	public YtTemplate(Activity activity, int templateType, boolean hasAct) {
		this.activity = activity;
	}

	/** Nothing to set up here: there are no keys and no other app to reach. */
	public static void init(Activity activity) {
	}

	/** Closes the share panel if the activity that is going away showed it. */
	public static void release(Activity activity) {
		if (shownActivity == activity) {
			dismiss();
		}
	}

	public static void dismiss() {
		if (shownPanel != null) {
			shownPanel.dismiss();
			shownPanel = null;
			shownActivity = null;
		}
	}

	/** Looks of the SDK's panel (template, points, height, screenshot entry): the plain panel has none. */
	public void setTemplateType(int templateType) {
	}

	public void setHasAct(boolean hasAct) {
	}

	public void setPopwindowHeight(int popwindowHeight) {
	}

	public void setScreencapVisible(boolean screencapVisible) {
	}

	/** The panel here has no screenshot entry, so the screenshot's data is not kept. */
	public void setCapData(ShareData capData) {
	}

	public void setShareData(ShareData shareData) {
		this.shareData = shareData;
	}

	public void addListener(YtPlatform platform, YtShareListener listener) {
		addPlatform(platform);
		listeners.put(platform, listener);
	}

	public void addData(YtPlatform platform, ShareData data) {
		addPlatform(platform);
		datas.put(platform, data);
	}

	private void addPlatform(YtPlatform platform) {
		if (!platforms.contains(platform)) {
			platforms.add(platform);
		}
	}

	public void show() {
		dismiss();
		String[] names = new String[platforms.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = platforms.get(i).getName();
		}
		shownPanel = new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share(platforms.get(which));
			}
		}).create();
		shownActivity = activity;
		shownPanel.show();
	}

	/** Shares to one platform, as choosing it on the panel does. */
	private void share(YtPlatform platform) {
		YtShareListener listener = listeners.get(platform);
		ShareData data = datas.containsKey(platform) ? datas.get(platform) : shareData;
		if (listener == null) {
			return;
		}
		listener.onPreShare(platform);
		if (data == null) {
			listener.onError(platform, "no share data");
		} else {
			String report = platform.name() + "?" + data;
			Log.i("YtTemplate", report);
			listener.onSuccess(platform, report);
		}
	}
}
